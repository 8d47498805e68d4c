/*
 * Screen that lists skins in a two-column grid with a store tab and an inventory tab, shows the
 * diamond balance, and lets admins upload new skins. onCreate binds the views and gives each of
 * the four click targets its own SkinStoreClickListener code from 0 to 3. It then refreshes the
 * balance and opens the store tab. Both tabs share skinList and skinAdapter. Each load hides the
 * grid, shows progressBar and hands the activity to a callback. An image picked in
 * onActivityResult may first pass through an editor, lands in previewBitmap, and uploadSkin sends
 * it as a PNG to LeanCloud.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCFile
import cn.leancloud.LCUser
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import kotlin.math.max

class SkinStoreActivity : AppCompatActivity() {
    /**
     * 皮肤列表的 RecyclerView（商店 / 库存共用）。
     */
    lateinit var recyclerView: RecyclerView

    /**
     * 加载时显示的进度条。
     */
    lateinit var progressBar: ProgressBar

    /**
     * 管理员上传皮肤的悬浮按钮；普通用户不可见。
     */
    private lateinit var fabUpload: FloatingActionButton

    /**
     * 顶部返回按钮。
     */
    private lateinit var btnBack: Button

    /**
     * 顶部显示当前钻石余额的 TextView。
     */
    lateinit var tvCoins: TextView

    /**
     * 当前标签页对应的标题（内容依赖于 tabIndex）。
     */
    private lateinit var tvTitle: TextView

    /**
     * 商店标签切换按钮。
     */
    private lateinit var btnStore: Button

    /**
     * 库存标签切换按钮。
     */
    private lateinit var btnInventory: Button

    /**
     * 当前标签索引：0=商店，1=库存。
     */
    var tabIndex = 0

    /**
     * 待上传的皮肤图片，用于在对话框中预览并上传。
     */
    @JvmField var previewBitmap: Bitmap? = null

    /**
     * 当前显示的上传对话框根视图，用于更新其中的预览图。
     */
    var dialogView: View? = null

    /**
     * Passed as the price when setPreviewBitmap re-runs uploadSkin because no dialog is
     * showing.
     */
    var uploadPrice = 0

    /**
     * These are the local diamond count and the time in ms it was fetched. refreshCoins shows
     * cachedCoins without fetching only while it is non-null and under 30 s old. coinsFetchTime
     * starts at 0, so the first refreshCoins always sees an expired cache.
     */
    var cachedCoins: Int? = null
    var coinsFetchTime = 0L

    /**
     * RecyclerView 的适配器实例，商店与库存共用。
     */
    val skinAdapter: SkinStoreAdapter = SkinStoreAdapter(this)

    /**
     * 当前标签页展示的皮肤数据列表。
     */
    val skinList: MutableList<Skin> = mutableListOf()

    /**
     * 上传对话框中填写的皮肤名称。
     */
    var uploadName: String = ""

    /**
     * 上传对话框中填写的皮肤描述。
     */
    var uploadDescription: String = ""


    /**
     * These are request codes matched in onActivityResult. 1001 marks a gallery pick and 1002
     * marks the adjusted image read back from the temp file.
     */
    companion object {
        internal const val REQUEST_IMAGE_PICK = 1001
        internal const val REQUEST_ADJUST_IMAGE = 1002
        const val DEFAULT_STATE = 0
    }

    // 日志 TAG
    private val TAG = "SkinStoreActivity"

    /**
     * 保存待上传的图片，并更新对话框中的预览 ImageView；宽高比超出 3:1 范围时改用 CENTER_INSIDE 显示。
     *
     * 若对话框视图不存在且已填写名称和描述，则直接用 [uploadName] 和 [uploadDescription] 重新上传。
     *
     * @param bitmap 待上传的图片。
     */
    fun setPreviewBitmap(bitmap: Bitmap) {
        // Exceptions here are logged and shown as a short toast, including any thrown by a re-run
        // of uploadSkin.
        try {
            val width = bitmap.width
            val height = bitmap.height

            // previewBitmap is stored before the dialog check because uploadSkin reads it with !!
            // and would throw if it were still null.
            previewBitmap = bitmap
            if (dialogView != null) {
                val ivPreview = dialogView!!.findViewById<ImageView>(R.id.ivSkinPreview)
                if (ivPreview != null) {
                    ivPreview.setImageBitmap(bitmap)
                    // For example, 1200x300 gives ratio 4.0, above 3.0, so CENTER_INSIDE is used,
                    // while 300x300 gives 1.0 and FIT_CENTER. Since minRatio is 0.33 rather than
                    // 1/3, 100x301 (about 0.332) still gets FIT_CENTER.
                    val ratio = width.toFloat() / height.toFloat()
                    val maxRatio = 3.0f
                    val minRatio = 0.33f

                    if (ratio > maxRatio || ratio < minRatio) {
                        ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    } else {
                        ivPreview.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                }
            } else {
                Log.e(TAG, "无法找到对话框视图更新预览图片")
                //如果dialogView为空，手动重新调用上传方法，再次上传皮肤
                if (uploadName.isNotEmpty() && uploadDescription.isNotEmpty()) {
                    // Without a dialog the preview cannot be shown, so the bitmap goes straight to
                    // uploadSkin with the stored price, name and description. If either text is
                    // empty, only the log line above happens.
                    uploadSkin(uploadPrice, uploadName, uploadDescription)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error handling bitmap", e)
            Toast.makeText(this, "处理图片失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 重写 [finish]，结束时取消转场动画。
     */
    override fun finish() {
        // Passing 0, 0 turns off the window animation. It must come right after super.finish so it
        // applies to the transition that call just started.
        super.finish()
        // 取消退出动画
        overridePendingTransition(0, 0)
    }

    /**
     * Same as finish: the call right after super.startActivity suppresses the enter animation for
     * that launch.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // 取消进入动画
        overridePendingTransition(0, 0)
    }

    /**
     * 清除缓存后重新加载商店中的皮肤列表。
     */
    fun loadStoreSkins() {
        // The grid stays hidden and the spinner visible until the callback for the loaded list
        // takes over. Nothing in this method reverses them.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        SkinManager.clearCache()
        SkinManager.loadSkins(this, SkinListLoadedLambda(this))
    }

    /**
     * 刷新顶部钻石显示。
     *
     * 若距上次拉取已满 30 秒、尚无缓存或 [force] 为 `true`，则重新获取钻石数（优先使用 [AppSession] 中 30 秒内的缓存，否则通过 [CloudObserver] 向 LeanCloud 拉取）；否则仅使用本地缓存刷新界面。
     *
     * @param force 为 `true` 时跳过本地缓存。
     */
    fun refreshCoins(force: Boolean = false) {
        // For example, if fetched at t=100 000 ms, at t=129 999 the age is 29 999 and the local
        // value is reused. At t=130 000 the age reaches 30 000 and a refetch starts.
        val isCacheExpired = System.currentTimeMillis() - coinsFetchTime >= 30 * 1000
        if (force || isCacheExpired || cachedCoins == null) {
            // SkinStoreUiLambda receives the count on all three paths: the session cache, the
            // LeanCloud fetch through CloudObserver, and 0 for a signed-out user.
            val onSuccess = SkinStoreUiLambda(this)

            val currentUser = LCUser.getCurrentUser()
            if (currentUser != null) {
                // Reuses the value AppSession recorded within the last 30 s, which avoids a
                // LeanCloud fetch.
                if (AppSession.cachedCoins != null && System.currentTimeMillis() - AppSession.coinsCachedAt < 30 * 1000) {
                    onSuccess.invoke(AppSession.cachedCoins!!)
                } else {
                    currentUser.fetchInBackground()
                        .subscribe(CloudObserver(2, onSuccess))
                }
            } else {
                // Without a signed-in user the balance is shown as 0 and no fetch is made.
                onSuccess.invoke(0)
            }
        } else {
            // This is reached only when cachedCoins is non-null, the call is not forced and the
            // value is under 30 s old, so this never prints null.
            tvCoins.text = cachedCoins.toString()
        }
    }

    /**
     * 加载库存标签页的皮肤列表：30 秒内有 [SkinManager.cachedOwnedSkins] 缓存时直接交给 [UserSkinListCallback]，否则重新加载皮肤并经 [OwnedSkinsFilter] 处理。
     */
    fun loadInventorySkins() {
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        SkinManager.clearCache()

        // 创建一个包装类来处理加载的皮肤列表
        val userSkinListCallback = UserSkinListCallback(this)

        // The cached owned list counts only while it is under 30 s old by
        // SkinManager.cacheTimestamp. For example, if cached at t=0, at t=29 000 ms it goes
        // straight to UserSkinListCallback. At t=30 000 the skins are reloaded and pass through
        // OwnedSkinsFilter before reaching the same callback.
        if (SkinManager.cachedOwnedSkins != null &&
            System.currentTimeMillis() - SkinManager.cacheTimestamp < 30 * 1000) {

            // 使用缓存的皮肤列表
            userSkinListCallback.invoke(SkinManager.cachedOwnedSkins!!)
        } else {

            SkinManager.loadSkins(this, OwnedSkinsFilter(userSkinListCallback))
        }
    }

    /**
     * 根据 [index] 切换标签并更新按钮视觉样式，随后加载对应列表：
     * - 0：商店，调用 [loadStoreSkins]
     * - 1：库存，调用 [loadInventorySkins]
     *
     * 选中的按钮以黑色加粗显示，另一个按钮恢复灰色常规样式。
     */
    fun selectTab(index: Int) {
        // tabIndex is set before the load starts, so it already reflects the new tab while the
        // list loads. An index other than 0 or 1 only updates tabIndex, with no styling or
        // loading.
        tabIndex = index

        when (index) {
            0 -> {
                tvTitle.text = "皮肤商店"
                btnStore.setTextColor(resources.getColor(android.R.color.black))
                btnStore.textSize = 16f
                btnStore.setTypeface(null, Typeface.BOLD)
                btnInventory.setTextColor(resources.getColor(android.R.color.darker_gray))
                btnInventory.textSize = 14f
                btnInventory.setTypeface(null, Typeface.NORMAL)
                loadStoreSkins()
            }
            1 -> {
                tvTitle.text = "我的背包"
                btnInventory.setTextColor(resources.getColor(android.R.color.black))
                btnInventory.textSize = 16f
                btnInventory.setTypeface(null, Typeface.BOLD)
                btnStore.setTextColor(resources.getColor(android.R.color.darker_gray))
                btnStore.textSize = 14f
                btnStore.setTypeface(null, Typeface.NORMAL)
                loadInventorySkins()
            }
        }
    }



    /**
     * Uploads previewBitmap as a PNG for admins only. previewBitmap must be set before the call,
     * since !! throws otherwise. A non-admin gets the failure through SkinUploadResultCallback and
     * nothing is sent. The file save runs on the io scheduler, and UploadObserver is notified on
     * the main thread with the name, description, price, callback and a fixed 1.
     */
    fun uploadSkin(price: Int, name: String, description: String) {
        progressBar.visibility = View.VISIBLE

        val bitmap = previewBitmap!!

        // Reports the upload result: on success it reloads the store list, on failure it shows
        // the message.
        val uploadCallback = SkinUploadResultCallback(this)

        // 首先检查用户是否为管理员，只有管理员可上传皮肤
        val currentUser = LCUser.getCurrentUser()
        val isAdmin: Boolean
        val username: String
        // isAdmin is true only when a user is signed in, has the isAdmin field, and that field is
        // true. A missing field counts as not admin.
        if (currentUser != null && currentUser.has("isAdmin")) {
            isAdmin = currentUser.getBoolean("isAdmin")
            username = currentUser.username
        } else {
            isAdmin = false
            username = ""
        }

        if (!isAdmin) {
            // This call hides the progress bar that was shown above.
            uploadCallback.invoke(false, "只有管理员可以上传皮肤")
            return
        }

        // 将 Bitmap 转换为 byte 数组
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument 100 does not change the output. The whole
        // encoded image is held in memory as a byte array.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream)
        val bitmapBytes = stream.toByteArray()

        // 创建文件名（使用时间戳保证唯一性）
        val fileName = "skin_${System.currentTimeMillis()}.png"
        val file = LCFile(fileName, bitmapBytes)

        // 保存文件到 LeanCloud
        file.saveInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UploadObserver(
                name,
                description,
                price,
                uploadCallback,
                1
            ))
    }

    /**
     * 初始化界面并加载数据。
     *
     * 流程：
     * 1. 绑定布局与控件。
     * 2. 配置 RecyclerView 使用两列网格，并注入适配器。
     * 3. 绑定全部点击事件（页面切换、返回、上传等）。
     * 4. 设置管理员专属按钮的显隐。
     * 5. 刷新钻石余额。
     * 6. 默认显示商店标签页。
     *
     * @param savedInstanceState 宿主 Activity 重建时的状态包。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_skin_store)

        recyclerView = findViewById(R.id.recyclerViewSkins)
        progressBar = findViewById(R.id.progressBar)
        fabUpload = findViewById(R.id.fabUpload)
        btnBack = findViewById(R.id.btnBack)
        tvCoins = findViewById(R.id.tvCoins)
        tvTitle = findViewById(R.id.tvTitle)
        btnStore = findViewById(R.id.btnStore)
        btnInventory = findViewById(R.id.btnInventory)

        // The grid has two columns, and the one adapter is attached here and kept for both tabs.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = skinAdapter

        // Each control gets its own code for SkinStoreClickListener: 0 for back, 1 for the store
        // tab, 2 for the inventory tab and 3 for the upload button.
        btnBack.setOnClickListener(SkinStoreClickListener(this, 0))
        btnStore.setOnClickListener(SkinStoreClickListener(this, 1))
        btnInventory.setOnClickListener(SkinStoreClickListener(this, 2))
        fabUpload.setOnClickListener(SkinStoreClickListener(this, 3))

        // 设置管理员按钮可见性
        val currentUser = LCUser.getCurrentUser()
        val isAdmin: Boolean
        val username: String
        // This is the same admin test as in uploadSkin. The button's visibility only affects
        // display, and uploadSkin checks again before sending anything.
        if (currentUser != null && currentUser.has("isAdmin")) {
            isAdmin = currentUser.getBoolean("isAdmin")
            username = currentUser.username
        } else {
            isAdmin = false
            username = ""
        }

        fabUpload.visibility = if (isAdmin) View.VISIBLE else View.GONE

        // refreshCoins(false) still fetches here because coinsFetchTime is 0 and the local value
        // counts as expired. selectTab(0) then styles the store tab and starts the store load.
        refreshCoins(false)
        selectTab(0)
    }

    /**
     * 处理从系统相册、调整页返回后的结果，按请求码区分：
     *
     * - [REQUEST_IMAGE_PICK]：将选中的 URI 解码为 [Bitmap]；宽高之差超过较长边的 2% 时交给 [AppSession.openImageEditor] 调整，否则用于预览。解码失败时弹出“加载图片失败”的提示。
     * - [REQUEST_ADJUST_IMAGE]：从缓存目录读取临时图片文件（如存在），调用 [setPreviewBitmap] 更新预览图。
     *
     * @param requestCode 发起请求时的唯一标识。
     * @param resultCode  操作结果状态码（[RESULT_OK] 表示成功）。
     * @param data       携带图片 URI 的 Intent，可为 null。
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_PICK -> {
                    val uri = data?.data
                    if (uri != null) {
                        val onImageReady = object : (Bitmap) -> Unit {
                            override fun invoke(finalBitmap: Bitmap) {
                                setPreviewBitmap(finalBitmap)
                            }
                        }
                        try {
                            // getBitmap decodes the full image on the main thread. A null result
                            // hits !! and falls into the catch, which shows the error dialog.
                            val selectedBitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)!!
                            val imageWidth = selectedBitmap.width
                            val imageHeight = selectedBitmap.height

                            if (imageWidth != imageHeight) {
                                // The tolerance is 2% of the longer side with integer division.
                                // For 1000x980 it is 20, and the difference of 20 is not above it,
                                // so the image is used as is. For 1000x979 the difference is 21,
                                // so the image goes to the editor.
                                val sizeTolerance = max(imageWidth, imageHeight) * 2 / 100
                                if (abs(imageWidth - imageHeight) > sizeTolerance) {
                                    // The return skips onImageReady, so the unadjusted image is
                                    // not set as the preview.
                                    AppSession.openImageEditor(this@SkinStoreActivity, selectedBitmap)
                                    return
                                }
                            }
                            onImageReady.invoke(selectedBitmap)
                        } catch (e: Exception) {
                            Log.e("ImageUtils", "Error handling selected image", e)
                            AlertDialog.Builder(this)
                                .setTitle("错误")
                                .setMessage("加载图片失败，请重试")
                                .setPositiveButton("确定", null)
                                .show()
                        }
                    }
                }
                REQUEST_ADJUST_IMAGE -> {
                    // 从缓存目录的临时文件中获取 Bitmap
                    var tempBitmap: Bitmap? = null
                    try {
                        // temp_image.png in cacheDir is where the adjusted image is read from. If
                        // the file is missing or fails to decode, the preview stays unchanged and
                        // the user sees nothing.
                        val file = File(cacheDir, "temp_image.png")
                        if (file.exists()) {
                            tempBitmap = BitmapFactory.decodeFile(file.absolutePath)
                        }
                    } catch (e: Exception) {
                        Log.e("ImageUtils", "Error loading bitmap from temp file", e)
                    }
                    if (tempBitmap != null) {
                        setPreviewBitmap(tempBitmap)
                    }
                }
            }
        }
    }

}
