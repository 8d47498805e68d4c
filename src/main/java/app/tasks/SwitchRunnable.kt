package app.tasks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.profileinstaller.ProfileInstallerInitializer
import com.dorrovio.yuge.DrawableIds
import com.dorrovio.yuge.ImageEditorActivity
import com.dorrovio.yuge.ImageHolder
import com.dorrovio.yuge.PurchaseListener
import com.dorrovio.yuge.Skin2
import com.dorrovio.yuge.SkinStoreActivity
import f.ContextTask
import f.LockedRunner
import f.d_2
import intentsender.AlertDialogBuilder
import java.util.Random
import kotlin.math.max
import kotlin.math.min
import l0.j_2
import z.ViewTagHolder

/** Runs one of several small tasks, selected by [taskType]. */
class SwitchRunnable(
    val taskType: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    /**
     * taskType selects the branch, and target and payload are cast to whatever that branch
     * expects, so a mismatched pair throws ClassCastException.
     */
    override fun run() {
        when (taskType) {
            0 -> (target as TypefaceCallback).onTypefaceRetrieved(payload as Typeface)
            1 -> {
                // Fit the bitmap into the image view and center it.
                val activity = target as ImageEditorActivity
                val bitmap = payload as Bitmap
                val vW = activity.imageView.width
                val vH = activity.imageView.height
                val bW = bitmap.width
                val bH = bitmap.height
                // The smaller ratio makes the whole bitmap fit. A 1080x1920 view with a 2000x1000
                // bitmap gives scale 0.54, so the image is drawn at 1080x540.
                val scale = min(vW.toFloat() / bW, vH.toFloat() / bH)
                val m = activity.imageMatrix
                // Reset first so transforms from an earlier image don't stack onto this one.
                m.reset()
                m.postScale(scale, scale)
                // Half the leftover space goes on each side. In the example, y = (1920 - 540) / 2
                // = 690, and x = 0.
                m.postTranslate((vW - bW * scale) / 2f, (vH - bH * scale) / 2f)
                activity.imageView.setImageMatrix(m)
            }

            2 -> {
                val bitmap = target as Bitmap?
                val holder = payload as ImageHolder
                if (bitmap != null) {
                    holder.skinImage.setImageBitmap(bitmap)
                    val ratio = bitmap.width.toFloat() / bitmap.height
                    val view = holder.skinImage
                    // Images more than 3:1 in either direction, such as 900x200 (ratio 4.5), use
                    // CENTER_INSIDE, which never scales up.
                    if (ratio > 3f || ratio < 0.33f) {
                        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    } else {
                        view.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                } else {
                    // A null bitmap shows the launcher foreground drawable instead.
                    holder.skinImage.setImageResource(DrawableIds.ic_launcher_foreground)
                }
            }

            3 -> {
                val activity = target as SkinStoreActivity
                val skin = payload as Skin2
                val builder = AlertDialogBuilder(activity)
                val params = builder.params as d_2
                params.d = "购买确认"
                params.f = "确定要花费 " + skin.price.toString() + " 金币购买「" + skin.name + "」皮肤吗？"
                builder.setPositiveButton("确定购买", PurchaseListener(activity, skin, 2))
                builder.setNegativeButton("取消", null)
                builder.show()
            }

            4 -> {
                val mutex = target as LockedRunner
                val action = payload as Runnable
                try {
                    action.run()
                } finally {
                    mutex.release()
                }
            }

            5 -> {
                val initializer = target as ProfileInstallerInitializer
                // Both branches produce a handler on the main looper.
                val handler: Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    j_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                val context = payload as Context
                // i is always 1000, so the delay is 5000 to 5999 ms.
                val i = max(1000, 1)
                // Run after 5 seconds plus a random extra delay.
                handler.postDelayed(
                    ContextTask(context, 1),
                    (5000 + Random().nextInt(i)).toLong()
                )
            }

            else -> {
                // Every taskType other than 0 to 5 ends up here.
                val holder = target as ViewTagHolder
                val k1 = holder.timeTagKey
                val k2 = holder.clearTagKey
                val views = payload as Array<View>
                // A key of -1 skips that step. Each view gets its own nanoTime reading.
                if (k1 != -1) {
                    for (v in views) {
                        v.setTag(k1, System.nanoTime())
                    }
                }
                // Clearing runs after stamping, so if both keys are equal the tag ends up null.
                if (k2 != -1) {
                    for (i in views.indices) {
                        views[i].setTag(k2, null)
                    }
                }
            }
        }
    }
}
