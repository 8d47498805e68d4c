/*
 * Shows the end-of-game dialogs for GameActivity, choosing the work by mode: 0 builds the
 * game-over dialog for a score, 1 waits half a second on the main thread and then reruns itself as
 * mode 2, and any other mode shows a rank-up dialog for the rank index held in value. The
 * game-over path displays half the score as coins only when a network transport is up and a
 * LeanCloud user is signed in. For a signed-in user it also asks RankManager for fresh rank data
 * to fill the rank view. Both dialogs share one dialog theme and hand their buttons to separate
 * listener classes, told apart by small integer codes.
 */
package com.dorrovio.yuge

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCUser

class ActivityRunnable(
    val activity: GameActivity,
    val value: Int,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val currentScore = value
                // Coins are half the score, truncated toward zero by toInt: a score of 7 gives 3.5
                // and so 3 coins.
                val coins = (currentScore * 0.5).toInt()

                val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_game_over, null)

                val scoreText = dialogView.findViewById<TextView>(R.id.tvScore)
                scoreText.text = "你的得分是: $currentScore"

                // Check network connection
                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // The run block yields null when there are no capabilities, and the == true
                // comparison turns that null into false, so only a live Wi-Fi, cellular or
                // Ethernet transport counts as connected.
                val isConnected = activeNetwork?.run {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                } == true

                val coinText = dialogView.findViewById<TextView>(R.id.tvCoins)
                // The coin amount is only displayed here; with no connection or no signed-in user
                // the dialog shows +0 even though coins was computed.
                coinText.text = if (isConnected && LCUser.getCurrentUser() != null) "+$coins" else "+0"

                val coinIcon = dialogView.findViewById<ImageView>(R.id.ivCoin)
                coinIcon.setImageResource(R.drawable.ic_coin)

                // Check login status
                val isLoggedIn = LCUser.getCurrentUser() != null
                if (isLoggedIn) {
                    val rankView: RankView? = dialogView.findViewById(R.id.rankView)

                    // The rank view is optional in the layout; if it is absent, the login check
                    // has no visible effect and no rank fetch is made.
                    if (rankView != null) {
                        rankView.setVisibility(View.VISIBLE)
                        
                        // Fetch the latest rank info
                        RankManager.fetchRankInfo(activity, ScoreUpdateLambda(
                            currentScore,
                            activity,
                            isConnected,
                            coins,
                            rankView,
                            dialogView
                        ))
                    }
                }

                val gameOverBuilder = AlertDialog.Builder(activity, R.style.GameOverDialogTheme)
                gameOverBuilder.setView(dialogView)
                gameOverBuilder.setCancelable(false)
                // The dialog is created before the buttons are wired because each listener
                // receives the dialog instance it acts on.
                val gameOverDialog = gameOverBuilder.create()

                val playAgainButton = dialogView.findViewById<Button>(R.id.btnPlayAgain)
                val backToMainButton = dialogView.findViewById<Button>(R.id.btnBackToMain)

                playAgainButton.setOnClickListener(DialogClickListener(activity, gameOverDialog, 1))
                backToMainButton.setOnClickListener(DialogClickListener(activity, gameOverDialog, 2))

                // Together with setCancelable(false), this leaves the two buttons as the only way
                // out of the game-over dialog.
                gameOverDialog.setCanceledOnTouchOutside(false)

                gameOverDialog.setOnShowListener(DialogShowListener(activity, gameOverDialog, 1))

                gameOverDialog.show()
            }
            1 -> {
                val handler = Handler(Looper.getMainLooper())

                // A new runnable with mode 2 and the same value is queued, so the rank-up dialog
                // appears 500 ms later on the main thread whichever thread ran this one.
                handler.postDelayed(ActivityRunnable(activity, value, 2), 500)
            }
            else -> {
                 val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rank_up, null)
                 val tvRankName = dialogView.findViewById<TextView>(R.id.tvRankName)
                 val ivRankIcon = dialogView.findViewById<ImageView>(R.id.ivRankIcon)
                 
                 tvRankName.text = "恭喜晋级为 ${RankManager.getRankName(value)}"
                 
                 // Rank indices 1 to 5 have their own icons; 0 and any value outside 1 to 5 fall
                 // back to the bronze icon, while the name text still comes from RankManager for
                 // the raw value.
                 val iconRes = when (value) {
                     1 -> R.drawable.ic_rank_silver
                     2 -> R.drawable.ic_rank_gold
                     3 -> R.drawable.ic_rank_platinum
                     4 -> R.drawable.ic_rank_diamond
                     5 -> R.drawable.ic_rank_king
                     else -> R.drawable.ic_rank_bronze
                 }
                 ivRankIcon.setImageResource(iconRes)
                 
                 val rankUpBuilder = AlertDialog.Builder(activity, R.style.GameOverDialogTheme)
                 rankUpBuilder.setView(dialogView)
                 // Unlike the game-over dialog, this one may be dismissed with Back; the confirm
                 // button gives MultiActionClickListener the dialog as a second way to close it.
                 rankUpBuilder.setCancelable(true)
                 val rankUpDialog = rankUpBuilder.create()

                 val okButton = dialogView.findViewById<Button>(R.id.btnConfirm)
                 okButton.setOnClickListener(MultiActionClickListener(0, rankUpDialog))
                 rankUpDialog.setOnShowListener(DialogShowListener(activity, rankUpDialog, 2))
                 rankUpDialog.show()
            }
        }
    }
}
