package com.dorrovio.yuge

/**
 * A stateless predicate that fits wherever a (Skin) -> Boolean filter is expected.
 */
object IsDefaultSelector : (Skin) -> Boolean {
    override fun invoke(it: Skin): Boolean = it.isDefault
}
