/*
 * Binary search over a sorted prefix of an array that returns the index of a match, or
 * ~insertionPoint when the value is absent.
 */
package app.search;

public final class BinarySearchUtils {
    // As CommonUtils.binarySearchIndex, over the first size entries of array.
    public static int binarySearch(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = low + high >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // For [2, 5, 9] and the value 6, low ends at 2, so the result is -3.
        return ~low;
    }
}
