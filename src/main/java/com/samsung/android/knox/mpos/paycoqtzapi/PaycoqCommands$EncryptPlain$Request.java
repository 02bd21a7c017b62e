/*
 * Empty request type with no state of its own.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class PaycoqCommands$EncryptPlain$Request extends TACommandRequest {
}
