/*
 * Writes the collected skin ids into the user's UserSkin row. The first row found for the token is
 * updated, or a new row is created with the token. Either save is followed by
 * SkinRecordSaveObserver, in mode 0 for an update and mode 1 for a new row, which then removes the
 * old-format records.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * 查询用户皮肤结果后的保存观察者
 */
class UserSkinSaveObserver(
    private val skinIds: ArrayList<String>,
    private val selectedSkin: Ref.ObjectRef<String?>,
    private val token: String,
    private val records: List<Any>,
    private val callback: (Boolean) -> Unit
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(skinResults: Any) {
        val skinList = skinResults as List<LCObject>
        if (skinList.isNotEmpty()) {
            // 更新已有的皮肤记录
            val record = skinList[0]
            // Replaces the stored list with the ids from the old rows rather than merging with ids
            // already there.
            record.put("ownedSkinIds", skinIds)
            // The stored selection is left unchanged when no old row was marked selected.
            selectedSkin.element?.let { record.put("selectedSkinId", it) }

            record.saveInBackground()
                .subscribe(SkinRecordSaveObserver(records, callback, 0))
        } else {
            // 创建新的皮肤记录
            val newRecord = LCObject("UserSkin")
            newRecord.put("token", token)
            newRecord.put("ownedSkinIds", skinIds)
            selectedSkin.element?.let { newRecord.put("selectedSkinId", it) }

            newRecord.saveInBackground()
                .subscribe(SkinRecordSaveObserver(records, callback, 1))
        }
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "查询新格式记录失败", e)
        callback.invoke(false)
    }

    override fun onComplete() {}
}
