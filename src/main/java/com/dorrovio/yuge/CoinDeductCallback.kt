/*
 * Adds a signed amount to the user's coins; a negative total fails, otherwise the total is saved
 * and RankUpdateObserver gets the save result.
 */
package com.dorrovio.yuge

import cn.leancloud.LCUser

class CoinDeductCallback(private val amount: Int, private val callback: (Boolean, String?) -> Unit, private val currentUser: LCUser) : Function1<Int, Unit> {
    override fun invoke(currentMoney: Int) {
        val newMoney: Int = currentMoney + amount
        // With 50 coins and amount -80, newMoney is -30, so nothing is saved.
        if (newMoney < 0) {
            callback(false, "金币不足")
            return
        }
        currentUser.put("coins", newMoney)
        currentUser.saveInBackground().subscribe(RankUpdateObserver(newMoney, callback, currentUser))
    }
}
