package tui;

import R.ByteBuf;
import tee.ta.CommandBuilder;

/**
 * The TUI command layout: by default one key slot; TuiBuffer(int) is empty for callers to fill.
 */
public final class TuiBuffer extends CommandBuilder {
    public final ByteBuf slots;
    public Object fields;

    public TuiBuffer() {
        this.slots = new ByteBuf();
        add(this.slots);
    }

    public TuiBuffer(int kind) {
        this.slots = null;
    }
}
