package tee.ta;

import tee.io.TuiShortField;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A packed, little-endian C-style struct. Members take their place in add order; once this struct
 * is added to another, its members read and write the outer struct's bytes.
 */
public class CommandBuilder {
    public int offset;
    public int maxSize;
    public int unitSize;
    public int bitsUsed;
    public boolean isUnion;

    private ByteBuffer bytes;
    private CommandBuilder outer;
    private int start;

    public CommandBuilder() {
    }

    /**
     * Places inner at the next free byte as one member of inner.size() bytes; what inner already
     * holds is carried over.
     */
    public final void add(CommandBuilder inner) {
        if (this.isUnion) {
            this.offset = 0;
        }
        byte[] held = inner.build();
        inner.start = this.offset;
        this.offset += held.length;
        this.unitSize = 0;
        this.bitsUsed = 0;
        this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
        inner.outer = this;
        inner.bytes = null;
        ByteBuffer target = buffer();
        int base = inner.baseOffset();
        for (int i = 0; i < held.length; i++) {
            target.put(base + i, held[i]);
        }
    }

    // Fills each slot, in order, with a new one-byte field of this struct.
    public final void addFields(TuiShortField[] slots) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new TuiShortField(this);
        }
    }

    public final byte[] build() {
        byte[] out = new byte[size()];
        ByteBuffer source = buffer();
        int base = baseOffset();
        for (int i = 0; i < out.length; i++) {
            out[i] = source.get(base + i);
        }
        return out;
    }

    public final int size() {
        return this.maxSize;
    }

    // Copies at most size() bytes in and zeroes the rest; null leaves all zeros.
    public final void parse(byte[] data) {
        ByteBuffer target = buffer();
        int base = baseOffset();
        int length = data == null ? 0 : Math.min(data.length, size());
        for (int i = 0; i < size(); i++) {
            target.put(base + i, i < length ? data[i] : 0);
        }
    }

    // The bytes that hold this struct, grown to its size while it stands alone.
    public final ByteBuffer buffer() {
        if (this.outer != null) {
            return this.outer.buffer();
        }
        if (this.bytes == null || this.bytes.capacity() < this.maxSize) {
            ByteBuffer grown = ByteBuffer.allocate(this.maxSize).order(ByteOrder.LITTLE_ENDIAN);
            if (this.bytes != null) {
                grown.put(this.bytes.array());
            }
            this.bytes = grown;
        }
        return this.bytes;
    }

    public final int baseOffset() {
        return this.outer == null ? 0 : this.outer.baseOffset() + this.start;
    }
}
