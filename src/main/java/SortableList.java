/**
 * Sorts an array in place by the order its subclass gives two entries.
 */
abstract class SortableList {
    Object[] entries;

    abstract int compareItems(int i, int j);

    void sort(Object[] items) {
        entries = items;
        for (int i = 1; i < entries.length; i++) {
            // Swaps only while the left entry is strictly greater, so equal entries keep their
            // order.
            for (int j = i; j > 0 && compareItems(j - 1, j) > 0; j--) {
                Object t = entries[j];
                entries[j] = entries[j - 1];
                entries[j - 1] = t;
            }
        }
    }
}
