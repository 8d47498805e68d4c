/*
 * Binds each skin in the activity's skinList into an item_skin row: tab 0 shows the price and a
 * buy or owned button, and any other tab shows a use or in-use button. Each action goes to a
 * SkinActionClickListener that gets the skin and a code from 0 to 3. The image load is handed to
 * SkinManager with a SkinImageCallback for the row.
 */
package com.dorrovio.yuge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCUser

class SkinStoreAdapter(private val activity: SkinStoreActivity) : RecyclerView.Adapter<SkinViewHolder>() {
    
    /**
     * Read live from the activity, so the adapter must be notified whenever the activity replaces
     * or changes skinList.
     */
    override fun getItemCount() = activity.skinList.size

    override fun onBindViewHolder(holder: SkinViewHolder, position: Int) {
        val skin = activity.skinList[position]
        
        holder.skinName.text = skin.name
        holder.skinDescription.text = skin.description
        
        val isStoreTab = activity.tabIndex == 0
        
        holder.skinPrice.apply {
            if (isStoreTab) {
                visibility = View.VISIBLE
                text = "${skin.price} 金币"
            } else {
                visibility = View.GONE
            }
        }
        
        holder.actionButton.apply {
            if (isStoreTab) {
                // Owned skins get a disabled button and no new listener; while disabled, the
                // button won't fire a listener left over from a recycled row.
                if (skin.isOwned) {
                    text = "已拥有"
                    isEnabled = false
                } else {
                    text = "购买"
                    isEnabled = true
                    setOnClickListener(SkinActionClickListener(activity, skin, 0))
                }
            } else {
                if (skin.isSelected) {
                    text = "使用中"
                    isEnabled = true
                    setOnClickListener(SkinActionClickListener(activity, skin, 1))
                } else {
                    text = "使用"
                    isEnabled = true
                    setOnClickListener(SkinActionClickListener(activity, skin, 2))
                }
            }
        }
        
        SkinManager.loadSkinBitmap(skin, SkinImageCallback(activity, holder))

        val currentUser = LCUser.getCurrentUser()
        // True only when a user is logged in and that user's isAdmin field exists and is true; no
        // user or no field gives false.
        val isAdmin = if (currentUser != null && currentUser.has("isAdmin")) {
            val admin = currentUser.getBoolean("isAdmin")
            currentUser.getUsername()
            admin
        } else false
        
        holder.adminMenuHint.apply {
            if (isAdmin) {
                visibility = View.VISIBLE
                setOnClickListener(SkinActionClickListener(activity, skin, 3))
                bringToFront()
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_skin, parent, false)
        return SkinViewHolder(view)
    }
}
