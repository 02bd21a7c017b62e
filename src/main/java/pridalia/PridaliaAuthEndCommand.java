package pridalia;

import R.AuthCommands;
import R.ByteBuf;
import R.PayloadBuilder;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.fiservtzapi.FiservCommands$AuthEnd$Request;

import logging.Logger;

import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

public final class PridaliaAuthEndCommand extends AuthCommands {
    public static PridaliaAuthEndCommand instance;

    @Override
    public final int authenticate(byte[] van, byte[] encIpek, byte[] ksn) {
        Logger.info("b", "authEnd: ");
        TACommandRequest request = new FiservCommands$AuthEnd$Request();
        PayloadBuilder builder = new PayloadBuilder();
        // Buffers of 54, 144 and 10 bytes in this order must match the 513 layout in
        // PridaliaAuthConfig, or the request size registered there will not fit this payload.
        ByteBuf vanBuf = new ByteBuf(54);
        builder.add(vanBuf);
        ByteBuf encIpekBuf = new ByteBuf(144);
        builder.add(encIpekBuf);
        ByteBuf ksnBuf = new ByteBuf(10);
        builder.add(ksnBuf);
        vanBuf.setBytes(van);
        encIpekBuf.setBytes(encIpek);
        ksnBuf.setBytes(ksn);
        // Built only after all three buffers are filled, so the payload carries the caller's
        // bytes.
        byte[] payload = builder.build();
        // Command id 513 is the entry that PridaliaAuthConfig registers with a response size of 0.
        request.init(0, EntryTable.zeroBytes, 513, payload);
        TACommandResponse response = this.sendCommand(request);
        TaResponseLogger.logResponse("authEnd", response);
        return response == null ? -1 : response.mResponseCode;
    }

    public PridaliaAuthEndCommand(Context context, TrustedAppInfo trustedAppInfo) {
        super(context, trustedAppInfo);
    }
}
