package kovan;

import R.ByteBuf;
import R.PayloadBuilder;
import tee.table.KovanEntryTable;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import tee.writer.PayloadWriter;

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
    // Only command 513 is registered: its request is the 54- and 144-byte layout that authenticate
    // sends, and it has no response payload.
    EntryTable dispatcher = new KovanEntryTable();

    PayloadWriter authEndRequest = new PayloadBuilder();
    authEndRequest.addBuffer(new ByteBuf(54));
    authEndRequest.addBuffer(new ByteBuf(144));
    int authEndRequestLength = authEndRequest.length();
    new HashMap<>();

    // command id -> (request length, response length)
    dispatcher.addEntry(513,
        new Pair(authEndRequestLength, 0));
    return dispatcher;
  }

  @Override
  public final int getType() {
    // This config returns 6; the other configs shown return 7 and 8.
    return 6;
  }
}
