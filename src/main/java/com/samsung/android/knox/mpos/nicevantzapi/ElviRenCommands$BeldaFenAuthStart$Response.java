package com.samsung.android.knox.mpos.nicevantzapi;

import R.ResponseDecoder;

import com.samsung.android.knox.mpos.TACommandResponse;

public class ElviRenCommands$BeldaFenAuthStart$Response extends TACommandResponse {
    /**
     * Field initializers run before the constructor body, so parse below never meets null.
     */
    public final ResponseDecoder tagValues = new ResponseDecoder(2);

    /**
     * Copies the wrapped response's fields. A null argument throws NullPointerException.
     */
    public ElviRenCommands$BeldaFenAuthStart$Response(TACommandResponse response) {
        super(response.mResponseCode, response.mErrorMsg, response.mResponse);
        this.tagValues.parse(super.mResponse);
    }
}
