/*
 * Describes the TUI TA: its uuid, root path, type number and an entry table of request limits.
 * Each limit comes from building the layout the command sends and taking its size. Every entry's
 * second value is 0.
 */
package tui;

import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendDisplayInfo$Request;

import R.ByteBuf;
import R.DefaultSession;
import R.PayloadBuilder;
import tee.io.KeyTypeWriter;
import tee.io.TuiShortField;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TrustedAppInfo;
import types.TaTypes;

/**
 * Describes the TUI TA. Request sizes come from the layouts that TuiSession and
 * ConfirmViewProcessor build; no command answers a payload.
 */
public final class TuiConfig extends TrustedAppInfo {
    @Override
    public final String getUuid() {
        return "000000000000000000004d7073747569";
    }

    @Override
    public final String getRootPath() {
        return "mpostui";
    }

    @Override
    public final int getType() {
        return TaTypes.TUI;
    }

    @Override
    public final EntryTable createEntryTable() {
        EntryTable table = new DefaultSession();

        // This is built the same way as the payload in TuiSession.startSession, so a full
        // startSession payload fits this limit exactly.
        PayloadBuilder startSession = new PayloadBuilder();
        new KeyTypeWriter(startSession);
        startSession.add(new ByteBuf(1048576));
        table.addEntry(1, new Pair(startSession.size(), 0));

        // The limit is zero, so command 2 accepts only an empty or null payload.
        table.addEntry(2, new Pair(0, 0));

        PayloadBuilder pinPadImages = new PayloadBuilder();
        new KeyTypeWriter(pinPadImages);
        pinPadImages.add(new ByteBuf(256000));
        table.addEntry(3, new Pair(pinPadImages.size(), 0));

        // TuiBuffer(int) adds no slot, so this layout holds only the members built on it below.
        TuiBuffer pinBoxImages = new TuiBuffer(0);
        for (int i = 0; i < 6; i++) {
            new KeyTypeWriter(pinBoxImages);
        }
        new TuiShortField(pinBoxImages);
        // addFields builds one one-byte field per array slot, so the array length sets the count.
        pinBoxImages.addFields(new TuiShortField[256000]);
        table.addEntry(4, new Pair(pinBoxImages.size(), 0));

        // The limit is the length of the request that a SendDisplayInfo request built with all
        // zeros carries.
        table.addEntry(8, new Pair(new TuiCommands$SendDisplayInfo$Request(0, 0, 0, 0).mRequest.length, 0));

        PayloadBuilder partnerTaInfo = new PayloadBuilder();
        // Unlike commands 1 and 3, this layout has no leading 32-bit field.
        partnerTaInfo.add(new ByteBuf(100));
        table.addEntry(9, new Pair(partnerTaInfo.size(), 0));

        return table;
    }
}
