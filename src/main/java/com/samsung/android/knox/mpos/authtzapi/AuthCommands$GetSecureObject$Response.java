/*
 * Adds nothing to TACommandResponse: its constructor passes code, error message and raw response
 * bytes up.
 */
package com.samsung.android.knox.mpos.authtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class AuthCommands$GetSecureObject$Response extends TACommandResponse {
    public AuthCommands$GetSecureObject$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
