package app.sequence

/**
 * An [Iterator] that iterates through the sequence defined by a given [StepSequence].
 * This class implements the core logic for iterating through step-based sequences.
 *
 * @param T The type of values produced by the sequence
 * @property sequence The step sequence configuration that defines the iteration rules
 *
 * @see StepSequence
 */
class SequenceIterator<out T : Any>(
    /**
     * The step sequence configuration that defines the rules for iteration.
     * The sequence defines how to generate the first element and how to generate
     * subsequent elements from previous ones.
     */
    private val sequence: StepSequence<T>
) : Iterator<T> {
    /**
     * The most recently computed value of the sequence.
     * This is null if either:
     * 1. The iterator hasn't started yet
     * 2. The sequence has ended
     */
    private var nextValue: T? = null

    /**
     * The current state of the iterator.
     * - -2: Iterator hasn't started (initial state)
     * - -1: Next value needs to be computed
     * - 0: All values have been returned (sequence has ended)
     * - 1: Next value is ready to be returned
     */
    private var state: Int = -2

    /**
     * Computes the next value in the sequence.
     * This method determines the appropriate next value based on the current state:
     * 1. If this is the first call (state == -2), it uses the sequence's initial value
     * 2. For subsequent calls, it calculates the next value from the current value
     *
     * After computing the next value, it updates the state:
     * - If a valid next value was computed, state is set to 1 (has next value)
     * - If no more values are available, state is set to 0 (sequence completed)
     */
    private fun computeNext() {
        // The local shadows the field so the previous value is still available to step() until the
        // result is stored below.
        val nextValue: T? = if (state == -2) {
            sequence.initial() // Get the first value for a new sequence
        } else {
            // The non-null assertion holds because state is -1 only after next() has returned a
            // non-null value, and that value is still held in the field.
            sequence.step(this.nextValue!!) // Calculate next value from current
        }

        this.nextValue = nextValue
        // A null from initial() or step() ends the sequence. Since T is non-null, null can only
        // mean "no more elements".
        state = if (nextValue == null) 0 else 1
    }

    /**
     * Returns `true` if there are more elements in the sequence.
     * This method triggers computation of the next element if needed.
     *
     * @return `true` if there are more elements to iterate over, `false` otherwise
     */
    override fun hasNext(): Boolean {
        if (state < 0) computeNext() // Compute if we haven't determined if there's a next element
        return state == 1
    }

    /**
     * Returns the next element in the sequence.
     *
     * @return The next element in the sequence
     * @throws NoSuchElementException if there are no more elements to iterate over
     */
    override fun next(): T {
        if (state < 0) computeNext() // Compute if we haven't determined the next element yet
        // State 0 is final: neither hasNext() nor next() recomputes, so step() is never called
        // once the sequence has ended.
        if (state == 0) throw NoSuchElementException() // Throw if we've reached the end

        @Suppress("UNCHECKED_CAST")
        val result = nextValue as T // Not null here because state is 1
        // The following element is left uncomputed, so step() runs only when the caller asks
        // again. The returned value is kept in the field as the input to that step.
        state = -1 // Reset state to indicate we need to compute the next element
        return result
    }
}
