/*
 * Sends the auth-end command, id 513, to its trusted application through the sendCommand inherited
 * from AuthCommands. The van and encIpek values are written into fixed 54-byte and 144-byte
 * fields, matching the request length KovanConfig registers for 513.
 */
package kovan;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.kovantzapi.KovanCommands$KovanAuthEnd$Request;

import logging.Logger;

import R.AuthCommands;
import R.ByteBuf;
import R.PayloadBuilder;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

public final class KovanAuthClient extends AuthCommands {
  public static KovanAuthClient instance;

  public KovanAuthClient(Context context, TrustedAppInfo ta) {
    super(context, ta);
  }

  @Override
  public final int authenticate(byte[] van, byte[] encIpek, byte[] ksn) {
    Logger.info("a", "authEnd: ");

    TACommandRequest tzReq = new KovanCommands$KovanAuthEnd$Request();
    PayloadBuilder payload = new PayloadBuilder();
    // The order of the add calls, van then encIpek, is the byte order of the request body and must
    // match the builder in KovanConfig.
    ByteBuf vanBuf = new ByteBuf(54);
    payload.add(vanBuf);
    ByteBuf encIpekBuf = new ByteBuf(144);
    payload.add(encIpekBuf);

    vanBuf.setBytes(van);
    encIpekBuf.setBytes(encIpek);

    // setBytes has already run on both buffers before payload.build() here, so their contents are
    // in place when the body is made.
    tzReq.init(0, EntryTable.zeroBytes, 513,
        payload.build());

    TACommandResponse tzRsp = sendCommand(tzReq);
    TaResponseLogger.logResponse("authEnd", tzRsp);

    // Returns the TA response code unchanged, or -1 when the TA did not load.
    return tzRsp == null ? -1 : tzRsp.mResponseCode;
  }
}
