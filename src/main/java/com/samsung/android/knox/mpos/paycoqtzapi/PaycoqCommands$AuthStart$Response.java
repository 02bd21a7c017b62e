/*
 * Response type that forwards its code, message and raw bytes to TACommandResponse without parsing
 * them.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class PaycoqCommands$AuthStart$Response extends TACommandResponse {
    public PaycoqCommands$AuthStart$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
