/*
 * Moves a login result onto the UI thread as an AuthResultRunnable; the message argument is not
 * forwarded.
 */
package com.dorrovio.yuge

class AuthCallbackLambda(private val activity: LoginActivity, private val username: String) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        activity.runOnUiThread(AuthResultRunnable(activity, success, username))
    }
}
