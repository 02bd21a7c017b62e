package com.samsung.android.knox.mpos;

/**
 * One command for a TA: the version, the magic bytes, the command id and the packed payload.
 */
public class TACommandRequest {
    public int mVersion;
    public byte[] mMagicNum;
    public int mCommandId;
    public byte[] mRequest;

    public final void init(int version, byte[] magic, int commandId, byte[] payload) {
        this.mVersion = version;
        this.mMagicNum = magic;
        this.mCommandId = commandId;
        this.mRequest = payload;
    }
}
