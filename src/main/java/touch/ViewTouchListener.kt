/*
 * Applies one-finger drag and two-finger pinch to ImageEditorActivity's image matrix for kind 1.
 * The target's mode holds the gesture state: 0 none, 1 drag, 2 zoom. Each move rebuilds the matrix
 * from savedMatrix, so changes do not pile up across events. Other kinds leave the event
 * unconsumed.
 */
package touch

import android.view.MotionEvent
import android.view.View
import com.dorrovio.yuge.ImageEditorActivity

/**
 * 控件触摸监听器：用于处理各种控件的触摸事件
 */
class ViewTouchListener(
    private val kind: Int,
    private val target: Any
) : View.OnTouchListener {
    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        when (kind) {
            1 -> {
                target as ImageEditorActivity
                // Kind 1 assumes a non-null event and throws NullPointerException otherwise.
                e!!
                // Gestures apply only while the crop overlay is not VISIBLE (0).
                if (target.cropOverlayView.visibility != 0) {
                    target.scaleDetector.onTouchEvent(e)
                    // Masking with 255 drops the pointer index: 0 is down, 1 up, 2 move, 5 second
                    // pointer down, 6 pointer up.
                    val action = e.action and 255
                    val lastDownPoint = target.lastTouch
                    val savedMatrix = target.savedMatrix
                    val imageMatrix = target.imageMatrix
                    if (action == 0) {
                        savedMatrix.set(imageMatrix)
                        lastDownPoint.set(e.x, e.y)
                        target.mode = 1
                    } else if (action == 1 || action == 6) {
                        target.mode = 0
                    } else if (action != 2) {
                        if (action == 5) {
                            // The value from spacing at the second touch is the pinch baseline.
                            // Zoom starts only when it exceeds 10, and the midpoint of the two
                            // fingers becomes the fixed scaling centre.
                            target.scale = ImageEditorActivity.spacing(e)
                            if (target.scale > 10.0f) {
                                savedMatrix.set(imageMatrix)
                                val fingerMidpoint = target.midPoint
                                fingerMidpoint.set((e.getX(0) + e.getX(1)) / 2.0f, (e.getY(0) + e.getY(1)) / 2.0f)
                                target.mode = 2
                            }
                        }
                    } else {
                        val mode = target.mode
                        if (mode == 1) {
                            // The offset is from the first touch, not the last event, so it is
                            // applied to the saved matrix.
                            imageMatrix.set(savedMatrix)
                            imageMatrix.postTranslate(e.x - lastDownPoint.x, e.y - lastDownPoint.y)
                        } else if (mode == 2) {
                            val newDist = ImageEditorActivity.spacing(e)
                            if (newDist > 10.0f) {
                                imageMatrix.set(savedMatrix)
                                // With a baseline of 100 and a current value of 150, the scale is
                                // 1.5, centred on the stored midpoint.
                                val scale = newDist / target.scale
                                val fingerMidpoint = target.midPoint
                                imageMatrix.postScale(scale, scale, fingerMidpoint.x, fingerMidpoint.y)
                            }
                        }
                        target.imageView.setImageMatrix(imageMatrix)
                    }
                }
                // Returning true consumes every kind 1 event, including those skipped while the
                // overlay shows.
                return true
            }
        }
        return false
    }
}
