package com.dradalor.sharedutils.extension

/**
 * Compares this collection with [newCollection], matching elements by hash code.
 * Returns the added, changed and removed elements, in that order.
 */
fun <K> Collection<K>.findDiff(newCollection: Collection<K>): Triple<List<K>, List<K>, List<K>> {
    val added = mutableListOf<K>()
    val changed = mutableListOf<K>()

    // Keys are hash codes, so old elements with equal hashes collapse to the last one, and a null
    // element maps to a null key.
    val currentCollation = map { k -> k?.hashCode() to k }.toMap(mutableMapOf())

    newCollection.forEach { it ->
        when(val old = currentCollation.remove(it?.hashCode())) {
            null -> added.add(it)
            // An equal element with the same hash is unchanged and goes to no list.
            it -> return@forEach
            else -> changed.add(it)
        }
    }

    val removed = currentCollation.values.toList()
    return Triple(added, changed, removed)
}
