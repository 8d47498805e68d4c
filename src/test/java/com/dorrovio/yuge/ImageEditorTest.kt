/*
 * Runs the image editor with native graphics, so PNGs are really decoded, cropped and read pixel
 * by pixel. GalleryMedia makes a picked content URI decode to its real image. The editor reads its
 * image from temp_image.png in the cache dir and writes its crop back to the same file, which
 * setUp deletes before each test. Every test uses a 200x100 image whose left half is red and right
 * half is blue, so one pixel's colour shows which half the crop kept. Touches are sent straight to
 * the editor's views, and the main looper is idled 100 ms after each step that lays out or
 * redraws.
 */
package com.dorrovio.yuge

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LeanCloudStandIn
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** The image editor (job 15), started by the store for a picked image that is not square. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GalleryMedia::class])
class ImageEditorTest {
    /**
     * The same path the editor loads from and saves to; tests seed it, read the crop from it and
     * delete it.
     */
    private val temp = File(TestSupport.context.cacheDir, "temp_image.png")
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
        temp.delete()
    }

    @Test
    fun nonSquarePickIsCroppedToACircleAndComesBackAsThePreview() {
        TestSupport.logIn(server, isAdmin = true)
        val store = Robolectric.buildActivity(
            SkinStoreActivity::class.java, Intent(TestSupport.context, SkinStoreActivity::class.java)
        ).setup().get()
        store.findViewById<View>(R.id.fabUpload).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.btnPickImage)!!.performClick()
        // The pick request is taken so it can be answered. The URI's bytes are registered before
        // the result arrives, so the store can read them while it handles it.
        val pick = shadowOf(store).nextStartedActivityForResult
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(store.contentResolver).registerInputStream(uri, ByteArrayInputStream(halves()))
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        // The picked image is 200x100 and not square, so the store starts the editor instead of
        // setting a preview, and the preview stays null.
        val edit = shadowOf(store).nextStartedActivityForResult
        assertEquals(ImageEditorActivity::class.java.name, edit.intent.component!!.className)
        assertNull(store.previewBitmap)
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, edit.intent).setup().get()
        idle()
        editor.findViewById<Button>(R.id.btnCircleCrop).performClick()
        idle()
        // The circle button toggles, and its label changes to say the circle can be removed.
        assertEquals("取消圆形", editor.btnCircleCrop.text.toString())
        editor.findViewById<Button>(R.id.btnConfirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertTrue(editor.isFinishing)
        val cropped = BitmapFactory.decodeFile(temp.path)
        assertEquals(cropped.width, cropped.height)
        // A circle cut in a square leaves the corners outside it, so the corner pixel is
        // transparent.
        assertEquals(Color.TRANSPARENT, cropped.getPixel(0, 0))
        assertEquals(Color.RED, cropped.getPixel(cropped.width / 2, cropped.height / 2))

        // The editor's result has no data; the store takes the crop itself, so the preview has the
        // crop's size.
        shadowOf(store).receiveResult(edit.intent, Activity.RESULT_OK, null)
        assertEquals(cropped.width, store.previewBitmap!!.width)
        assertEquals(cropped.height, store.previewBitmap!!.height)
    }

    @Test
    fun theImageAndTheSquareFrameFollowTheFinger() {
        temp.writeBytes(halves())
        val editor = Robolectric.buildActivity(
            ImageEditorActivity::class.java, Intent(TestSupport.context, ImageEditorActivity::class.java)
        ).setup().get()
        idle()
        val before = translateX(editor.imageMatrix)
        drag(editor.imageView, -30f)
        // Dragging the image 30 px left moves the matrix's x translation by the same 30 px, within
        // half a pixel.
        assertEquals(before - 30f, translateX(editor.imageMatrix), 0.5f)

        editor.findViewById<Button>(R.id.btnRectangleCrop).performClick()
        idle()
        // The square frame is dragged 1000 px to the right, as far as the editor lets it go; the
        // blue centre of the crop shows it ended up over the right half.
        drag(editor.cropOverlayView, 1000f)
        editor.findViewById<Button>(R.id.btnConfirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val cropped = BitmapFactory.decodeFile(temp.path)
        assertEquals(cropped.width, cropped.height)
        assertEquals(Color.BLUE, cropped.getPixel(cropped.width / 2, cropped.height / 2))
    }

    @Test
    fun nothingToCropOrCancelKeepsTheImageAndAMissingImageEndsTheEditor() {
        val original = halves()
        temp.writeBytes(original)
        val editor = Robolectric.buildActivity(
            ImageEditorActivity::class.java, Intent(TestSupport.context, ImageEditorActivity::class.java)
        ).setup().get()
        idle()
        // The picture moved wholly out of the frame leaves nothing to crop.
        drag(editor.imageView, -5000f)
        editor.findViewById<Button>(R.id.btnCircleCrop).performClick()
        idle()
        // Confirming with nothing under the frame shows a toast and keeps the editor open.
        editor.findViewById<Button>(R.id.btnConfirm).performClick()
        assertTrue(ShadowToast.showedToast("裁剪区域无效"))
        assertFalse(editor.isFinishing)
        editor.findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertTrue(editor.isFinishing)
        // Cancel leaves the file byte for byte as it was written.
        assertTrue(original.contentEquals(temp.readBytes()))

        temp.delete()
        // With the file gone, the editor shows a toast and finishes as it is set up, returning
        // RESULT_CANCELED.
        val empty = Robolectric.buildActivity(
            ImageEditorActivity::class.java, Intent(TestSupport.context, ImageEditorActivity::class.java)
        ).setup().get()
        assertEquals("无法加载图片", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).resultCode)
        assertTrue(empty.isFinishing)
    }

    /** A 200x100 PNG, red on the left half and blue on the right. */
    private fun halves(): ByteArray {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        // Columns 100 to 199 are blue, so the colours meet at x = 100.
        for (x in 100 until 200) for (y in 0 until 100) bitmap.setPixel(x, y, Color.BLUE)
        // PNG is lossless and ignores the quality value, so the pixels come back exactly as set.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * getValues fills the nine entries of the 3x3 matrix, and MTRANS_X selects the horizontal
     * translation.
     */
    private fun translateX(matrix: Matrix) = FloatArray(9).also { matrix.getValues(it) }[Matrix.MTRANS_X]

    /** One finger down in the middle of [view], moved by [dx], and lifted. */
    private fun drag(view: View, dx: Float) {
        // The finger lands in the view's centre, and all three events share down time t.
        val x = view.width / 2f
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The move jumps straight to x + dx, with no steps in between, 10 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0))
    }
}
