/*
 * Response type that hands its result code, message and byte payload unchanged to the base class.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class PaycoqCommands$CheckIntegrity$Response extends TACommandResponse {
    public PaycoqCommands$CheckIntegrity$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
