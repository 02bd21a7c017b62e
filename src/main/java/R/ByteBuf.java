package R;

import tee.io.TuiShortField;
import tee.ta.ByteWriter;
import tee.ta.CommandBuilder;

import java.nio.ByteBuffer;

/**
 * A fixed run of n bytes. The no-argument form is the key slot: 4096 data bytes, then a flag.
 */
public final class ByteBuf extends CommandBuilder {
    public final ByteWriter writer;
    public final ByteBuf data;
    public final TuiShortField flag;

    public ByteBuf(int n) {
        this.writer = new ByteWriter(this, n);
        this.data = null;
        this.flag = null;
    }

    public ByteBuf() {
        this.writer = null;
        this.data = new ByteBuf(4096);
        add(this.data);
        this.flag = new TuiShortField(this);
    }

    // Copies min(length, n) bytes and zeroes the rest.
    public final void setBytes(byte[] bytes) {
        int length = bytes == null ? 0 : Math.min(bytes.length, this.writer.byteCount);
        ByteBuffer target = buffer();
        int at = this.writer.at();
        for (int i = 0; i < this.writer.byteCount; i++) {
            target.put(at + i, i < length ? bytes[i] : 0);
        }
    }

    public final byte[] getBytes() {
        byte[] out = new byte[this.writer.byteCount];
        ByteBuffer source = buffer();
        int at = this.writer.at();
        for (int i = 0; i < out.length; i++) {
            out[i] = source.get(at + i);
        }
        return out;
    }
}
