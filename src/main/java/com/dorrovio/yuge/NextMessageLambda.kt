/*
 * Each instance is the callback given to showUserMessage for the message at currentIndex, and it
 * builds the callback for the message after that. With three messages and index 0 shown by the
 * caller, the chain shows indexes 1 and 2 and then calls onAllComplete.
 */
package com.dorrovio.yuge

import android.app.Activity
import cn.leancloud.LCObject

/**
 * Shows messages one after another. Each next message waits for the current one's callback, and
 * onAllComplete runs once after the last.
 */
class NextMessageLambda(
    private val activity: Activity,
    private val messages: List<LCObject>,
    private val userToken: String,
    private val currentIndex: Int,
    private val onAllComplete: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // 显示下一条或完成
        val nextIndex = currentIndex + 1
        // currentIndex has already been shown. At the last index this goes straight to
        // onAllComplete.
        if (nextIndex < messages.size) {
            val nextMessage = messages[nextIndex]
            showUserMessage(activity, nextMessage,
                NextMessageLambda(activity, messages, userToken, nextIndex, onAllComplete))
        } else {
            // 全部显示完成
            onAllComplete()
        }
    }
}
