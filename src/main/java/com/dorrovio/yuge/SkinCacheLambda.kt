/*
 * Stores the skin list and the current time in milliseconds in SkinManager, then forwards the same
 * list.
 */
package com.dorrovio.yuge

class SkinCacheLambda(private val callback: Function1<List<Skin>, Unit?>) : Function1<List<Skin>, Unit?> {

    override fun invoke(skins: List<Skin>) {
        val userSkins = skins
        SkinManager.cachedSkins = userSkins
        SkinManager.cacheTimestamp = System.currentTimeMillis()
        callback.invoke(userSkins)
    }
}
