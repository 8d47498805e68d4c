/*
 * Moves a user's skin records from the old one-row-per-skin format into a single UserSkin row. It
 * collects the skin ids from the old rows, then queries UserSkin by token. It hands the ids, the
 * selected id and the old rows to UserSkinSaveObserver, which saves them and then removes the old
 * rows. No old rows means there is nothing to move, which counts as success.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * 查询老格式记录结果后的保存流程
 */
class OldSkinRecordObserver(
    private val callback: (Boolean) -> Unit,
    private val token: String
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(results: Any) {
        val records = results as List<LCObject>
        if (records.isEmpty()) {
            // 没有老格式记录，直接回调成功
            callback.invoke(true)
        } else {
            // 收集所有皮肤ID到新格式
            val skinIds = ArrayList<String>()
            // A mutable holder shared with the next observer. If several rows are marked selected,
            // the last one in the list wins.
            val selectedSkin = Ref.ObjectRef<String?>()
            
            for (record in records) {
                val skinId = record.getString("skinId")
                if (skinId != null) {
                    skinIds.add(skinId)
                    if (record.getBoolean("selected")) {
                        selectedSkin.element = skinId
                    }
                }
            }

            // 查询新格式记录
            val query = LCQuery<LCObject>("UserSkin")
            query.whereEqualTo("token", token)
            query.findInBackground().subscribe(UserSkinSaveObserver(skinIds, selectedSkin, token, records, callback))
        }
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "查询旧格式记录失败", e)
        callback.invoke(false)
    }

    override fun onComplete() {}
}
