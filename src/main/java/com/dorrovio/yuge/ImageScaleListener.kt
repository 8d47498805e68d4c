package com.dorrovio.yuge

import android.view.ScaleGestureDetector

class ImageScaleListener(
    private val activity: ImageEditorActivity
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    /**
     * Scaling is about the gesture focus, so the point under the fingers stays put. Returning true
     * makes the next scaleFactor relative to this event.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        activity.imageMatrix.postScale(
            scaleFactor,
            scaleFactor,
            detector.focusX,
            detector.focusY
        )
        activity.imageView.imageMatrix = activity.imageMatrix
        return true
    }
}
