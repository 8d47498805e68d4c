package com.dorrovio.yuge

import android.graphics.Bitmap

/**
 * Can be passed wherever a (Bitmap?) -> Unit callback is expected; null means the built-in disc.
 */
class BitmapUpdater(private val gameView: GameView) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        gameView.skinBitmap = bitmap
        // Requests a redraw so the new skin is shown.
        gameView.invalidate()
    }
}
