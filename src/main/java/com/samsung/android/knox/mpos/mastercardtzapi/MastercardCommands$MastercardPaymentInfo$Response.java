/*
 * Response type whose only constructor is protected and passes code 0, a null message and a null
 * payload to the base class.
 */
package com.samsung.android.knox.mpos.mastercardtzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class MastercardCommands$MastercardPaymentInfo$Response extends TACommandResponse {
    protected MastercardCommands$MastercardPaymentInfo$Response() {
        super(0, null, null);
    }
}
