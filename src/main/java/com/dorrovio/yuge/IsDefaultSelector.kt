package com.dorrovio.yuge

/**
 * A stateless predicate that fits wherever a (DefaultableItem) -> Boolean filter is expected.
 */
object IsDefaultSelector : (DefaultableItem) -> Boolean {
    override fun invoke(it: DefaultableItem): Boolean = it.isDefault
}
