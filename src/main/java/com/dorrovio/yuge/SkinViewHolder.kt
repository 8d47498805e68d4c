/*
 * Caches the child views of one skin-store list row so the adapter can bind a Skin without
 * repeating lookups.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * All six lookups run once, when the holder is constructed for a freshly inflated row.
 */
class SkinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val skinImageView: ImageView = itemView.findViewById(ViewIds.ivSkin)
    @JvmField val skinName: TextView = itemView.findViewById(ViewIds.tvSkinName)
    @JvmField val skinDescription: TextView = itemView.findViewById(ViewIds.tvSkinDescription)
    @JvmField val skinPrice: TextView = itemView.findViewById(ViewIds.tvSkinPrice)
    @JvmField val actionButton: Button = itemView.findViewById(ViewIds.btnAction)
    @JvmField val adminMenuHint: ImageView = itemView.findViewById(ViewIds.ivAdminMenu)
}
