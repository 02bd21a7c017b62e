/*
 * Empty request type that relies entirely on TACommandRequest.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenGetDeviceKey$Request extends TACommandRequest {
}
