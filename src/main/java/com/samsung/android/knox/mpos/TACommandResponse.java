package com.samsung.android.knox.mpos;

/**
 * A TA's answer: its code, an error message and the raw response bytes.
 */
public class TACommandResponse {
    public final int mResponseCode;
    public final String mErrorMsg;
    public final byte[] mResponse;

    public TACommandResponse(int code, String msg, byte[] response) {
        this.mResponseCode = code;
        this.mErrorMsg = msg;
        this.mResponse = response;
    }
}
