/*
 * Prepares process-wide state before any activity runs. It stores the Application instance for
 * static access, then configures the LeanCloud SDK in order: cache folders, then default
 * scheduler, then initialize with the id, key and server URL strings.
 */
package com.dorrovio.yuge

import android.app.Application
import cn.leancloud.cache.InMemorySetting
import cn.leancloud.core.AppConfiguration
import cn.leancloud.core.LeanCloud
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * The application: keeps its instance for SkinManager and SkinImageDeleteLambda, and sets up the
 * LeanCloud SDK once, with its caches in the app's own folders, the main thread as its default
 * scheduler and the server address from the settings in res/values/leancloud.xml.
 */
class MyApplication : Application() {

    companion object {
        /**
         * Set in onCreate. Reading it before Application.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Each base path ends in a slash, so the subfolder names join as plain text, giving paths
        // such as filesDir/leancloud/persist/.
        val files = File(filesDir, "leancloud").path + "/"
        val cache = File(cacheDir, "leancloud").path + "/"
        AppConfiguration.configCacheSettings(
            files + "persist/", files + "data/", files + "file/",
            cache + "query/", cache + "command/", cache + "stats/", InMemorySetting()
        )
        AppConfiguration.config(true) { AndroidSchedulers.mainThread() }
        LeanCloud.initialize(
            getString(R.string.leancloud_app_id),
            getString(R.string.leancloud_app_key),
            getString(R.string.leancloud_server_url)
        )
    }
}
