/*
 * Extension functions on Sequence: map, filter and plus return lazy wrapper sequences over the
 * receiver, drop skips a prefix, and toList and toMutableList iterate the sequence eagerly into an
 * ArrayList.
 */
package kotlin.sequences

import java.util.ArrayList

public fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    return TransformingSequence(this, transform)
}

public fun <T> Sequence<T>.filter(predicate: (T) -> Boolean): Sequence<T> {
    // Passing true keeps the elements that match the predicate rather than the ones that fail it.
    return FilteringSequence(this, true, predicate)
}

public operator fun <T> Sequence<T>.plus(elements: Sequence<T>): Sequence<T> {
    // Elements of the receiver come first, then those of elements.
    val sequences = arrayOf(this, elements).asSequence()
    // Flatten the pair; a transforming source is unwrapped so its transformer feeds the flattening directly
    @Suppress("UNCHECKED_CAST")
    return if (sequences is TransformingSequence<*, *>) {
        val transforming = sequences as TransformingSequence<Any?, Sequence<T>>
        FlatteningSequence(transforming.sequence, transforming.transformer, { it.iterator() })
    } else {
        FlatteningSequence(sequences, { it }, { it.iterator() })
    }
}

public fun <T> Sequence<T>.drop(n: Int): Sequence<T> {
    require(n >= 0) { "Requested element count $n is less than zero." }
    // When n is 0 the receiver is returned unchanged; a DropTakeSequence handles the drop itself
    // instead of being wrapped in another layer.
    return if (n == 0) this else (if (this is DropTakeSequence) this.drop(n) else DropSequence(this, n))
}

public fun <T> Sequence<T>.toList(): List<T> {
    return this.toMutableList().optimizeReadOnlyList()
}

public fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    val destination = ArrayList<T>()
    for (item in this) {
        destination.add(item)
    }
    return destination
}
