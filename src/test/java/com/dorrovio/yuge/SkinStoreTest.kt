package com.dorrovio.yuge

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The skin store (jobs 13 and 14): list, buy, inventory, use, and the admin's upload, edit and delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GalleryMedia::class])
class SkinStoreTest {
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
        SkinManager.defaultSkinId = null
        File(TestSupport.context.cacheDir, "skin_cache").deleteRecursively()
    }

    @Test
    fun storeListsSkinsNewestFirstAndBuysOneWithCoins() {
        TestSupport.logIn(server, coins = 100)
        val owned = skin("火焰", 50)
        skin("冰霜", 30)
        server.insert("UserSkin", mapOf("token" to "token_player1", "ownedSkinIds" to listOf(owned)))
        val store = open()

        assertEquals("100", store.tvCoins.text.toString())
        assertEquals(listOf("冰霜", "火焰"), rows(store).map { it.skinName.text.toString() })
        assertEquals("30 金币", row(store, "冰霜").skinPrice.text.toString())
        assertEquals("已拥有", row(store, "火焰").actionButton.text.toString())
        assertFalse(row(store, "火焰").actionButton.isEnabled)

        row(store, "冰霜").actionButton.performClick()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        positive()
        settle { ShadowToast.getTextOfLatestToast() == "购买成功" }
        settle(store)

        assertEquals(70, user("player1")["coins"].int())
        assertEquals(2, (server.all("UserSkin").single()["ownedSkinIds"] as List<*>).size)
        assertEquals("70", store.tvCoins.text.toString())
        assertEquals("已拥有", row(store, "冰霜").actionButton.text.toString())
    }

    @Test
    fun inventoryUsesASkinAndTheGameDiscShowsIt() {
        TestSupport.logIn(server)
        val default = skin("七彩", 0, isDefault = true)
        val blue = skin("深蓝", 20, image = imageFile(png(8, 8, Color.BLUE)))
        skin("未拥有", 20)
        server.insert("UserSkin", mapOf("token" to "token_player1", "ownedSkinIds" to listOf(blue)))
        val store = open()
        store.findViewById<View>(R.id.btnInventory).performClick()
        settle(store)
        assertEquals(listOf("深蓝", "七彩"), rows(store).map { it.skinName.text.toString() })
        assertEquals("使用中", row(store, "七彩").actionButton.text.toString())

        row(store, "深蓝").actionButton.performClick()
        settle { ShadowToast.getTextOfLatestToast() == "皮肤已应用" }
        settle(store)
        assertEquals(blue, server.all("UserSkin").single()["selectedSkinId"])
        assertEquals("使用中", row(store, "深蓝").actionButton.text.toString())
        assertEquals(blue, SkinManager.currentSkin?.objectId)

        // The game's disc loads the chosen skin's image from its url, and keeps a copy.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        settle { game.gameView.skinBitmap != null }
        assertEquals(Color.BLUE, game.gameView.skinBitmap!!.getPixel(4, 4))
        assertTrue(File(TestSupport.context.cacheDir, "skin_cache/$blue.png").exists())
        game.finish()

        // "使用中" goes back to the default skin.
        row(store, "深蓝").actionButton.performClick()
        settle { store.progressBar.visibility == View.GONE && row(store, "七彩").actionButton.text == "使用中" }
        assertNull(server.all("UserSkin").single()["selectedSkinId"])
        assertEquals(listOf(blue), server.all("UserSkin").single()["ownedSkinIds"])
        assertEquals(default, SkinManager.currentSkin?.objectId)
    }

    @Test
    fun adminUploadsASkinWithAPickedImage() {
        TestSupport.logIn(server, isAdmin = true)
        val store = open()
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.fabUpload).visibility)

        val dialog = openUploadDialog(store)
        fill(dialog, "星空", "闪烁", "80")
        pick(store, dialog, png(40, 40, Color.GREEN))
        assertNotNull((dialog.findViewById<ImageView>(R.id.ivSkinPreview)!!).drawable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "皮肤上传成功" }
        settle(store)

        val row = server.all("Skin").single()
        assertEquals("星空", row["name"])
        assertEquals("闪烁", row["description"])
        assertEquals(80, row["price"].int())
        assertEquals(false, row["isDefault"])
        val url = (row["image"] as Map<*, *>)["url"] as String
        assertEquals(40, android.graphics.BitmapFactory.decodeStream(URL(url).openStream()).width)
        assertEquals(listOf("星空"), rows(store).map { it.skinName.text.toString() })
        settle { File(TestSupport.context.cacheDir, "skin_cache/${row["objectId"]}.png").exists() }

        // A second upload starts without the first one's image.
        val second = openUploadDialog(store)
        fill(second, "无图", "", "10")
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { ShadowToast.getTextOfLatestToast() != "皮肤上传成功" }
        assertEquals("请选择皮肤图片", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.all("Skin").size)
    }

    @Test
    fun adminEditsASkinThatHadNoImageThenChangesTheImage() {
        TestSupport.logIn(server, isAdmin = true)
        val id = skin("旧名", 10)
        val store = open()

        adminMenu(store, "旧名", 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("旧名", dialog.findViewById<EditText>(R.id.etSkinName)!!.text.toString())
        fill(dialog, "新名", "新描述", "25")
        pick(store, dialog, png(30, 30, Color.RED))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "皮肤更新成功" }
        settle(store)

        val row = server.all("Skin").single()
        assertEquals(id, row["objectId"])
        assertEquals("新名", row["name"])
        assertEquals("新描述", row["description"])
        assertEquals(25, row["price"].int())
        assertEquals(1, server.all("_File").size)
        assertEquals("25 金币", row(store, "新名").skinPrice.text.toString())

        // A second image replaces the first on the server and in the row, not the copy kept on the device.
        settle { File(TestSupport.context.cacheDir, "skin_cache/$id.png").exists() }
        adminMenu(store, "新名", 0)
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        pick(store, again, png(20, 20, Color.BLUE))
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { (row(store, "新名").skinImageView.drawable as? BitmapDrawable)?.bitmap?.width == 20 }
        assertEquals(Color.BLUE, (row(store, "新名").skinImageView.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
        assertEquals(1, server.all("_File").size)
    }

    @Test
    fun adminDeletesASkinEverywhere() {
        TestSupport.logIn(server, isAdmin = true)
        val default = skin("七彩", 0, isDefault = true)
        val doomed = skin("将删", 10, image = imageFile(png(8, 8, Color.RED)))
        server.insert("UserSkin", mapOf("token" to "token_player1", "ownedSkinIds" to listOf(doomed), "selectedSkinId" to doomed))
        server.insert("UserSkin", mapOf("token" to "token_other", "ownedSkinIds" to listOf(doomed, "kept")))
        val store = open()
        settle { File(TestSupport.context.cacheDir, "skin_cache/$doomed.png").exists() }

        adminMenu(store, "将删", 1)
        positive()
        settle { ShadowToast.getTextOfLatestToast() == "皮肤删除成功" }
        settle(store)

        assertEquals(listOf(default), server.all("Skin").map { it["objectId"] })
        assertTrue(server.all("_File").isEmpty())
        val records = server.all("UserSkin").associateBy { it["token"] }
        assertEquals(emptyList<String>(), records["token_player1"]!!["ownedSkinIds"])
        assertEquals(default, records["token_player1"]!!["selectedSkinId"])
        assertEquals(listOf("kept"), records["token_other"]!!["ownedSkinIds"])
        assertFalse(File(TestSupport.context.cacheDir, "skin_cache/$doomed.png").exists())
        assertEquals(listOf("七彩"), rows(store).map { it.skinName.text.toString() })
    }

    @Test
    fun tooFewCoinsIsRefused() {
        TestSupport.logIn(server, coins = 5)
        skin("昂贵", 10)
        val store = open()
        row(store, "昂贵").actionButton.performClick()
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("金币不足，无法购买", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(5, user("player1")["coins"].int())
        assertTrue(server.all("UserSkin").isEmpty())
    }

    @Test
    fun aSkinOwnedMeanwhileIsNotBoughtTwiceAndTheCoinsComeBack() {
        TestSupport.logIn(server, coins = 100)
        val id = skin("重复", 40)
        val store = open()
        // Bought on another device after the list was loaded.
        server.insert("UserSkin", mapOf("token" to "token_player1", "ownedSkinIds" to listOf(id)))

        row(store, "重复").actionButton.performClick()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        positive()
        settle { ShadowToast.getTextOfLatestToast() == "已经拥有该皮肤" }
        settle { user("player1")["coins"].int() == 100 }

        assertEquals(100, user("player1")["coins"].int())
        assertEquals(listOf(id), server.all("UserSkin").single()["ownedSkinIds"])
    }

    @Test
    fun nonAdminSeesNoAdminControlsAndIsRefused() {
        TestSupport.logIn(server)
        skin("普通", 10)
        val store = open()
        assertEquals(View.GONE, store.findViewById<View>(R.id.fabUpload).visibility)
        assertEquals(View.GONE, row(store, "普通").adminMenuHint.visibility)

        PurchaseListener(store, store.skinList.single(), 1).onClick(null, DialogInterface.BUTTON_POSITIVE)
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("只有管理员可以删除皮肤", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.all("Skin").size)
    }

    @Test
    fun defaultSkinCannotBeDeleted() {
        TestSupport.logIn(server, isAdmin = true)
        skin("七彩", 0, isDefault = true)
        val store = open()
        adminMenu(store, "七彩", 1)
        positive()
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("不能删除默认皮肤", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.all("Skin").size)
    }

    // ---- helpers ----

    private fun skin(name: String, price: Int, isDefault: Boolean = false, image: Map<String, Any>? = null): String {
        val fields = mutableMapOf<String, Any>("name" to name, "description" to "$name 描述", "price" to price, "isDefault" to isDefault)
        if (image != null) fields["image"] = image
        return server.insert("Skin", fields)["objectId"] as String
    }

    /** A file row on the stand-in with its bytes, as an upload leaves it; returns the pointer a Skin stores. */
    private fun imageFile(bytes: ByteArray): Map<String, Any> {
        val key = "img${System.nanoTime()}.png"
        val url = "http://127.0.0.1:${server.port()}/files/$key"
        val file = server.insert("_File", mapOf("name" to key, "key" to key, "url" to url, "mime_type" to "image/png"))
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(bytes) }
            assertEquals(200, responseCode)
        }
        return mapOf("__type" to "Pointer", "className" to "_File", "objectId" to file["objectId"]!!)
    }

    private fun user(name: String) = server.all("_User").first { it["username"] == name }

    private fun Any?.int() = (this as Number).toInt()

    private fun open(): SkinStoreActivity {
        val intent = Intent(TestSupport.context, SkinStoreActivity::class.java)
        return Robolectric.buildActivity(SkinStoreActivity::class.java, intent).setup().get().also { settle(it) }
    }

    /** Runs the main looper and its clock until the list is shown again. */
    private fun settle(store: SkinStoreActivity) =
        settle { store.progressBar.visibility == View.GONE && store.recyclerView.visibility == View.VISIBLE }

    private fun settle(done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(8).toNanos()
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done() || System.nanoTime() > end) return
            Thread.sleep(20)
        }
    }

    private fun rows(store: SkinStoreActivity): List<SkinViewHolder> {
        val list = store.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return (0 until store.skinAdapter.itemCount).map { list.findViewHolderForAdapterPosition(it) as SkinViewHolder }
    }

    private fun row(store: SkinStoreActivity, name: String) = rows(store).first { it.skinName.text == name }

    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun adminMenu(store: SkinStoreActivity, name: String, item: Int) {
        row(store, name).adminMenuHint.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    private fun openUploadDialog(store: SkinStoreActivity): AlertDialog {
        store.findViewById<View>(R.id.fabUpload).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun fill(dialog: AlertDialog, name: String, description: String, price: String) {
        dialog.findViewById<EditText>(R.id.etSkinName)!!.setText(name)
        dialog.findViewById<EditText>(R.id.etSkinDescription)!!.setText(description)
        dialog.findViewById<EditText>(R.id.etSkinPrice)!!.setText(price)
    }

    /** Taps the dialog's image button and answers the gallery with [bytes]. */
    private fun pick(store: SkinStoreActivity, dialog: AlertDialog, bytes: ByteArray) {
        dialog.findViewById<View>(R.id.btnPickImage)!!.performClick()
        val request = shadowOf(store).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        val uri = Uri.parse("content://media/external/images/media/${System.nanoTime()}")
        shadowOf(store.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        shadowOf(store).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle { store.previewBitmap != null }
    }

    private fun png(width: Int, height: Int, color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
