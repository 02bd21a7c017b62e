/*
 * Empty request type that adds no fields, constructors or payload to TACommandRequest.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import com.samsung.android.knox.mpos.TACommandRequest;

public class ElviRenCommands$BeldaFenAuthEnd$Request extends TACommandRequest {
}
