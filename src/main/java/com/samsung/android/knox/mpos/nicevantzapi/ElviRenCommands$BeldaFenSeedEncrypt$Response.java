/*
 * Response type that forwards its integer code, message and byte payload to the base class without
 * inspecting them.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenSeedEncrypt$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenSeedEncrypt$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
