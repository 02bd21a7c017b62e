/*
 * An empty class with no fields and no methods.
 */
package app.table;

public final class RecordEntry {
}
