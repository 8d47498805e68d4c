/*
 * Keeps the skins whose isOwned is true, in their original order, stores that list in
 * SkinManager.cachedOwnedSkins and passes the same list to callback. An empty input caches and
 * returns an empty list.
 */
package com.dorrovio.yuge

class OwnedSkinsFilter(private val callback: (List<Skin>) -> Unit) : (List<Skin>) -> Unit {
    override fun invoke(allSkins: List<Skin>) {
        // 筛选出已拥有的皮肤
        val ownedSkins = ArrayList<Skin>()

        for (skin in allSkins) {
            if (skin.isOwned) {
                ownedSkins.add(skin)
            }
        }

        // 缓存已拥有的皮肤
        SkinManager.cachedOwnedSkins = ownedSkins

        callback(ownedSkins)
    }
}
