package codec;

import tee.ta.CommandBuilder;

/**
 * A member of bits bits in a struct whose storage unit is word bytes. It shares the open unit
 * when that unit has the same size and room left, else it opens a new unit at the next offset.
 */
public class FieldWriter {
    public final CommandBuilder struct;
    public final int position;

    public FieldWriter(CommandBuilder struct, int bits, int word) {
        this.struct = struct;
        if (struct.isUnion) {
            struct.offset = 0;
        }
        if (struct.unitSize == word && struct.bitsUsed + bits <= word << 3) {
            this.position = struct.offset - struct.unitSize;
            struct.bitsUsed += bits;
        } else {
            this.position = struct.offset;
            int needed = bits + 7 >> 3;
            struct.offset += word >= needed ? word : needed;
            struct.unitSize = word;
            struct.bitsUsed = bits;
            struct.maxSize = struct.maxSize >= struct.offset ? struct.maxSize : struct.offset;
        }
    }

    // Where this member starts in the buffer that holds its struct.
    public final int at() {
        return this.struct.baseOffset() + this.position;
    }
}
