/*
 * Describes the payment trusted application to the TA layer: its UUID, root path, type, and a
 * DefaultSession table with two commands. Command 21 sends one 16384-byte field and has a response
 * length of 0. Command 22 sends nothing and has a response sized by ResponseDecoder(1).
 * MastercardClient builds its requests with these same shapes.
 */
package mastercard;

import R.ByteBuf;
import R.DefaultSession;
import R.PayloadBuilder;
import R.ResponseDecoder;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import types.TaTypes;

import java.util.HashMap;

public final class MastercardConfig extends TrustedAppInfo {
  @Override
  public final String getUuid() {
    return "000000000000000000004d7073534d43";
  }

  @Override
  public final String getRootPath() {
    return "mposmc";
  }

  @Override
  public final EntryTable createEntryTable() {
    EntryTable table = new DefaultSession();

    PayloadBuilder paymentInfoRequest = new PayloadBuilder();
    paymentInfoRequest.add(new ByteBuf(16384));
    int paymentInfoRequestLength = paymentInfoRequest.size();
    new HashMap<>();

    // command id -> (request length, response length)
    table.addEntry(21,
        new Pair(paymentInfoRequestLength,
            0));

    new HashMap<>();
    int secureObjectResponseLength = new ResponseDecoder(1).size();
    table.addEntry(22,
        new Pair(0,
            secureObjectResponseLength));

    return table;
  }

  @Override
  public final int getType() {
    return TaTypes.MASTERCARD;
  }
}
