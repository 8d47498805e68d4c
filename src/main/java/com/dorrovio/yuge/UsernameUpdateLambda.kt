/*
 * Continues a username change once the preceding step reports its result. False passes the error
 * message straight to the callback. True sets the new username on the user and saves it in the
 * background, and CallbackObserver receives the name, context and callback.
 */
package com.dorrovio.yuge

import android.content.Context

import cn.leancloud.LCUser

import kotlin.Unit

/**
 * 检查通过后更新用户名的回调
 */
class UsernameUpdateLambda(
    private val callback: (Boolean, String?) -> Unit,
    private val currentUser: LCUser,
    private val newUsername: String,
    private val context: Context
) : Function2<Boolean, String?, Unit> {

    override fun invoke(coinsDeducted: Boolean, errorMessage: String?) {
        if (!coinsDeducted) {
            callback(false, errorMessage)
            return
        }
        // The name is changed on the local user object before the save, and nothing here reverts
        // it if the save fails.
        currentUser.username = newUsername
        currentUser.saveInBackground().subscribe(
            CallbackObserver(newUsername, context, callback)
        )
    }
}
