/*
 * Carries a TA's answer: the constructor passes code, message and response bytes unchanged to
 * TACommandResponse.
 */
package com.samsung.android.knox.mpos.authtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class AuthCommands$GetCertificateChain$Response extends TACommandResponse {
    public AuthCommands$GetCertificateChain$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
