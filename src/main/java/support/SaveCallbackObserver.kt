/*
 * One RxJava Observer class serves several LeanCloud calls, and variant chooses what onNext and
 * onError do with target. Variants 1, 6 and 7 turn the outcome into a (success, message) callback.
 * Success carries a null message, and failure gets a variant-specific prefix followed by the
 * exception's message. Variant 2 fills the leaderboard's level map and refreshes its list, while 3
 * and 5 only log.
 */
package support

import android.util.Log
import cn.leancloud.LCObject
import com.dorrovio.yuge.LeaderboardActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer for saves, deletes and lookups whose result only needs reporting; variant says what
 * target is: 1, 6, 7 a (Boolean, String?) callback, 2 the leaderboard screen, 3 the saved user, 5 the
 * deleted file.
 */
class SaveCallbackObserver(val variant: Int, val target: Any?) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(value: Any) {
        when (variant) {
            2 -> {
                // 记录榜上用户的段位等级，刷新图标
                val activity = target as LeaderboardActivity
                val users = value as List<LCObject>
                for (user in users) {
                    // Rows without a username are skipped, so the map never gets a null key.
                    val username = user.getString("username") ?: continue
                    activity.rankLevelsByUsername[username] = user.getInt("rankLevel")
                }
                // The map is filled on the observer's thread, and only the adapter refresh is
                // posted to the UI thread.
                activity.runOnUiThread { activity.recyclerView.adapter?.notifyDataSetChanged() }
            }
            3 -> Log.d("LeaderboardManager", "User token saved")
            5 -> Log.d("SkinManager", "Old skin image deleted")
            else -> (target as (Boolean, String?) -> Unit)(true, null)
        }
    }

    /**
     * Every variant logs. Only 1, 6 and the else branch also report failure to the callback, so
     * any unlisted variant gets the skin-info message.
     */
    override fun onError(e: Throwable) {
        when (variant) {
            1 -> {
                Log.e("FeedbackActivity", "Failed to submit feedback", e)
                (target as (Boolean, String?) -> Unit)(false, "提交失败：${e.message}")
            }
            2 -> Log.e("LeaderboardManager", "Failed to load user levels", e)
            3 -> Log.e("LeaderboardManager", "Failed to save user token", e)
            5 -> Log.e("SkinManager", "Failed to delete skin image", e)
            6 -> {
                Log.e("SkinManager", "Failed to save skin", e)
                (target as (Boolean, String?) -> Unit)(false, "保存皮肤失败：${e.message}")
            }
            else -> {
                Log.e("SkinManager", "Failed to save skin info", e)
                (target as (Boolean, String?) -> Unit)(false, "保存皮肤信息失败：${e.message}")
            }
        }
    }

    /**
     * Completion is ignored and results arrive only through onNext, so a stream that completes
     * without an item never calls the callback.
     */
    override fun onComplete() {
    }
}
