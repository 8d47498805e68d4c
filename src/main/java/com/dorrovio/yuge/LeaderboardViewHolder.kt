/*
 * Holds the three TextViews of one leaderboard row, found once per holder so that binding a row
 * doesn't repeat findViewById.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LeaderboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rankView: TextView = itemView.findViewById(ViewIds.tvRank)
    val usernameView: TextView = itemView.findViewById(ViewIds.tvUsername)
    val scoreView: TextView = itemView.findViewById(ViewIds.tvScore)
}
