package com.samsung.android.knox.mpos.authtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

/**
 * Declares no constructor; the caller sets the command id and payload through init.
 */
public class AuthCommands$SendPaymentInfo$Request extends TACommandRequest {
}
