/*
 * Adds nothing to TACommandRequest and serves only as a distinct request type.
 */
package com.samsung.android.knox.mpos.tuitzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class TuiCommands$SendPartnerTAInfo$Request extends TACommandRequest
{
}
