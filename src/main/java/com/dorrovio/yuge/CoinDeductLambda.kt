/*
 * Receives the current coin balance and decides whether a deduction of amount can go ahead: it
 * fails through the callback when the balance is too low or no user is logged in, otherwise hands
 * a negative delta, the callback and the user to fetchCoins.
 */
package com.dorrovio.yuge

import cn.leancloud.LCUser

import kotlin.Unit

/**
 * 扣币前查询当前金币余额的回调
 */
class CoinDeductLambda(
    private val amount: Int,
    private val callback: (Boolean, String?) -> Unit
) : Function1<Int, Unit> {

    override fun invoke(currentBalance: Int) {
        // An equal balance passes; with amount 50 and balance 50 the check is false and the
        // deduction goes on.
        if (currentBalance < amount) {
            callback(false, "金币不足，需要${amount}金币，当前只有${currentBalance}金币")
            return
        }
        // 以负数增量扣除金币
        val coinDelta = -amount
        val currentUser = LCUser.getCurrentUser()
        if (currentUser == null) {
            callback(false, "用户未登录")
            return
        }
        fetchCoins(
            CoinDeductCallback(
                coinDelta,
                callback,
                currentUser
            )
        )
    }
}
