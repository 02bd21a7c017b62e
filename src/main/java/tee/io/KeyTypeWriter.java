/*
 * Stores a value as an unsigned 32-bit little-endian member at the offset at() gives in its
 * struct's buffer.
 */
package tee.io;

import codec.FieldWriter;
import tee.ta.CommandBuilder;

/**
 * An unsigned 32-bit member, little-endian.
 */
public final class KeyTypeWriter extends FieldWriter {
    public KeyTypeWriter(CommandBuilder struct) {
        super(struct, 32, 4);
    }

    public final void write(long value) {
        this.struct.buffer().putInt(at(), (int) value);
    }

    public final long getValue() {
        // The mask keeps the top bit as part of the value, so stored bytes FF FF FF FF read back
        // as 4294967295, not -1.
        return this.struct.buffer().getInt(at()) & 0xffffffffL;
    }
}
