package com.dorrovio.yuge

/**
 * A stateless predicate that fits wherever a (Skin2) -> Boolean filter is expected.
 */
object IsDefaultSelector : (Skin2) -> Boolean {
    override fun invoke(it: Skin2): Boolean = it.isDefault
}
