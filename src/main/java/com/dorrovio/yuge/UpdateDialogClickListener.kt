/*
 * Handles the update dialog's button by opening url in another app. It then either closes this
 * app's activities when canClose is false or continues through onComplete.
 */
package com.dorrovio.yuge

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log

class UpdateDialogClickListener(
    val url: String,
    val context: MainActivity,
    val canClose: Boolean,
    val onComplete: CompletionCallback
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // Open URL in browser
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK starts the viewer in its own task; if no app can open the url,
            // startActivity throws, and the catch below lets the app continue.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            
            dialog.dismiss()
            
            // canClose false: close the app; true: continue the app flow
            if (!canClose) {
                context.finishAffinity()
            } else {
                onComplete.invoke()
            }
        } catch (e: Exception) {
            Log.e("AppNoticeManager", "打开更新链接失败", e)
            dialog.dismiss()
            
            // If opening URL fails, continue app flow
            onComplete.invoke()
        }
    }
}
