/*
 * Wraps one call to showUserMessage as a Runnable: it shows the first message and passes the whole
 * list, the token and the callback into a MessageChainLambda. The list must not be empty.
 */
package com.dorrovio.yuge

import android.app.Activity
import cn.leancloud.LCObject

class MessageLoadTask(
    private val activity: Activity,
    private val filteredMessages: List<LCObject>,
    private val userToken: String,
    private val onComplete: (Boolean) -> Unit
) : Runnable {
    override fun run() {
        showUserMessage(
            activity, filteredMessages[0],
            MessageChainLambda(
                filteredMessages,
                activity,
                userToken,
                onComplete
            )
        )
    }

}
