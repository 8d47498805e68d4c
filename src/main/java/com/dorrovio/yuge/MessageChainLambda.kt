/*
 * Continues a chain of user messages after the first one has been shown. Any remaining messages go
 * to showUserMessage one at a time through NextMessageLambda. When the chain ends,
 * ChainCompletionLambda records the last check time and reports true. With one message or none,
 * the check time is recorded and onComplete gets true at once.
 */
package com.dorrovio.yuge

import android.app.Activity
import cn.leancloud.LCObject

class MessageChainLambda(
    private val filteredMessages: List<LCObject>,
    private val activity: Activity,
    private val userToken: String,
    private val onComplete: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (filteredMessages.size > 1) {
            // 依次显示剩余的消息
            val nextMessages = filteredMessages.subList(1, filteredMessages.size)
            val onAllShown: () -> Unit = ChainCompletionLambda(activity, onComplete)
            if (nextMessages.size <= 0) {
                onAllShown.invoke()
            } else {
                // Element 0 of nextMessages is the second message overall. NextMessageLambda is
                // handed start index 0 and onAllShown to run after the rest.
                showUserMessage(
                    activity,
                    nextMessages[0],
                    NextMessageLambda(activity, nextMessages, userToken, 0, onAllShown)
                )
            }
        } else {
            // 所有消息都已处理
            recordLastCheckTime(activity)
            onComplete.invoke(true)
        }
    }

    class ChainCompletionLambda(
        private val activity: Activity,
        private val onComplete: (Boolean) -> Unit
    ) : () -> Unit {
        override fun invoke() {
            recordLastCheckTime(activity)
            onComplete.invoke(true)
        }
    }
}
