/*
 * Lays out a command record whose fields depend on a selector. Selectors 1 and 2 give a 512-byte
 * and a 32-byte buffer, 3 gives 2100 and 10 bytes, and any other value gives a larger record. The
 * first two buffers are kept in fields for direct access. In the default record, scalar fields are
 * placed by moving the inherited offset, unitSize, bitsUsed and maxSize counters directly rather
 * than by adding field objects.
 */
package R;

import tee.ta.CommandBuilder;

public final class KeyMaterial extends CommandBuilder {

    public final ByteBuf firstBuffer;
    public final ByteBuf secondBuffer;

    public KeyMaterial(int selector) {
        switch (selector) {
        case 1:
            this.firstBuffer = new ByteBuf(512);
            super.add(this.firstBuffer);
            this.secondBuffer = new ByteBuf(32);
            super.add(this.secondBuffer);
            break;
        case 2:
            this.firstBuffer = new ByteBuf(512);
            super.add(this.firstBuffer);
            this.secondBuffer = new ByteBuf(32);
            super.add(this.secondBuffer);
            break;
        case 3:
            this.firstBuffer = new ByteBuf(2100);
            super.add(this.firstBuffer);
            this.secondBuffer = new ByteBuf(10);
            super.add(this.secondBuffer);
            break;
        default:
            this.firstBuffer = new ByteBuf(16384);
            super.add(this.firstBuffer);
            this.secondBuffer = new ByteBuf(8192);
            super.add(this.secondBuffer);
            // four-byte field: packed into the current unit if it still has room, else a new unit is opened
            if (this.isUnion) {
                this.offset = 0;
            }
            // A 32-bit field fits only into an empty four-byte unit: bitsUsed goes from 0 to 32,
            // which is not above 4<<3 = 32, so the loop never runs. Any other state takes the else
            // branch, which moves offset on by 4 and marks the new unit full.
            if (this.unitSize == 4 && this.bitsUsed + 32 <= 32) {
                this.bitsUsed += 32;
                while (this.bitsUsed > this.unitSize << 3) {
                    this.offset++;
                    this.unitSize++;
                    this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
                }
            } else {
                this.offset += 4;
                this.unitSize = 4;
                this.bitsUsed = 32;
                // maxSize keeps the furthest offset reached, which is the size that survives when
                // a union resets offset to 0 for each member.
                this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
            }
            // Two more 16384-byte buffers follow the four-byte field.
            super.add(new ByteBuf(16384));
            super.add(new ByteBuf(16384));
            // single-byte field
            if (this.isUnion) {
                this.offset = 0;
            }
            // The first byte field fits only into an empty one-byte unit, and it leaves bitsUsed
            // at 8 in both branches.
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
            // Since bitsUsed is already 8, the test 16 <= 8 fails, so this byte always advances
            // offset by one more.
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
            // The record ends with a nested default PayloadBuilder record.
            super.add(new PayloadBuilder(0));
            break;
        }
    }
}
