/*
 * Packs a tid and a model into a fixed-layout payload and passes it, with an empty header, to the
 * base request's init.
 */
package com.samsung.android.knox.mpos.nicevantzapi;

import R.PayloadBuilder;
import R.ByteBuf;

import com.samsung.android.knox.mpos.TACommandRequest;

import tee.ta.EntryTable;

public class ElviRenCommands$BeldaFenAuthStart$Request extends TACommandRequest {
    public ElviRenCommands$BeldaFenAuthStart$Request(byte[] tid, byte[] model) {
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        // Field widths are fixed at 10 bytes for tid and 20 for model, and they are added to the
        // builder in that order.
        ByteBuf tidBuf = new ByteBuf(10);
        payloadBuilder.add(tidBuf);
        ByteBuf modelBuf = new ByteBuf(20);
        payloadBuilder.add(modelBuf);
        tidBuf.setBytes(tid);
        modelBuf.setBytes(model);
        // build() runs only after both buffers have been filled.
        byte[] payload = payloadBuilder.build();
        // command id 770: safe card authentication start
        init(0, EntryTable.zeroBytes, 770, payload);
    }
}
