/*
 * Describes one trusted application to the TA layer: its UUID, root path, type, and a table that
 * maps each command id to the byte lengths of its request and response. Each length is the size()
 * of a freshly built payload or response shape. A change to a field width here must be matched in
 * the client that fills or decodes that command.
 */
package elviren;

import R.ByteBuf;
import R.DefaultSession;
import R.KeyMaterial;
import R.PayloadBuilder;
import R.ResponseDecoder;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import types.TaTypes;

import java.util.HashMap;

public final class ElviRenConfig extends TrustedAppInfo {
  @Override
  public final String getUuid() {
    return "000000000000000000004d704e434954";
  }

  @Override
  public final String getRootPath() {
    return "mposncit";
  }

  @Override
  public final EntryTable createEntryTable() {
    // DefaultSession serves as the table, and each addEntry below registers one command id in the
    // range 768 to 775.
    EntryTable table = new DefaultSession();

    // command id -> (request length, response length)
    new HashMap<>();
    // Command 768, like 773 below, has a request length of 0, so it carries no body.
    int generateKeyRes = new KeyMaterial(1).size();
    table.addEntry(768,
        new Pair(0,
            generateKeyRes));

    PayloadBuilder getDeviceKeyWithPaddingReq = new PayloadBuilder();
    getDeviceKeyWithPaddingReq.add(new ByteBuf(32));
    int getDeviceKeyWithPaddingReqLength = getDeviceKeyWithPaddingReq.size();
    // This must stay the same KeyMaterial(2) shape that ElviRenClient.getDeviceKey decodes.
    int getDeviceKeyWithPaddingRes = new KeyMaterial(2).size();
    table.addEntry(775,
        new Pair(getDeviceKeyWithPaddingReqLength,
            getDeviceKeyWithPaddingRes));

    // Commands 769 and 771 both start with a 128-byte field; 771 adds a 6-byte field after it.
    PayloadBuilder importDeviceKeyReq = new PayloadBuilder();
    importDeviceKeyReq.add(new ByteBuf(128));
    int importDeviceKeyReqLength = importDeviceKeyReq.size();
    int importDeviceKeyRes = new ElviRenSlot(3).size();
    table.addEntry(769,
        new Pair(importDeviceKeyReqLength,
            importDeviceKeyRes));

    // Command 770 is the only entry here whose response is sized by ResponseDecoder(2).
    PayloadBuilder generateKeyWithMkReq = new PayloadBuilder();
    generateKeyWithMkReq.add(new ByteBuf(10));
    generateKeyWithMkReq.add(new ByteBuf(20));
    int generateKeyWithMkReqLength = generateKeyWithMkReq.size();
    int generateKeyWithMkRes = new ResponseDecoder(2).size();
    table.addEntry(770,
        new Pair(generateKeyWithMkReqLength,
            generateKeyWithMkRes));

    PayloadBuilder derivatedMkReq = new PayloadBuilder();
    derivatedMkReq.add(new ByteBuf(128));
    derivatedMkReq.add(new ByteBuf(6));
    int derivatedMkReqLength = derivatedMkReq.size();
    int derivatedMkRes = new ElviRenSlot(0).size();
    table.addEntry(771,
        new Pair(derivatedMkReqLength,
            derivatedMkRes));

    PayloadBuilder loadKeyReq = new PayloadBuilder();
    loadKeyReq.add(new ByteBuf(2048));
    int loadKeyReqLength = loadKeyReq.size();
    // The 772 response is the 10 + 6 + 2064 byte layout of ElviRenKeyBuffers.
    int loadKeyRes = new ElviRenKeyBuffers().size();
    table.addEntry(772,
        new Pair(loadKeyReqLength,
            loadKeyRes));

    new HashMap<>();
    int cryptoRes = new ElviRenSlot(2).size();
    table.addEntry(773,
        new Pair(0,
            cryptoRes));

    new HashMap<>();
    // 32 bits rounded up to whole bytes, at least 4
    int getKeyWithMkBytes = 32 + 7 >> 3;
    // Traced: 32 + 7 >> 3 parses as (32 + 7) >> 3, which is 39 >> 3 = 4. Then max(4, 4) + 0 is 4,
    // so command 774 has a 4-byte request.
    int getKeyWithMkSize = (4 >= getKeyWithMkBytes ? 4 : getKeyWithMkBytes) + 0;
    int getKeyWithMkReqLength = getKeyWithMkSize > 0 ? getKeyWithMkSize : 0;
    int getKeyWithMkRes = new ElviRenSlot(1).size();
    table.addEntry(774,
        new Pair(getKeyWithMkReqLength,
            getKeyWithMkRes));

    return table;
  }

  @Override
  public final int getType() {
    return TaTypes.ELVIREN;
  }
}
