package app.sequence

/**
 * The rules of a step-based sequence, iterated by [SequenceIterator]. It is the caller's to
 * implement: [initial] gives the first value, [step] the value after a given one, and a null from
 * either ends the sequence.
 *
 * @param T The type of values produced by the sequence
 */
interface StepSequence<T : Any> {
    /** The first value of the sequence, or null when the sequence is empty. */
    fun initial(): T?

    /** The value after [value], or null when [value] was the last one. */
    fun step(value: T): T?
}
