package app.tasks

import android.view.View
import com.dorrovio.yuge.SkinStoreActivity
import com.google.android.material.sidesheet.SideSheetBehavior

/** Runs one of several small tasks on [owner] with [value], selected by [taskType]. */
class ActionRunnable(
    val owner: Any?,
    val value: Int,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> (owner as TypefaceCallback).onFontRetrievalFailed(value)
            1 -> {
                val activity = owner as SkinStoreActivity
                // The text, the cached count and the fetch time are updated together. The time is
                // wall clock in milliseconds.
                activity.tvCoins.text = value.toString()
                activity.cachedCoins = value
                activity.coinsFetchTime = System.currentTimeMillis()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val behavior = owner as SideSheetBehavior<View>
                val view = behavior.p.get() as View?
                if (view != null) {
                    behavior.z(view, value, false)
                }
            }
        }
    }
}
