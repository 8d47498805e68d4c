package com.dorrovio.yuge

import android.app.Activity
import android.util.Log
import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UnreadMessageObserver(
    private val activity: Activity,
    private val callback: (Boolean) -> Unit,
    private val ignoredIds: Set<String>,
    private val userToken: String
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: Any) {
        // Each emission must be a List of LCObject. The element type is not checked.
        val allMessages = response as List<LCObject>

        val unreadMessages = allMessages
            .filterNot {
                val objectId = it.objectId
                objectId in ignoredIds
            }

        // When every message is ignored, this counts as a finished check with nothing new to show.
        if (unreadMessages.isEmpty()) {
            recordLastCheckTime(activity)
            callback(false)
        } else {
            activity.runOnUiThread(MessageLoadTask(activity, unreadMessages, userToken, callback))
        }
    }

    /**
     * A failed fetch is treated like no unread messages: the check time is still recorded.
     */
    override fun onError(e: Throwable) {
        Log.e("UserMessageManager", "获取用户消息失败", e)
        recordLastCheckTime(activity)
        callback(false)
    }

    override fun onComplete() {}
}
