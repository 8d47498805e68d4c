package com.dorrovio.yuge

class SelectedSkinsFilter(private val callback: (List<Skin2>) -> Unit) : (List<Skin2>) -> Unit {
    override fun invoke(allSkins: List<Skin2>) {
        // 筛选出已拥有的皮肤
        val ownedSkins = ArrayList<Skin2>()

        for (skin in allSkins) {
            if (skin.isOwned) {
                ownedSkins.add(skin)
            }
        }

        // 缓存已拥有的皮肤
        SkinManager.cachedOwnedIds = ownedSkins

        callback(ownedSkins)
    }
}
