/*
 * Empty request type that adds no fields, constructors or payload to TACommandRequest.
 */
package com.samsung.android.knox.mpos.mastercardtzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class MastercardCommands$MastercardGetSecureObject$Request extends TACommandRequest {
}
