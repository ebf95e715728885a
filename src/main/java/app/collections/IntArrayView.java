/*
 * Exposes the range [start, end) of an int array as a fixed-size, random-access List of Integers
 * that reads and writes straight through to the shared array. Indices from callers are
 * view-relative and are shifted by start before the array is touched. subList returns another view
 * over the same array, so writes through any view are seen by all of them. Hashing follows the
 * List rule, and equality has a direct element-by-element path when both sides are views.
 */
package app.collections;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import shared.CollectionUtils;

public final class IntArrayView extends AbstractList implements RandomAccess, Serializable {
    public final int[] values;
    public final int start;
    public final int end;

    public IntArrayView(int[] values, int start, int end) {
        this.values = values;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Integer) {
            int obj2 = (Integer) obj;
            int i = start;
            int e = end;
            int[] array = values;
            return CollectionUtils.indexOf(array, obj2, i, e) != -1;
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntArrayView)) {
            // Other lists go through the generic List comparison.
            return super.equals(obj);
        }
        IntArrayView other = (IntArrayView) obj;
        int i = size();
        if (other.size() != i) {
            return false;
        }
        for (int i2 = 0; i2 < i; i2++) {
            // Each side adds its own start, so views at different offsets, or over different
            // arrays, compare by content.
            int i3 = start + i2;
            int unboxInt = values[i3];
            int i4 = other.start + i2;
            if (unboxInt != other.values[i4]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int i) {
        CollectionUtils.checkElementIndex(i, size());
        // E.g. with start 2, get(1) reads values[3]; the index was first checked against size, not
        // against the array length.
        int i2 = start + i;
        return values[i2];
    }

    @Override
    public final int hashCode() {
        int i = 1;
        for (int i2 = start; i2 < end; i2++) {
            // Same 31-based fold as List.hashCode over the boxed values, so the hash equals that
            // of any equal List.
            i = (i * 31) + values[i2];
        }
        return i;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Integer) {
            int obj2 = (Integer) obj;
            int e = end;
            int[] array = values;
            int i = start;
            int i2 = CollectionUtils.indexOf(array, obj2, i, e);
            if (i2 >= 0) {
                // Converts the absolute array position back to a view index, e.g. found at 5 with
                // start 3 gives 2.
                return i2 - i;
            }
        }
        return -1;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Integer) {
            int obj2 = (Integer) obj;
            // Scans backwards from the last element of the range until it drops below start.
            int i = end - 1;
            while (true) {
                if (i < start) {
                    i = -1;
                    break;
                }
                int unboxInt = values[i];
                if (unboxInt == obj2) break;
                i--;
            }
            if (i >= 0) {
                return i - start;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final Object set(int i, Object obj) {
        Integer obj2 = (Integer) obj;
        CollectionUtils.checkElementIndex(i, size());
        int i2 = start + i;
        int[] iArr = values;
        int unboxInt = iArr[i2];
        // A null value fails here, before the array is written; a non-Integer already failed at
        // the cast.
        obj2.getClass();
        iArr[i2] = obj2;
        return unboxInt;
    }

    @Override
    public final int size() {
        return end - start;
    }

    @Override
    public final List subList(int i, int i2) {
        // Bounds are view-relative; e.g. with start 3, subList(1, 4) covers array positions 4, 5
        // and 6. Equal bounds give the shared empty list instead of a zero-length view.
        CollectionUtils.checkPositionIndexes(i, i2, size());
        return i == i2
                ? Collections.EMPTY_LIST
                : new IntArrayView(values, start + i, start + i2);
    }

    @Override
    public final String toString() {
        int i = size();
        StringBuilder sb = new StringBuilder(i * 5);
        sb.append('[');
        int unboxInt = values[start];
        sb.append(unboxInt);
        for (int i2 = start + 1; i2 < end; i2++) {
            sb.append(", ");
            unboxInt = values[i2];
            sb.append(unboxInt);
        }
        sb.append(']');
        String sbVar = sb.toString();
        return sbVar;
    }
}
