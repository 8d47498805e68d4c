/*
 * Keeps a fixed array of package names in a companion object, grouped under Chinese headings as
 * memory editors, superuser managers, patch tools, alternative stores and other tools, next to a
 * private log tag. Nothing here searches the array; it only supplies the names to whoever reads
 * it.
 */
package com.dorrovio.yuge

/**
 * The class has no instance members, so all access goes through the companion, as
 * SecurityUtils.CHEAT_TOOL_PACKAGES, without creating an instance.
 */
class SecurityUtils {
    /**
     * TAG is a private compile-time constant, while CHEAT_TOOL_PACKAGES is a public val holding an
     * Array. The reference cannot be reassigned, but any caller can overwrite its elements, and
     * that change is what later readers see.
     */
    companion object {
        /**
         * Entries are full package names grouped under the inline headings. Some names appear more
         * than once. An exact-match membership test gives the same result with or without the
         * repeats, so removing one copy changes nothing. DeviceSecurity.isDeviceSafe reads it.
         */
        private const val TAG = "SecurityUtils"
        // 作弊工具包名列表
        val CHEAT_TOOL_PACKAGES = arrayOf(
            // 内存编辑器
            "com.cih.game_cih",
            "com.cih.gamecih2",
            "com.zhangkun.cheatengine",
            "com.gameGuardian.gameGuardian",
            "com.gamekiller.gameKiller",
            "com.xmodgame",
            "com.zhenxi.cheatengine",
            "org.sbtools.gamehack",
            "com.leo.appmaster",
            
            // 超级用户权限管理
            "com.kingroot.kinguser",
            "com.shuame.rootgenius",
            "com.noshufou.android.su",
            "eu.chainfire.supersu",
            
            // 补丁工具
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
            "com.forpda.lp",
            "com.android.vendinc",
            
            // 应用商店
            "com.blackmartalpha",
            "org.blackmart.market",
            "com.allinone.free",
            "com.android.vending.billing.InAppBillingService.COIN",
            "com.android.vending.billing.InAppBillingService.LUCK",
            
            // 其他作弊工具
            "com.cheatdroid.droidcheat",
            "com.baseappfull.fwd",
            "com.zmapp",
            "com.dv.marketmod.installer",
            "org.creeplays.hack",
            "com.android.vendinc",
            "com.zune.gamekiller",
            "com.aag.killer",
            "com.killerapp.gamekiller",
            "cn.lm.sq",
            "net.schwarzis.game_cih",
            "org.creeplays.hack",
            "com.baseappfull.fwd",
            "com.jrummy.root.browserfree",
            "com.ramdroid.appquarantine",
            "com.camel.corp.universalandroot",
            "com.mgyun.shua.su",
            "com.topjohnwu.magisk",
            "io.github.huskydg.magisk",
            "com.huawei.hwid",
            "com.mgyun.shua.su",
            "cn.heibai.zhuanxian",
            "com.speedsoftware.rootexplorer",
            "com.joeykrim.rootcheck",
            "com.zachspong.temprootremovejb",
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license"
        )

    }
}
