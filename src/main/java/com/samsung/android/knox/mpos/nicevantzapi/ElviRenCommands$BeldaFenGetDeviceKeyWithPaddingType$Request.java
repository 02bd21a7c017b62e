/*
 * Empty request type that adds nothing to TACommandRequest.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Request extends TACommandRequest {
}
