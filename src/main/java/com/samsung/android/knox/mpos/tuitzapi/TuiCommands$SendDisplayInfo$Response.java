/*
 * Adds only a protected constructor that passes 0 and two nulls to TACommandResponse.
 */
package com.samsung.android.knox.mpos.tuitzapi;

import com.samsung.android.knox.mpos.TACommandResponse;

public class TuiCommands$SendDisplayInfo$Response extends TACommandResponse
{
    protected TuiCommands$SendDisplayInfo$Response() {
        super(0, null, null);
    }
}
