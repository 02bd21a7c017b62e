/*
 * Response type that forwards its integer code, message string and bytes directly to the base
 * constructor.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class PaycoqCommands$EncryptPlain$Response extends TACommandResponse {
    public PaycoqCommands$EncryptPlain$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
