/*
 * Wraps a ByteBuf as a FieldWriter sized in bytes and passes byteCount << 3 bits to the
 * superclass, so 4 bytes become 32.
 */
package tee.ta;

import R.ByteBuf;

public final class ByteWriter extends codec.FieldWriter {
    public final ByteBuf buffer;
    public final int byteCount;

    public ByteWriter(ByteBuf byteBuf, int byteCount) {
        super(byteBuf, byteCount << 3, 1);
        this.buffer = byteBuf;
        this.byteCount = byteCount;
    }
}
