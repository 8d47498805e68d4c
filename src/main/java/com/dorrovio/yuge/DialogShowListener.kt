/*
 * Styles a dialog once it is shown. It sets the window to 90% of the screen width with height
 * wrapped to content, centres it, and picks the dim level and background by mode.
 */
package com.dorrovio.yuge

import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.WindowManager

class DialogShowListener(
    private val activity: GameActivity,
    private val dialog: Dialog,
    private val mode: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // On a 1080-pixel-wide display the dialog is 972 pixels wide; toInt drops any fraction.
        val displayWidth = (activity.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(displayWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)

        // Mode 0 keeps the dialog's own background with a 0.5 dim. Mode 1 makes the window and
        // decor backgrounds transparent with a lighter 0.3 dim. Any other mode is transparent with
        // a 0.5 dim.
        when (mode) {
            0 -> {
                // 设置遮罩层效果 - 默认半透明黑色遮罩
                dialog.window?.setDimAmount(0.5f) // 50%透明度黑色遮罩
            }
            1 -> {
                // 透明窗口背景
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
                dialog.window?.setDimAmount(0.3f)
            }
            else -> {
                // 透明窗口背景
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
                dialog.window?.setDimAmount(0.5f)
            }
        }
    }
}
