/*
 * Stores a one-byte member at its offset in the struct's buffer, keeping only the low eight bits,
 * so 300 is stored as 44.
 */
package tee.io;

import codec.FieldWriter;
import tee.ta.CommandBuilder;

/**
 * An unsigned 8-bit member.
 */
public final class TuiShortField extends FieldWriter {
    public TuiShortField(CommandBuilder struct) {
        super(struct, 8, 1);
    }

    public final void write(short value) {
        this.struct.buffer().put(at(), (byte) value);
    }
}
