/*
 * Handles the skin store buttons for one skin, and every mode plays the click sound first. Mode 0
 * checks coins for a purchase. Mode 1 clears the skin cache and starts SkinStoreTask mode 4 on a
 * new thread. Mode 2 applies an owned skin, and other modes open an admin menu. Results reach the
 * activity through callbacks wrapped in CloudObserver or CallbackObserver.
 */
package com.dorrovio.yuge

import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

class SkinActionClickListener(
    @JvmField val activity: SkinStoreActivity,
    @JvmField val skin: Skin,
    @JvmField val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                AppSession.playButtonSound(activity)
                val priceObserver = SkinPriceCallback(
                    skin,
                    activity
                )
                val currentUser = LCUser.getCurrentUser()
                // a cached value younger than 30 seconds is used without fetching the user again
                if (currentUser == null) priceObserver(0) else if (AppSession.cachedCoins != null && System.currentTimeMillis() - AppSession.coinsCachedAt < 30000L) priceObserver(
                    AppSession.cachedCoins!!
                ) else currentUser.fetchInBackground()
                    .subscribe(CloudObserver(2, priceObserver))
            }

            1 -> {
                AppSession.playButtonSound(activity)
                activity.progressBar.visibility = View.VISIBLE
                SkinManager.clearCache()
                Thread(
                    SkinStoreTask(
                        activity,
                        4
                    )
                ).start()
            }

            2 -> {
                AppSession.playButtonSound(activity)
                activity.progressBar.visibility = View.VISIBLE
                val callback: (Boolean) -> Unit = SkinStoreFlagCallback(activity)
                // An unowned skin, or a user without a token, fails at once through
                // SkinStoreFlagCallback with no query; otherwise the UserSkin rows for that token
                // are fetched.
                when {
                    !skin.isOwned -> callback(false)
                    else -> {
                        val currentUser = LCUser.getCurrentUser()
                        val token = currentUser?.getString("token")
                        if (token == null) callback(false) else LCQuery<LCObject>(
                            "UserSkin"
                        ).apply { whereEqualTo("token", token) }.findInBackground()
                            .subscribe(CallbackObserver(skin, token, callback, 7))
                    }
                }
            }

            else -> {
                AppSession.playButtonSound(activity)
                val items = arrayOf<CharSequence>("修改皮肤", "删除皮肤")
                // admin menu with title, item list and a cancel button
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("管理员操作")
                // Either item is handled by PurchaseListener mode 0, which receives the chosen
                // index. The cancel button has no listener and only closes the dialog.
                builder.setItems(items, PurchaseListener(
                    activity,
                    skin,
                    0
                ))
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        }
    }
}
