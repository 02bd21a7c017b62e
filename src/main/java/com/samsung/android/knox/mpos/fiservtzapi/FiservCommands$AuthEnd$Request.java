package com.samsung.android.knox.mpos.fiservtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

/**
 * Declares no constructor; the caller sets the command id and payload through init.
 */
public class FiservCommands$AuthEnd$Request extends TACommandRequest {
}
