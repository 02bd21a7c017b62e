/*
 * Describes response layouts by selector and keeps the first buffer in the buffer field for
 * reading after a parse. Selectors 1, 2 and 3 hold a single buffer of 16384, 74 and 2048 bytes.
 * Any other selector gives the full record that command 22 returns, which has the same shape as
 * PayloadBuilder's selector-3 layout.
 */
package R;

import tee.ta.CommandBuilder;

public final class ResponseDecoder extends CommandBuilder {

    public final ByteBuf buffer;

    public ResponseDecoder(int selector) {
        switch (selector) {
        case 1:
            this.buffer = new ByteBuf(16384);
            super.add(this.buffer);
            break;
        case 2:
            this.buffer = new ByteBuf(74);
            super.add(this.buffer);
            break;
        case 3:
            this.buffer = new ByteBuf(2048);
            super.add(this.buffer);
            break;
        default:
            // getSecureObject returns the contents of this first buffer after parse.
            this.buffer = new ByteBuf(16384);
            super.add(this.buffer);
            super.add(new ByteBuf());
            super.add(new ByteBuf(16384));
            super.add(new ByteBuf(16384));
            // single-byte field: packed into the current unit if it still has room, else a new unit is opened
            if (this.isUnion) {
                this.offset = 0;
            }
            // A byte field enters the current unit only if unitSize is already 1 with no bits
            // used; otherwise it opens a new one-byte unit at offset + 1.
            if (this.unitSize == 1 && this.bitsUsed + 8 <= 8) {
                this.bitsUsed += 8;
                while (this.bitsUsed > this.unitSize << 3) {
                    this.offset++;
                    this.unitSize++;
                    this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
                }
            } else {
                this.offset += 1;
                this.unitSize = 1;
                this.bitsUsed = 8;
                this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
            }
            // second single-byte field
            if (this.isUnion) {
                this.offset = 0;
            }
            // This second byte never fits the unit filled just above, since 8 + 8 > 8, so it
            // always advances offset by one.
            if (this.unitSize == 1 && this.bitsUsed + 8 <= 8) {
                this.bitsUsed += 8;
                while (this.bitsUsed > this.unitSize << 3) {
                    this.offset++;
                    this.unitSize++;
                    this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
                }
            } else {
                this.offset += 1;
                this.unitSize = 1;
                this.bitsUsed = 8;
                this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
            }
            // The response ends with a nested default PayloadBuilder record.
            super.add(new PayloadBuilder(0));
            break;
        }
    }
}
