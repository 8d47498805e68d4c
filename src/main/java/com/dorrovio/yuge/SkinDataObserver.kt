/*
 * Applies an edit to a fetched skin object. It first writes the new name, description and price,
 * then either uploads a new image or saves the object directly. With an image, the bitmap is
 * encoded as PNG and saved as a new LCFile, and CallbackObserver gets the skin, its current image
 * file and the callback. Without an image, the object is saved and SaveCallbackObserver reports to
 * the callback. A fetch error reports failure with its message.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.util.Log

import support.SaveCallbackObserver

import cn.leancloud.LCFile
import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.ByteArrayOutputStream

class SkinDataObserver(
    private val skinName: String,
    private val skinDescription: String,
    private val price: Int,
    private val image: Bitmap?,
    private val callback: SkinEditResultCallback
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(skinData: Any) {
        // A result that is not an LCObject throws ClassCastException here rather than reaching the
        // callback.
        skinData as LCObject

        skinData.put("name", skinName)
        skinData.put("description", skinDescription)
        skinData.put("price", price)

        if (image != null) {
            // The existing image file is read before anything is uploaded and passed along with
            // the new file.
            val currentImage = skinData.getLCFile("image")
            val stream = ByteArrayOutputStream()
            // The quality value 100 has no effect for PNG, which is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val imageBytes = stream.toByteArray()
            // A millisecond timestamp in the name keeps successive uploads from sharing a file
            // name.
            val newImageFileName = "skin_${System.currentTimeMillis()}.png"
            val newImage = LCFile(newImageFileName, imageBytes)

            newImage.saveInBackground()
                .subscribe(CallbackObserver(skinData, currentImage, callback, 8))
        } else {
            skinData.saveInBackground()
                .subscribe(SaveCallbackObserver(6, callback))
        }
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Failed to retrieve skin for update", e)
        callback(false, "获取皮肤信息失败：${e.message}")
    }

    override fun onComplete() {}
}
