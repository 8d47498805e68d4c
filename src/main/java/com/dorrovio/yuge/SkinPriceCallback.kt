/*
 * Compares the coin balance with the skin price and posts one of two UI tasks.
 */
package com.dorrovio.yuge

import app.tasks.SwitchRunnable

/**
 * 金币余额检查回调
 */
class SkinPriceCallback(private val skin: Skin, private val activity: SkinStoreActivity) : (Int) -> Unit {
    override fun invoke(userTotalCoins: Int) {
        // A balance equal to the price passes.
        if (userTotalCoins < skin.price) {
            activity.runOnUiThread(SkinStoreTask(activity, 7))
            return
        }
        activity.runOnUiThread(SwitchRunnable(3, activity, skin))
    }
}
