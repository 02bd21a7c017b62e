/*
 * Response type that passes its code, message and payload to TACommandResponse and adds no
 * decoding.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class PaycoqCommands$CheckIpek$Response extends TACommandResponse {
    public PaycoqCommands$CheckIpek$Response(int i, String str, byte[] bArr) {
        super(i, str, bArr);
    }
}
