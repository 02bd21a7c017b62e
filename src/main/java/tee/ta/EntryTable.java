/*
 * Table of integer pairs keyed by Integer, filled by subclasses through addEntry. getMaxima scans
 * the values twice, once for each component, and returns both largest values in a MaxResult.
 */
package tee.ta;

import java.util.HashMap;

public abstract class EntryTable {
    public final HashMap entries = new HashMap();
    public static final byte[] zeroBytes = new byte[4];

    public final void addEntry(Integer num, Pair pair) {
        // A repeated key replaces the earlier pair, so only the latest pair for each key counts
        // toward the maxima.
        this.entries.put(num, pair);
    }

    // Largest first and second values over all entries, -1 when there are none
    public final MaxResult getMaxima() {
        MaxResult maxResult = new MaxResult();
        Pair[] pairArr = (Pair[]) this.entries.values().toArray(new Pair[this.entries.size()]);
        int maxFirst = -1;
        // Seeding from the first element instead of -1 keeps negative values. For example, pairs
        // (-5,2) and (-3,7) give maxFirst -3 and maxSecond 7, and -1 comes back only for an empty
        // table.
        if (pairArr != null && pairArr.length != 0) {
            maxFirst = pairArr[0].first;
            for (int index = 1; index < pairArr.length; index++) {
                if (pairArr[index].first > maxFirst) {
                    maxFirst = pairArr[index].first;
                }
            }
        }
        Pair[] pairArr2 = (Pair[]) this.entries.values().toArray(new Pair[this.entries.size()]);
        int maxSecond = -1;
        if (pairArr2 != null && pairArr2.length != 0) {
            maxSecond = pairArr2[0].second;
            for (int index = 1; index < pairArr2.length; index++) {
                if (pairArr2[index].second > maxSecond) {
                    maxSecond = pairArr2[index].second;
                }
            }
        }
        maxResult.maxFirst = maxFirst;
        maxResult.maxSecond = maxSecond;
        return maxResult;
    }
}
