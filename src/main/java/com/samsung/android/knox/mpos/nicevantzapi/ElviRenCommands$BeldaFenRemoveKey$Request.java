/*
 * Empty request type with no fields or payload of its own.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenRemoveKey$Request extends TACommandRequest {
}
