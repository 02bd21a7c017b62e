package app.metadata;

/**
 * The root table of a font's emoji metadata: its buffer, where it starts, and its vtable.
 */
public final class FontTable {
    public Object buffer;
    public int offset;
    public int vtableStart;
    public short vtableSize;
}
