/*
 * Response type that passes its code, message and payload bytes straight to the base constructor.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenSetDIK$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenSetDIK$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
