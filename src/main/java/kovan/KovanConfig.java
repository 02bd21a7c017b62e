/*
 * Describes the trusted application used by KovanAuthClient: its UUID, root path, the KOVAN type,
 * and a PridaliaKeyTable holding one command. Command 513 has a request length taken from a
 * 54-byte plus 144-byte builder and a response length of 0.
 */
package kovan;

import R.ByteBuf;
import R.PayloadBuilder;
import pridalia.PridaliaKeyTable;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import types.TaTypes;

import java.util.HashMap;

public final class KovanConfig extends TrustedAppInfo {
  @Override
  public final String getUuid() {
    return "000000000000000000004d70536b566e";
  }

  @Override
  public final String getRootPath() {
    return "mposkvn";
  }

  @Override
  public final EntryTable createEntryTable() {
    EntryTable dispatcher = new PridaliaKeyTable();

    PayloadBuilder authEndRequest = new PayloadBuilder();
    authEndRequest.add(new ByteBuf(54));
    authEndRequest.add(new ByteBuf(144));
    int authEndRequestLength = authEndRequest.size();
    new HashMap<>();

    // command id -> (request length, response length)
    dispatcher.addEntry(513,
        new Pair(authEndRequestLength, 0));
    return dispatcher;
  }

  @Override
  public final int getType() {
    return TaTypes.KOVAN;
  }
}
