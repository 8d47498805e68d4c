/*
 * Forwards setIndex to an ActionRunnable run on the activity's UI thread.
 */
package com.dorrovio.yuge

import app.tasks.ActionRunnable

class SkinStoreUiLambda(private val activity: SkinStoreActivity) : (Int) -> Unit {
    override fun invoke(setIndex: Int) {
        activity.runOnUiThread(ActionRunnable(activity, setIndex, 1))
    }
}
