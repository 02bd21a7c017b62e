/*
 * Response type that passes its result code, message string and raw byte array directly to the
 * base constructor, with no decoding.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenGetDeviceKey$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenGetDeviceKey$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
