package com.samsung.android.knox.mpos.kovantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

/**
 * Declares no constructor; the caller sets the command id and payload through init.
 */
public class KovanCommands$KovanAuthEnd$Request extends TACommandRequest {
}
