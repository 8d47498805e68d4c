/*
 * Reduces a skin list to whether it has any entries: an empty list gives false.
 */
package com.dorrovio.yuge

class SkinsNonEmptyLambda(private val callback: Function1<Boolean, Unit?>) : Function1<List<Skin>, Unit> {
    override fun invoke(skins: List<Skin>) {
        callback.invoke(skins.isNotEmpty())
    }
}
