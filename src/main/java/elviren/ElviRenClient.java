/*
 * Sends commands to a trusted application through the sendCommand inherited from AuthSession.
 * authStart pads the device model name to eight characters and sends it with the caller's tid,
 * returning the bytes held in the response's tag values. getDeviceKey packs a padding type into a
 * 32-byte field, sends command 775 and decodes the reply.
 */
package elviren;

import android.content.Context;
import android.os.SemSystemProperties;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenAuthStart$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenAuthStart$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response;

import logging.Logger;

import R.AuthSession;
import R.ByteBuf;
import R.KeyMaterial;
import R.PayloadBuilder;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

import java.nio.charset.StandardCharsets;

public final class ElviRenClient extends AuthSession {
  public static ElviRenClient instance;

  public ElviRenClient(Context context, TrustedAppInfo ta) {
    super(context, ta);
  }

  public final byte[] authStart(byte[] tid) {
    String deviceModel = SemSystemProperties.get("ro.product.model", "SM-U000B");
    StringBuilder model = new StringBuilder(deviceModel);
    // pad the model name with "X" up to 8 characters
    int size = 8 - model.length();

    for (int i = 0; i < size; i++) {
      model.append("X");
    }

    Logger.info("c", "beldaFenAuthStart: " + model + ", dummyLen: " + size);
    byte[] bytes = model.toString().getBytes(StandardCharsets.UTF_8);
    TACommandResponse tzRsp = sendCommand(new ElviRenCommands$BeldaFenAuthStart$Request(tid, bytes));
    TaResponseLogger.logResponse("beldaFenAuthStart", tzRsp);
    byte[] ret = new ElviRenCommands$BeldaFenAuthStart$Response(tzRsp).tagValues.buffer.getBytes();
    return ret;
  }

  /**
   * Command id 775 and the single 32-byte field match the entry ElviRenConfig registers for 775.
   * The reply is decoded with the same KeyMaterial(2) shape that sets that entry's response
   * length.
   */
  public final ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response getDeviceKey(String paddingType) {
    Logger.info("c", "beldaFenGetDeviceKeyWithPaddingType: ");
    byte[] bytes = paddingType.getBytes(StandardCharsets.UTF_8);
    TACommandRequest tzReq = new ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Request();
    PayloadBuilder payload = new PayloadBuilder();
    ByteBuf paddingTypeBuf = new ByteBuf(32);
    payload.add(paddingTypeBuf);
    paddingTypeBuf.setBytes(bytes);
    tzReq.init(0, EntryTable.zeroBytes, 775, payload.build());

    TACommandResponse tzRsp = sendCommand(tzReq);
    TaResponseLogger.logResponse("beldaFenGetDeviceKeyWithPaddingType", tzRsp);
    ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response taResp = new ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response(tzRsp.mResponseCode, tzRsp.mErrorMsg, tzRsp.mResponse);

    (taResp.deviceKeyInfo = new KeyMaterial(2)).parse(taResp.mResponse);

    return taResp;
  }
}
