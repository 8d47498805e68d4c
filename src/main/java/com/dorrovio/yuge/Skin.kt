/*
 * Holds one skin's catalogue data in read-only properties, plus mutable ownership and selection
 * flags and an optional loaded bitmap, and prints every property in toString.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap

/**
 * isOwned, isSelected and bitmap are constructor properties, so changing them changes equals and
 * hashCode.
 */
data class Skin(
    val objectId: String,
    val name: String,
    val description: String,
    val imageUrl: String,
    val price: Int,
    val isDefault: Boolean,
    var isOwned: Boolean = false,
    var isSelected: Boolean = false,
    var bitmap: Bitmap? = null,
) {
    // 输出格式使用 Skin 作为名称
    override fun toString(): String =
        "Skin(objectId=$objectId, name=$name, description=$description, imageUrl=$imageUrl, price=$price, isDefault=$isDefault, isOwned=$isOwned, isSelected=$isSelected, bitmap=$bitmap)"
}
