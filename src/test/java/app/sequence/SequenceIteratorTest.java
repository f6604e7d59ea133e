/*
 * Checks SequenceIterator against a StepSequence that doubles a value up to a bound and logs every
 * call. The tests can therefore assert both the values produced and exactly when initial and step
 * are asked for: lazily, once per value, and never after the end.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/** Job 21: iterating a StepSequence, a library call with no Android in it. */
public class SequenceIteratorTest {

    /** Powers of two from start up to bound; records every call the iterator makes. */
    private static final class Doubling implements StepSequence<Integer> {
        final List<String> calls = new ArrayList<>();
        /**
         * Boxed so a test can pass null for an empty sequence.
         */
        final Integer start;
        final int bound;

        Doubling(Integer start, int bound) {
            this.start = start;
            this.bound = bound;
        }

        @Override
        public Integer initial() {
            calls.add("initial");
            return start;
        }

        @Override
        public Integer step(Integer value) {
            calls.add("step " + value);
            // With start 1 and bound 8 this gives 2, 4 and 8; then 16 exceeds 8 and the null ends
            // the sequence.
            return value * 2 <= bound ? value * 2 : null;
        }
    }

    @Test
    public void iteratesInOrderThenEnds() {
        Doubling sequence = new Doubling(1, 8);
        SequenceIterator<Integer> it = new SequenceIterator<>(sequence);
        // Building the iterator asks nothing of the sequence.
        assertEquals(List.of(), sequence.calls);

        List<Integer> values = new ArrayList<>();
        while (it.hasNext()) values.add(it.next());

        assertEquals(List.of(1, 2, 4, 8), values);
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        // step 8 is the call that returned null; the failed next after the end adds no further
        // call.
        assertEquals(List.of("initial", "step 1", "step 2", "step 4", "step 8"), sequence.calls);
    }

    @Test
    public void nullInitialMeansNoItemsAndStepIsNeverCalled() {
        Doubling sequence = new Doubling(null, 8);
        SequenceIterator<Integer> it = new SequenceIterator<>(sequence);

        assertThrows(NoSuchElementException.class, it::next);
        assertFalse(it.hasNext());
        assertEquals(List.of("initial"), sequence.calls);
    }

    @Test
    public void nextAloneComputesEachValueOnlyWhenAsked() {
        Doubling sequence = new Doubling(3, 100);
        SequenceIterator<Integer> it = new SequenceIterator<>(sequence);

        assertEquals(Integer.valueOf(3), it.next());
        // Only initial has run, so next alone returned 3 without computing 6 ahead of time.
        assertEquals(List.of("initial"), sequence.calls);
        assertEquals(Integer.valueOf(6), it.next());
        assertEquals(List.of("initial", "step 3"), sequence.calls);
    }
}
