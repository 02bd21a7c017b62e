/*
 * Response type that passes its code, message and byte payload to TACommandResponse without
 * reading them.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class PaycoqCommands$RemoveKey$Response extends TACommandResponse {
    public PaycoqCommands$RemoveKey$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
