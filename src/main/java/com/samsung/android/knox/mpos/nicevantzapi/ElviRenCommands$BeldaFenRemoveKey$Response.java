/*
 * Response type that hands its code, message and byte payload unchanged to TACommandResponse.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenRemoveKey$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenRemoveKey$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
