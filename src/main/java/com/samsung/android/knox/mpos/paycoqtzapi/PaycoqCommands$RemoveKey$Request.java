/*
 * Empty request type that adds nothing to TACommandRequest.
 */
package com.samsung.android.knox.mpos.paycoqtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class PaycoqCommands$RemoveKey$Request extends TACommandRequest {
}
