package R;

import tee.io.TuiShortField;
import tee.ta.ByteWriter;
import tee.ta.CommandBuilder;

/**
 * A fixed run of size bytes. The no-argument form is the key slot: 4096 data bytes, then a flag.
 */
public final class ByteBuf extends CommandBuilder {
    public final ByteWriter writer;
    public final ByteBuf data;
    public final TuiShortField flag;

    public ByteBuf(int size) {
        this.writer = new ByteWriter(this, size);
        this.data = null;
        this.flag = null;
    }

    public ByteBuf() {
        this.writer = null;
        this.data = new ByteBuf(4096);
        add(this.data);
        this.flag = new TuiShortField(this);
    }

    // Copies min(length, size) bytes and zeroes the rest: the writer fills the whole struct.
    public final void setBytes(byte[] bytes) {
        parse(bytes);
    }

    public final byte[] getBytes() {
        return build();
    }
}
