/*
 * Treats cancelling a dialog as resuming the game. It acts only if the game is paused, redrawing
 * gameView and then clearing paused.
 */
package com.dorrovio.yuge

import android.content.DialogInterface

/**
 * 游戏取消监听器：处理对话框取消
 */
class GameCancelListener(
    private val gameActivity: GameActivity
) : DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface?) {
        if (gameActivity.paused) {
            gameActivity.gameView.invalidate()
            gameActivity.paused = false
        }
    }
}
