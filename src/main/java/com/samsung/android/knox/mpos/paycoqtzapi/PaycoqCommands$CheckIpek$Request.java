/*
 * Empty request type that relies entirely on TACommandRequest.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class PaycoqCommands$CheckIpek$Request extends TACommandRequest {
}
