/*
 * Empty request type that adds no fields or payload.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class PaycoqCommands$CheckIntegrity$Request extends TACommandRequest {
}
