/*
 * Builds command payload layouts from a selector; the no-argument constructor starts empty so
 * callers can add fields themselves. Selector 3 gives four buffers, two byte fields and a nested
 * default record, and selector 5 gives a single TuiBuffer. Any other selector gives 54 short
 * fields, a four-byte field, a 16384-byte buffer and two byte fields. Scalar fields are placed by
 * updating the inherited offset, unitSize, bitsUsed and maxSize counters directly. The default
 * record nests no other record, so nesting always stops after one level.
 */
package R;

import tee.io.TuiShortField;
import tee.ta.CommandBuilder;
import tui.TuiBuffer;

public final class PayloadBuilder extends CommandBuilder {

    public PayloadBuilder(int selector) {
        switch (selector) {
        case 3:
            add(new ByteBuf(16384));
            add(new ByteBuf());
            add(new ByteBuf(16384));
            add(new ByteBuf(16384));
            // single-byte field: packed into the current unit if it still has room, else a new unit is opened
            if (this.isUnion) {
                this.offset = 0;
            }
            // An 8-bit field fits only when unitSize is 1 and no bits are used: bitsUsed goes from
            // 0 to 8, which equals 1<<3, so the widening loop does not run. Any other state takes
            // the else branch, which opens a fresh unit one byte further on.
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
            // Right after the first byte field bitsUsed is 8, so 8 + 8 <= 8 fails and this byte
            // always opens its own unit at the next offset.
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
            // Selector 0 takes the default branch, which adds no nested record.
            add(new PayloadBuilder(0));
            break;
        case 5:
            // This is the request layout of command 22, serialized by getSecureObject and sized in
            // AuthConfig.
            add(new TuiBuffer());
            break;
        default:
            // Starts the default record with an array of 54 short fields.
            addFields(new TuiShortField[54]);
            // four-byte field
            if (this.isUnion) {
                this.offset = 0;
            }
            // Unless the previous field left an empty four-byte unit, the else branch moves offset
            // on by 4 and sets bitsUsed to 32.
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
                // maxSize keeps the furthest offset seen, which matters when a union resets offset
                // to 0.
                this.maxSize = this.maxSize >= this.offset ? this.maxSize : this.offset;
            }
            add(new ByteBuf(16384));
            // single-byte field
            if (this.isUnion) {
                this.offset = 0;
            }
            // As in the selector-3 layout, the first byte opens a new one-byte unit and the second
            // cannot share it, so together they add 2 to offset.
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
            break;
        }
    }

    /**
     * The layout starts empty; fields added afterwards are serialized in the order they are added.
     */
    public PayloadBuilder() {
    }
}
