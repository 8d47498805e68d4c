package com.dorrovio.yuge

/**
 * Reports true only when the list holds at least one skin.
 */
class SkinsNonEmptyLambda(private val callback: Function1<Boolean, Unit?>) : Function1<List<Skin2>, Unit> {
    override fun invoke(skins: List<Skin2>) {
        callback.invoke(skins.isNotEmpty())
    }
}
