/*
 * Drives a payment trusted application through the sendCommand inherited from AuthCommands.
 * getSecureObject sends command 22 with no body and decodes the reply with a ResponseDecoder(1).
 * sendPaymentInfo packs encrypted data into one 16384-byte field and sends command 21.
 * setEncryptKey sends nothing. Both command ids and their shapes match the entries
 * MastercardConfig registers.
 */
package mastercard;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.mastercardtzapi.MastercardCommands$MastercardGetSecureObject$Request;
import com.samsung.android.knox.mpos.mastercardtzapi.MastercardCommands$MastercardGetSecureObject$Response;
import com.samsung.android.knox.mpos.mastercardtzapi.MastercardCommands$MastercardPaymentInfo$Request;

import logging.Logger;

import R.AuthCommands;
import R.ByteBuf;
import R.PayloadBuilder;
import R.ResponseDecoder;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

public final class MastercardClient extends AuthCommands {
  public static MastercardClient instance;

  public MastercardClient(Context context, TrustedAppInfo ta) {
    super(context, ta);
  }

  @Override
  public final byte[] getSecureObject() {
    Logger.info("a", "getSecureObject: ");

    TACommandRequest tzReq = new MastercardCommands$MastercardGetSecureObject$Request();
    // A null payload agrees with the zero request length registered for command 22.
    tzReq.init(0, EntryTable.zeroBytes, 22, null);

    TACommandResponse tzRsp = sendCommand(tzReq);
    TaResponseLogger.logResponse("getSecureObject", tzRsp);
    if (tzRsp == null) {
      return null;
    }

    TACommandResponse taResp =
        new MastercardCommands$MastercardGetSecureObject$Response(tzRsp.mResponseCode, tzRsp.mErrorMsg, tzRsp.mResponse);
    // ResponseDecoder(1) is the same shape MastercardConfig uses for the command 22 response
    // length, so the decoded layout matches the registered size.
    ResponseDecoder decoder = new ResponseDecoder(1);
    decoder.parse(taResp.mResponse);
    byte[] ret = decoder.buffer.getBytes();
    // If getBytes() yields null, the log prints "null" instead of a length, and the null is
    // returned to the caller.
    Logger.info("a", "GetSecureObject ret: " + tzRsp.mResponseCode + ", retLen: " + (ret == null ? "null" : ret.length));

    return ret;
  }

  @Override
  public final int sendPaymentInfo(byte[] encData) {
    Logger.info("a", "sendPaymentInfo: ");

    TACommandRequest tzReq = new MastercardCommands$MastercardPaymentInfo$Request();
    PayloadBuilder payload = new PayloadBuilder();
    ByteBuf encDataBuf = new ByteBuf(16384);
    payload.add(encDataBuf);
    encDataBuf.setBytes(encData);
    tzReq.init(0, EntryTable.zeroBytes, 21, payload.build());

    TACommandResponse tzRsp = sendCommand(tzReq);
    // The response is logged under the label "setCert", so log searches for this command should
    // use that name.
    TaResponseLogger.logResponse("setCert", tzRsp);

    return tzRsp == null ? -1 : tzRsp.mResponseCode;
  }

  @Override
  public final int setEncryptKey(int uid, String packageName, byte[] encryptKey, byte[] wrappedDrkKey) {
    Logger.info("a", "not supported for soft space");
    return 0;
  }
}
