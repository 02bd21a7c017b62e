/*
 * Wraps a command result by passing its integer code, message string and raw byte payload straight
 * to TACommandResponse, with no parsing.
 */
package com.samsung.android.knox.mpos.mastercardtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class MastercardCommands$MastercardGetSecureObject$Response extends TACommandResponse {
    public MastercardCommands$MastercardGetSecureObject$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
