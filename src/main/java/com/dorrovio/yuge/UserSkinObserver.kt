package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Sets ownership and selection on the given Skin objects in place and returns them in the same
 * order.
 */
class UserSkinObserver(val skins: ArrayList<Skin>, val callback: SkinCacheLambda) : Observer<Any?> {
    override fun onComplete() {
        
    }

    override fun onSubscribe(d: Disposable) {
        
    }

    override fun onNext(value: Any?) {
        val results = value as List<LCObject>
        val ownedSkinIds = HashSet<String>()
        var selectedSkinId: String? = null
        
        if (results.isNotEmpty()) {
            val userSkin = results[0]
            val owned = userSkin.getList("ownedSkinIds")
            if (owned != null) {
                // Non-string entries in the list are dropped.
                ownedSkinIds.addAll(owned.filterIsInstance<String>())
            }
            selectedSkinId = userSkin.getString("selectedSkinId")
        }
        
        if (selectedSkinId == null) {
            // With no UserSkin row or no stored selection, the default skin is treated as the
            // selected id.
            selectedSkinId = SkinManager.defaultSkinId
        }
        
        val result = ArrayList<Skin>()
        for (skin in skins) {
            // Default skins count as owned even when they are not listed.
            skin.isOwned = skin.isDefault || ownedSkinIds.contains(skin.objectId)
            skin.isSelected = skin.objectId == selectedSkinId
            if (skin.isSelected) {
                // If no skin matches, currentSkin keeps its previous value.
                SkinManager.currentSkin = skin
            }
            result.add(skin)
        }

        callback(result)
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Error retrieving user skins", e)

        // 查询失败时，默认皮肤视为已拥有且已选中
        val allSkins = ArrayList<Skin>()
        for (skin in skins) {
            skin.isOwned = skin.isDefault
            // Every default skin is marked selected, so more than one can be selected at once.
            skin.isSelected = skin.isOwned
            allSkins.add(skin)
        }

        callback(allSkins)
    }
}
