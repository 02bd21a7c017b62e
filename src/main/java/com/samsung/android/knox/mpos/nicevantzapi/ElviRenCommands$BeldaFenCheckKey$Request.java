/*
 * Empty request type with no state or behaviour beyond TACommandRequest.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenCheckKey$Request extends TACommandRequest {
}
