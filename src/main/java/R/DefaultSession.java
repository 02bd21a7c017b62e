/*
 * Concrete EntryTable with no added behavior; AuthConfig fills it with command sizes.
 */
package R;

import tee.ta.EntryTable;

public final class DefaultSession extends EntryTable {

}
