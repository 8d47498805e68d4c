/*
 * Removes a deleted skin from every UserSkin record a query returns, and resets a record's
 * selection to SkinManager.defaultSkinId when it pointed at that skin. Records that change are
 * saved and counted by CountingObserver; records that do not change are counted here. Whichever
 * increment reaches the total calls callback(true), and a failed query reports false.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class SkinRemovalObserver(private val callback: SkinImageDeleteLambda, private val skinId: String) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: Any) {
            val results = t as List<LCObject>
            if (results.isEmpty()) {
                // No user skin records, consider success
                callback.invoke(true)
                return
            }

            // Shared by all records, finished once every record is handled
            val counter = Ref.IntRef()
            // Example with three records where only the second owns the skin: the first and third
            // each add 1 here, the second's save adds 1 when it returns, and whichever comes last
            // brings the count to 3 and finishes.
            val totalUpdates = results.size

            for (userSkin in results) {
                val ownedSkinIds =
                    userSkin.getList("ownedSkinIds")?.filterIsInstance<String>()
                        ?.toMutableList() ?: mutableListOf()

                if (ownedSkinIds.contains(skinId)) {
                    ownedSkinIds.remove(skinId)
                    userSkin.put("ownedSkinIds", ownedSkinIds)

                    // Check if this is the selected skin
                    val selectedSkinId = userSkin.getString("selectedSkinId")
                    if (selectedSkinId == skinId) {
                        // Set to default after deletion
                        userSkin.put("selectedSkinId", SkinManager.defaultSkinId)
                    }

                    userSkin.saveInBackground()
                        .subscribe(CountingObserver(counter, totalUpdates, callback))
                } else {
                    counter.element++
                    if (counter.element == totalUpdates) {
                        callback.invoke(true)
                    }
                }
            }
        
    }
    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Failed to retrieve user skin relations", e)
        callback.invoke(false)
    }
    override fun onComplete() {
    }
}
