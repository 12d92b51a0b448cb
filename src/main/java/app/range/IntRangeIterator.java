package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean hasMore;
    private int next;

    /**
     * Creates an iterator for the specified [first], [last] and [step] elements.
     */
    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;

        this.hasMore = step > 0 ? first <= last : first >= last;
        // For an empty progression, next equals last, so the first nextInt takes the end branch
        // and throws.
        this.next = this.hasMore ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int value = next;
        // Iteration ends by equality with last rather than by comparison, so last must be
        // reachable from first in whole steps, e.g. 0, 2, 4 for 0..4 step 2.
        if (value == last) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            next += step;
        }
        return value;
    }
}
