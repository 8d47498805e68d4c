/*
 * Forwards an Int to the GameActivity on the UI thread when mode is 24; any other mode does
 * nothing, and a target that is not a GameActivity makes the cast throw.
 */
package callbacks

import com.dorrovio.yuge.ActivityRunnable
import com.dorrovio.yuge.GameActivity

/**
 * mode 24: GameView's game-over listener; the score it receives is shown in the game-over dialog.
 */
class SwitchCallback(private val mode: Int, private val target: Any) : (Int) -> Unit {
    override fun invoke(value: Int) {
        when (mode) {
            24 -> {
                val activity = target as GameActivity
                activity.runOnUiThread(ActivityRunnable(activity, value, 0))
            }
        }
    }
}
