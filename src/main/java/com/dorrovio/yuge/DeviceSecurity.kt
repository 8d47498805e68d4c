/*
 * Decides whether the running device is acceptable by combining three independent checks: emulator
 * detection, root detection through RootBeer, and a search for installed packages listed in
 * SecurityUtils.CHEAT_TOOL_PACKAGES. Emulator detection runs in stages (Build fields, then marker
 * files, then a fixed android_id, then properties), and each later stage runs only while no
 * earlier stage has matched. Each positive check logs a warning, and the result is true only when
 * all three checks are negative.
 */
package com.dorrovio.yuge

import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.scottyab.rootbeer.RootBeer
import java.io.File

object DeviceSecurity {
    /**
     * Each of the 16 characters is drawn independently from 62 candidates (26 lowercase, 26
     * uppercase, 10 digits), so repeated characters are possible.
     */
    fun randomAlphanumeric(): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..16).map { chars.random() }.joinToString("")
    }

    fun isDeviceSafe(context: ContextWrapper): Boolean {
        // 检测模拟器
        var isEmulator = false
        // All entries are evaluated while the array is built, so every Build field is read even
        // when the first one already matches.
        val buildParams = arrayOf(
            Build.FINGERPRINT.startsWith("generic"),
            Build.FINGERPRINT.startsWith("unknown"),
            Build.MODEL.contains("google_sdk"),
            Build.MODEL.contains("Emulator"),
            Build.MODEL.contains("Android SDK built for x86"),
            Build.MANUFACTURER.contains("Genymotion"),
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")),
            "google_sdk" == Build.PRODUCT,
            Build.PRODUCT.contains("sdk_google"),
            Build.PRODUCT.contains("sdk"),
            Build.PRODUCT.contains("sdk_x86"),
            Build.PRODUCT.contains("vbox86p"),
            Build.PRODUCT.contains("emulator"),
            Build.PRODUCT.contains("simulator"),
            Build.HARDWARE.contains("goldfish"),
            Build.HARDWARE.contains("ranchu"),
            Build.HARDWARE.contains("vbox86"),
            Build.BOARD.lowercase().contains("nox"), // 夜神模拟器主板特征
            Build.BOOTLOADER.lowercase().contains("nox"), // 夜神模拟器Bootloader特征
            Build.HARDWARE.lowercase().contains("nox"), // 夜神模拟器硬件特征
            Build.PRODUCT.lowercase().contains("nox"),  // 夜神模拟器产品名特征
            Build.SERIAL.lowercase().contains("nox")// 夜神模拟器序列号特征
        )

        // A single true entry is enough, and it skips the file, android_id and property stages
        // entirely.
        if (buildParams.any { it }) {
            isEmulator = true 
        }
        else{
            // 2. 检查已知模拟器特征文件
            val emulatorFiles = arrayOf(
                "/system/bin/qemu-props",
                "/sys/qemu_trace",
                "/system/bin/qemud",
                "/system/etc/init.goldfish.sh",
                "/dev/socket/qemud",
                "/dev/qemu_pipe",
                "/system/lib/libnox.so", // 夜神模拟器专属库文件
                "/system/lib/libdroid4x.so",
                "/system/lib/libhoudini.so",
                "/system/lib/libldroid.so"
            )
            // Stops at the first path that exists; a missing path just yields false from exists().
            for (file in emulatorFiles) {
                if (File(file).exists()) {
                    isEmulator = true
                    break
                }
            }

            // 3. 检查模拟器常见的固定android_id
            if (!isEmulator && Settings.Secure.getString(context.contentResolver, "android_id") == "9774d56d682e549c") {
                // A null android_id compares unequal, so it leaves the flag false.
                isEmulator = true
            }

            // 4. 检查模拟器特征属性
            val noxProps = arrayOf(
                "init.svc.qemud",        // qemu服务
                "init.svc.qemu-props",   // qemu属性服务
                "qemu.hw.mainkeys",      // 模拟器虚拟按键参数
                "qemu.sf.fake_camera",   // 模拟器摄像头参数
                "qemu.sf.lcd_density",   // 模拟器屏幕密度
                "ro.kernel.android.qemud",
                "ro.kernel.qemu.gles",
                "ro.kernel.qemu"
            )

            if (!isEmulator) {
                // If reading a property throws, the loop ends early and isEmulator keeps whatever
                // value it had, which is false at this point.
                try {
                    for (prop in noxProps) {
                        val value = System.getProperty(prop)
                        // A null or empty value counts as absent; any non-empty value marks an
                        // emulator.
                        if (!value.isNullOrEmpty()) {
                            isEmulator = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    // 读取属性失败时停止检查
                }
            }
        }

        // The emulator result is only logged here; it affects the outcome solely through the final
        // return.
        if(isEmulator){
            Log.w("SecurityUtils", "Device is emulator")
        }
        // 2. 检测root权限
        val isRooted = RootBeer(context).isRooted
        if(isRooted){
            Log.w("SecurityUtils", "Device is rooted")
        }
        // 3. 检测作弊工具
        val pm = context.packageManager
        var hasCheatTool = false
        for (pkg in SecurityUtils.CHEAT_TOOL_PACKAGES) {
            try {
                // Throws NameNotFoundException when the package is not installed, so reaching the
                // next line means it is present.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
                hasCheatTool = true
                break
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
        }
        if(hasCheatTool){
            Log.w("SecurityUtils", "Cheat tool detected")
        }
        // For example, a rooted physical phone with no listed package gives false, true, false, so
        // the method returns false.
        return !isEmulator && !isRooted && !hasCheatTool
    }

}
