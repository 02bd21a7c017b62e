/*
 * Response type that forwards code, message and payload to the base class and also exposes a
 * public KeyMaterial field.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import R.KeyMaterial;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response extends TACommandResponse {
    /**
     * The constructor never assigns this field, so it stays null until a caller sets it.
     */
    public KeyMaterial deviceKeyInfo;

    public ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
