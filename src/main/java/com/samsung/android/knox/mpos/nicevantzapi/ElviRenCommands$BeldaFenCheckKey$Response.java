/*
 * Response type that forwards its code, message and payload bytes to TACommandResponse without
 * reading them.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenCheckKey$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenCheckKey$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
