package app.tasks

import com.dorrovio.yuge.SkinStoreActivity

/** Runs one of several small tasks on [owner] with [value], selected by [taskType]. */
class ActionRunnable(
    val owner: Any?,
    val value: Int,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            1 -> {
                val activity = owner as SkinStoreActivity
                // The text, the cached count and the fetch time are updated together. The time is
                // wall clock in milliseconds.
                activity.tvCoins.text = value.toString()
                activity.cachedCoins = value
                activity.coinsFetchTime = System.currentTimeMillis()
            }
        }
    }
}
