/*
 * A single shared callback that takes a success flag and an error message and does nothing with
 * them.
 */
package com.dorrovio.yuge

import kotlin.Unit

/**
 * 空操作回调
 */
object NoOpCallback : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, error: String?) {
        // 空实现
    }
}
