/*
 * A range of Int values with step 1, built on Kotlin's IntProgression. It is empty when first is
 * greater than last. All empty ranges compare equal and hash to -1, whatever their bounds. The
 * Companion gives Kotlin-style access to the shared empty range.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

/**
 * A range of values of type `Int`.
 */

public final class IntRange extends IntProgression {
    /**
     * Creates an int range with the specified [start] and [endInclusive] values.
     */
    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public Integer getEndValue() {
        return getLast();
    }

    public Integer getStartValue() {
        return getFirst();
    }

    @Override
    public boolean isEmpty() {
        // For example 5..1 is empty, while 3..3 holds one value.
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Empty ranges are equal whatever their bounds, so 5..1 equals 3..0.
            if (isEmpty() && ((IntRange) other).isEmpty())
                return true;
            return getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast();
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty())
            return -1;
        // For example 2..5 hashes to 31 * 2 + 5 = 67.
        return 31 * getFirst() + getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    /**
     * 1..0 is empty because 1 > 0; one instance is shared by both getEmpty methods.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    /**
     * An empty int range.
     */
    public static IntRange getEmpty() {
        return EMPTY;
    }

    /** Companion object for [IntRange]. */
    public static final class Companion {
        private Companion() {
        }

        /** An empty int range. */
        public IntRange getEmpty() {
            return IntRange.getEmpty();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
