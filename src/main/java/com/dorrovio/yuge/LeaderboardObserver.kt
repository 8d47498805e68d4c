/*
 * Receives the result of a LeanCloud RxJava query or save and turns it into one callback call,
 * with mode choosing how. Modes 3, 4 and 5 deliver lists of LeaderboardEntry, and every other mode
 * delivers true on success and false on error. The callback fires only from onNext or onError,
 * because onSubscribe and onComplete do nothing, so each emission produces exactly one call.
 */
package com.dorrovio.yuge

import android.content.Context
import android.util.Log

import cn.leancloud.LCObject
import cn.leancloud.LCUser

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LeaderboardObserver(
    val mode: Int,
    callback: Function1<*, *>
) : Observer<Any> {

    /**
     * Callers hand in list callbacks and Boolean callbacks alike; each mode passes the value its
     * callback takes.
     */
    @Suppress("UNCHECKED_CAST")
    val callback = callback as (Any?) -> Unit

    /**
     * The secondary constructors below fix the mode at 0, 1, 4, 6 and 7. This one passes mode
     * through. Of all their parameters, only mode and callback are kept.
     */
    constructor(label: String?, mode: Int, callback: Function1<*, *>) : this(mode, callback)

    constructor(callback: Function1<*, *>, username: String?, token: String?, score: Int) : this(0, callback)

    constructor(callback: Function1<*, *>, username: String?, token: String?, previousScore: Int, score: Int) : this(1, callback)

    constructor(context: Context?, callback: Function1<*, *>) : this(4, callback)

    constructor(callback: Function1<*, *>, username: String?, token: String?) : this(6, callback)

    constructor(previousRankPoints: Int, rankPoints: Int, username: String?, callback: Function1<*, *>) : this(7, callback)

    override fun onComplete() {
    }

    /**
     * Errors are never rethrown. Most modes answer with false or an empty list, the same type
     * their onNext would give.
     */
    override fun onError(t: Throwable) {
        when (mode) {
            0 -> {
                Log.e("LeaderboardManager", "Failed to add score", t)
                t.printStackTrace()
                callback.invoke(false)
            }
            1 -> {
                Log.e("LeaderboardManager", "Failed to update score", t)
                t.printStackTrace()
                callback.invoke(false)
            }
            2 -> {
                Log.e("LeaderboardManager", "Failed to update username", t)
                t.printStackTrace()
                callback.invoke(false)
            }
            5 -> {
                Log.e("LeaderboardManager", "Error retrieving rank leaderboard data from user table", t)
                callback.invoke(emptyList<LeaderboardEntry>())
            }
            4 -> {
                Log.e("LeaderboardManager", "Error retrieving rank leaderboard data", t)
                // Mode 4 falls back to fetchTopRankers with the same callback instead of answering
                // with an empty list.
                fetchTopRankers(callback)
            }
            6 -> {
                Log.e("LeaderboardManager", "Failed to add rank entry", t)
                t.printStackTrace()
                callback.invoke(false)
            }
            7 -> {
                Log.e("LeaderboardManager", "Failed to update rank", t)
                t.printStackTrace()
                callback.invoke(false)
            }
            3 -> {
                Log.e("LeaderboardManager", "Error retrieving leaderboard data", t)
                callback.invoke(emptyList<LeaderboardEntry>())
            }
            else -> {
                // Any mode outside 0 to 7 lands here and reports false.
                Log.e("LeaderboardManager", "Failed to update username in rank leaderboard", t)
                t.printStackTrace()
                callback.invoke(false)
            }
        }
    }

    /**
     * Success modes other than 3, 4 and 5 ignore value and report true.
     */
    override fun onNext(value: Any) {
        when (mode) {
            0 -> {
                callback.invoke(true)
            }
            1 -> {
                callback.invoke(true)
            }
            5 -> {
                // Mode 5 reads user records, taking the name from the username property and the
                // points from rankPoints. Users without a name are dropped, so three users with
                // one nameless give two entries.
                val rankResults = value as List<LCUser>
                val rankEntries = ArrayList<LeaderboardEntry>()
                for (rankUser in rankResults) {
                    val username = rankUser.username
                    val lastRankPoints = rankUser.getInt("rankPoints")
                    if (username != null) {
                        rankEntries.add(LeaderboardEntry(username, lastRankPoints))
                    }
                }
                callback.invoke(rankEntries)
            }
            2 -> {
                callback.invoke(true)
            }
            4 -> {
                // Mode 4 reads rankPoints from plain rows, where username is a stored field rather
                // than the user property.
                val rankResults = value as List<LCObject>
                val rankEntries = ArrayList<LeaderboardEntry>()
                for (rankObj in rankResults) {
                    val username = rankObj.getString("username")
                    val lastRankPoints = rankObj.getInt("rankPoints")
                    if (username != null) {
                        rankEntries.add(LeaderboardEntry(username, lastRankPoints))
                    }
                }
                callback.invoke(rankEntries)
            }
            3 -> {
                // Mode 3 keeps score instead of rankPoints, and the query's order is preserved.
                val results = value as List<LCObject>
                val entries = ArrayList<LeaderboardEntry>()
                for (result in results) {
                    val username = result.getString("username")
                    val score = result.getInt("score")
                    if (username != null) {
                        entries.add(LeaderboardEntry(username, score))
                    }
                }
                callback.invoke(entries)
            }
            6 -> {
                callback.invoke(true)
            }
            7 -> {
                callback.invoke(true)
            }
            else -> {
                callback.invoke(true)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
    }
}
