/*
 * Response type that hands its code, message and byte payload unchanged to the base class
 * constructor.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenAuthEnd$Response extends TACommandResponse {
    public ElviRenCommands$BeldaFenAuthEnd$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
