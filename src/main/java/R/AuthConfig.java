/*
 * Describes the trusted application that serves authentication commands: its type code, identifier
 * string and root path. It also builds a table that maps command ids 17, 19, 20, 21 and 22 to a
 * pair of request and response sizes. Each size comes from building a throwaway layout with
 * PayloadBuilder, KeyMaterial or ResponseDecoder and reading its size(), so the table follows
 * those layouts whenever they change.
 */
package R;

import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import tui.TuiBuffer;
import types.TaTypes;

public final class AuthConfig extends TrustedAppInfo {

    @Override
    public final int getType() {
        return TaTypes.AUTH;
    }

    @Override
    public final String getUuid() {
        return "000000000000000000004d7073617574";
    }

    @Override
    public final String getRootPath() {
        return "mposauth";
    }

    @Override
    public final EntryTable createEntryTable() {
        // A new table is built on each call; entries 20 and 21 share one request layout, a
        // TuiBuffer followed by a 16384-byte buffer, which is also what setEncryptKey and
        // sendPaymentInfo serialize.
        EntryTable entryTable = new DefaultSession();

        PayloadBuilder request17 = new PayloadBuilder();
        request17.add(new TuiBuffer());
        PayloadBuilder response17 = new PayloadBuilder();
        response17.add(new PayloadBuilder(3));
        entryTable.addEntry(17, new Pair(request17.size(), response17.size()));

        PayloadBuilder request19 = new PayloadBuilder();
        request19.add(new TuiBuffer());
        entryTable.addEntry(19, new Pair(request19.size(), new KeyMaterial(0).size()));

        PayloadBuilder request20 = new PayloadBuilder();
        request20.add(new TuiBuffer());
        request20.add(new ByteBuf(16384));
        PayloadBuilder response20 = new PayloadBuilder();
        response20.add(new PayloadBuilder(3));
        entryTable.addEntry(20, new Pair(request20.size(), response20.size()));

        PayloadBuilder request21 = new PayloadBuilder();
        request21.add(new TuiBuffer());
        request21.add(new ByteBuf(16384));
        PayloadBuilder response21 = new PayloadBuilder();
        response21.add(new PayloadBuilder(3));
        entryTable.addEntry(21, new Pair(request21.size(), response21.size()));

        // Command 22 is sized from the selector-5 PayloadBuilder that getSecureObject sends and
        // from the default ResponseDecoder layout it decodes.
        entryTable.addEntry(22, new Pair(new PayloadBuilder(5).size(), new ResponseDecoder(0).size()));

        return entryTable;
    }
}
