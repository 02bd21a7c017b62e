/*
 * Empty request type that inherits everything from TACommandRequest and adds nothing.
 */
package com.samsung.android.knox.mpos.mastercardtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class MastercardCommands$MastercardPaymentInfo$Request extends TACommandRequest {
}
