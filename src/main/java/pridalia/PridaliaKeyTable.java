/*
 * Fills the command table for commands 512 and 514 to 517 in its constructor. Each request is
 * measured by building an empty layout of fixed buffers, and each response by the size of a
 * decoder or slot object. Every request layout begins with a 54-byte buffer, the same first buffer
 * that command 513 uses.
 */
package pridalia;

import tee.ta.EntryTable;
import tee.ta.Pair;

import R.ByteBuf;
import R.KeyMaterial;
import R.PayloadBuilder;
import R.ResponseDecoder;

import elviren.ElviRenSlot;

/**
 * Maps each command id to its request and response sizes; command 513 is added by
 * PridaliaAuthConfig.
 */
public final class PridaliaKeyTable extends EntryTable {
    public PridaliaKeyTable() {
        Integer i512 = 512;
        PayloadBuilder layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        layout.add(new ByteBuf(64));
        layout.add(new ByteBuf(512));
        layout.add(new ByteBuf(64));
        int requestSize = layout.size();
        int responseSize = new ResponseDecoder(3).size();
        addEntry(i512, new Pair(requestSize, responseSize));
        // Commands 514, 516 and 517 send only the 54-byte buffer and differ just in the
        // ElviRenSlot argument, 5, 4 and 6, that sizes their responses.
        Integer i514 = 514;
        layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        requestSize = layout.size();
        responseSize = new ElviRenSlot(5).size();
        addEntry(i514, new Pair(requestSize, responseSize));
        Integer i516 = 516;
        layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        requestSize = layout.size();
        responseSize = new ElviRenSlot(4).size();
        addEntry(i516, new Pair(requestSize, responseSize));
        Integer i517 = 517;
        layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        requestSize = layout.size();
        responseSize = new ElviRenSlot(6).size();
        addEntry(i517, new Pair(requestSize, responseSize));
        // Command 515 is registered last and adds a 2048-byte buffer after the shared 54-byte one.
        Integer i515 = 515;
        layout = new PayloadBuilder();
        layout.add(new ByteBuf(54));
        layout.add(new ByteBuf(2048));
        requestSize = layout.size();
        responseSize = new KeyMaterial(3).size();
        addEntry(i515, new Pair(requestSize, responseSize));
    }

}
