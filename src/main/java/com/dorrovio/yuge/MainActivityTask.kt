/*
 * Runnable that runs one of three MainActivity actions, chosen by actionType.
 */
package com.dorrovio.yuge

class MainActivityTask(
    private val activity: MainActivity,
    private val actionType: Int // 0=刷新用户, 1=刷新用户信息, 2=账户注销, 3=刷新用户, 4=更新UI, 其他=更新UI、加载排位信息并更新用户信息
) : Runnable {
    override fun run() {
        // Only 2 and 4 have their own branches; 0, 1, 3 and all other values run the full refresh.
        when (actionType) {
            2 -> activity.onAccountCancelled()
            4 -> activity.updateLoginUI(true)
            else -> {
                // 其他值：更新UI、加载排位信息并更新用户信息
                activity.updateLoginUI(true)
                activity.loadUserRankInfo()
                activity.updateUserInfo()
            }
        }
    }
}
