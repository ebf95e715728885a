/*
 * Wraps an int array as a value object: equality compares length and then each element in order,
 * the hash folds the elements with the same 31-based formula a List of Integers uses, and toString
 * prints them bracketed and comma-separated. The array is held by reference, not copied.
 */
package app.collections;

import java.io.Serializable;

import shared.CollectionUtils;

public final class ImmutableIntArray implements Serializable {
    public static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[0]);
    public final int[] values;
    public final int length;

    public ImmutableIntArray(int[] values) {
        this.values = values;
        this.length = values.length;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImmutableIntArray)) {
            return false;
        }
        ImmutableIntArray array2 = (ImmutableIntArray) obj;
        int otherLength = array2.length;
        int length = this.length;
        // A length mismatch rejects before any element is read.
        if (otherLength != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            CollectionUtils.checkElementIndex(i, length);
            int unboxInt = values[i];
            CollectionUtils.checkElementIndex(i, otherLength);
            if (unboxInt != array2.values[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts at 1 and multiplies by 31 before adding each element, so [1, 2] gives 1*31+1 =
        // 32, then 32*31+2 = 994; the empty array hashes to 1.
        int i = 1;
        for (int i2 = 0; i2 < length; i2++) {
            i = (i * 31) + values[i2];
        }
        return i;
    }

    @Override
    public final String toString() {
        int length = this.length;
        if (length == 0) {
            return "[]";
        }
        // Capacity allows about five characters per element, e.g. 20 for four values; the builder
        // grows if the numbers are longer.
        StringBuilder sb = new StringBuilder(length * 5);
        sb.append('[');
        int unboxInt = values[0];
        sb.append(unboxInt);
        for (int i = 1; i < length; i++) {
            sb.append(", ");
            unboxInt = values[i];
            sb.append(unboxInt);
        }
        sb.append(']');
        String sbVar = sb.toString();
        return sbVar;
    }
}
