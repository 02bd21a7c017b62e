/*
 * Describes one trusted application to the base class: its fixed identifier string, the "mposfsv"
 * root path, its type constant, and the command table holding request and response sizes for each
 * command id.
 */
package pridalia;

import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;

import R.ByteBuf;
import R.PayloadBuilder;
import types.TaTypes;

import java.util.HashMap;

public final class PridaliaAuthConfig extends TrustedAppInfo {
    @Override
    public final String getUuid() {
        return "000000000000000000006d706f667376";
    }

    @Override
    public final String getRootPath() {
        return "mposfsv";
    }

    @Override
    public final EntryTable createEntryTable() {
        // Starts from the shared key table and adds command 513. Its field sizes must stay in step
        // with PridaliaAuthEndCommand.
        EntryTable table = new PridaliaKeyTable();
        Integer i513 = 513;
        PayloadBuilder layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        layout.add(new ByteBuf(144));
        layout.add(new ByteBuf(10));
        // The size is read from a layout built only for measuring; its buffers are never filled
        // here.
        int requestSize = layout.size();
        new HashMap<>();
        Pair pair = new Pair(requestSize, 0);
        table.addEntry(i513, pair);
        return table;
    }

    @Override
    public final int getType() {
        return TaTypes.FDK;
    }
}
