/*
 * Mutable font weight and italic flag, starting at 0 and false.
 */
package app.font;

public final class FontSpec {
    public int weight;
    public boolean italic;
}
