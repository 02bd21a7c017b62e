/*
 * Empty request type that inherits all of its state from TACommandRequest.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenSeedEncrypt$Request extends TACommandRequest {
}
