/*
 * Empty request type with nothing beyond what TACommandRequest provides.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class PaycoqCommands$AuthStart$Request extends TACommandRequest {
}
