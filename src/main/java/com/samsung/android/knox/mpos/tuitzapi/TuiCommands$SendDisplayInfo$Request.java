package com.samsung.android.knox.mpos.tuitzapi;

import R.PayloadBuilder;

import com.samsung.android.knox.mpos.TACommandRequest;

import tee.ta.EntryTable;

import tee.io.KeyTypeWriter;

public class TuiCommands$SendDisplayInfo$Request extends TACommandRequest
{
    /**
     * rotation, width and height go through three writers sharing one builder; displayDeviceType
     * goes into a 32-bit slot
     * reserved before them.
     */
    public TuiCommands$SendDisplayInfo$Request(final int rotation, final int width, final int height, final int displayDeviceType) {
        final PayloadBuilder payloadBuilder = new PayloadBuilder();
        final KeyTypeWriter keyTypeWriter = new KeyTypeWriter(payloadBuilder);
        final KeyTypeWriter keyTypeWriter2 = new KeyTypeWriter(payloadBuilder);
        final KeyTypeWriter keyTypeWriter3 = new KeyTypeWriter(payloadBuilder);
        // A builder flagged reset starts writing again from position 0.
        if (payloadBuilder.isUnion) {
            payloadBuilder.offset = 0;
        }
        // Reserve a 32-bit slot for the last value: reuse the open 4-byte slot if it still fits, else open a new one
        int slotStart;
        if (4 == payloadBuilder.unitSize && payloadBuilder.bitsUsed + 32 <= 4 << 3) {
            slotStart = payloadBuilder.offset - payloadBuilder.unitSize;
            payloadBuilder.bitsUsed += 32;
            // The reuse branch needs slotBits to be 0, so bits end at 32 and this loop exits at
            // once.
            while (true) {
                int bits = payloadBuilder.bitsUsed;
                int bytes = payloadBuilder.unitSize;
                if (bits <= bytes << 3) {
                    break;
                }
                int next = payloadBuilder.offset + 1;
                payloadBuilder.offset = next;
                bytes++;
                payloadBuilder.unitSize = bytes;
                int size = payloadBuilder.maxSize;
                if (size >= next) {
                    next = size;
                }
                payloadBuilder.maxSize = next;
            }
        } else {
            slotStart = payloadBuilder.offset;
            // (32 + 7) >> 3 rounds 32 bits up to 4 bytes, and the slot is never under 4.
            final int needed = 32 + 7 >> 3;
            final int end = (4 >= needed ? 4 : needed) + slotStart;
            payloadBuilder.offset = end;
            payloadBuilder.unitSize = 4;
            payloadBuilder.bitsUsed = 32;
            final int size = payloadBuilder.maxSize;
            // size only grows and marks the furthest byte reserved.
            payloadBuilder.maxSize = size >= end ? size : end;
        }
        keyTypeWriter.write(rotation);
        keyTypeWriter2.write(width);
        keyTypeWriter3.write(height);
        // displayDeviceType is written by absolute offset after the other writers, so their output cannot move
        // its slot.
        final int offset = payloadBuilder.baseOffset() + slotStart;
        payloadBuilder.buffer().putInt(offset, displayDeviceType);
        super.init(0, EntryTable.zeroBytes, 8, payloadBuilder.build());
    }
}
