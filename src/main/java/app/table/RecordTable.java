/*
 * Declares nothing, so its instances hold no data.
 */
package app.table;

public final class RecordTable {
}
