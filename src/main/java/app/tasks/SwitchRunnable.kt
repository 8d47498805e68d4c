/*
 * Runs one of three UI tasks chosen by taskType: fitting a bitmap into the editor's image view,
 * showing a skin thumbnail in a list holder, or asking the user to confirm a skin purchase. target
 * and payload are cast to the types each branch expects, so a mismatched pairing throws
 * ClassCastException. Any other taskType does nothing.
 */
package app.tasks

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dorrovio.yuge.DrawableIds
import com.dorrovio.yuge.ImageEditorActivity
import com.dorrovio.yuge.SkinViewHolder
import com.dorrovio.yuge.PurchaseListener
import com.dorrovio.yuge.Skin
import com.dorrovio.yuge.SkinStoreActivity
import kotlin.math.min

/** Runs one of several small tasks, selected by [taskType]. */
class SwitchRunnable(
    val taskType: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    override fun run() {
        when (taskType) {
            1 -> {
                // Fit the bitmap into the image view and center it.
                val activity = target as ImageEditorActivity
                val bitmap = payload as Bitmap
                val vW = activity.imageView.width
                val vH = activity.imageView.height
                val bW = bitmap.width
                val bH = bitmap.height
                // Taking the smaller ratio keeps the whole bitmap visible; for example, a 1000x500
                // view and a 2000x2000 bitmap give min(0.5, 0.25) = 0.25, so the bitmap is drawn
                // at 500x500.
                val scale = min(vW.toFloat() / bW, vH.toFloat() / bH)
                val m = activity.imageMatrix
                // Resetting first stops an earlier scale or translation from stacking onto the
                // shared matrix.
                m.reset()
                m.postScale(scale, scale)
                // Centres the scaled bitmap by splitting the leftover space evenly; in the example
                // above, that is (1000-500)/2 = 250 across and 0 down.
                m.postTranslate((vW - bW * scale) / 2f, (vH - bH * scale) / 2f)
                activity.imageView.setImageMatrix(m)
            }

            2 -> {
                // A null bitmap is allowed here and shows the launcher drawable instead.
                val bitmap = target as Bitmap?
                val holder = payload as SkinViewHolder
                if (bitmap != null) {
                    holder.skinImageView.setImageBitmap(bitmap)
                    val ratio = bitmap.width.toFloat() / bitmap.height
                    val view = holder.skinImageView
                    // Images wider than 3:1 or taller than 1:3 (for example, 900x200 gives a ratio
                    // of 4.5) use CENTER_INSIDE, which never enlarges them; all others use
                    // FIT_CENTER.
                    if (ratio > 3f || ratio < 0.33f) {
                        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    } else {
                        view.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                } else {
                    holder.skinImageView.setImageResource(DrawableIds.ic_launcher_foreground)
                }
            }

            3 -> {
                val activity = target as SkinStoreActivity
                val skin = payload as Skin
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("购买确认")
                builder.setMessage("确定要花费 " + skin.price.toString() + " 金币购买「" + skin.name + "」皮肤吗？")
                builder.setPositiveButton("确定购买", PurchaseListener(activity, skin, 2))
                // A null listener means Cancel only closes the dialog.
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        }
    }
}
