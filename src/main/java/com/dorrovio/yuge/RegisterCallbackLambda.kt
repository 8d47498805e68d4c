/*
 * Connects the auth calls to the login screen. The outer lambda takes a registration result and
 * hands it to RegisterResultTask along with the credentials. The nested LoginAfterRegisterCallback
 * takes the result of the login that follows and hands it to AuthResultRunnable.
 */
package com.dorrovio.yuge

/**
 * Results are posted with runOnUiThread, so views are only touched on the main thread whatever
 * thread invokes the callback.
 */
class RegisterCallbackLambda(private val activity: LoginActivity, private val username: String, private val password: String) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        activity.runOnUiThread(RegisterResultTask(activity, success, username, password, message))
    }

    /**
     * Handles the login that follows a successful registration and passes its outcome to
     * AuthResultRunnable on the UI thread.
     */
    class LoginAfterRegisterCallback(private val activity: LoginActivity, private val username: String) : (Boolean, String?) -> Unit {
        override fun invoke(success: Boolean, message: String?) {
            activity.runOnUiThread(AuthResultRunnable(success, activity, username))
        }
    }
}
