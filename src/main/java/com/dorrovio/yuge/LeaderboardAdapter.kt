/*
 * Binds leaderboard entries into recycled rows. Each row shows its position, username, score and a
 * rank badge. When activity.boardType is BOARD_TYPE_SCORE, the badge level comes from
 * activity.rankLevelsByUsername; otherwise RankManager maps the score to a level. The top three
 * positions get colored bold rank text, and the signed-in user's row gets a light blue background.
 */
package com.dorrovio.yuge

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCUser

class LeaderboardAdapter(
    private val activity: LeaderboardActivity,
    private val entries: List<LeaderboardEntry>
) : RecyclerView.Adapter<LeaderboardViewHolder>() {

    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_leaderboard, parent, false)
        return LeaderboardViewHolder(view)
    }

    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        val entry = entries[position]

        // For example, a score of 120 is shown as "120分".
        val scoreText = entry.score.toString() + "分"

        // 获取段位信息，根据排行榜类型
        val iconRes = when (val level = if (activity.boardType == LeaderboardActivity.BOARD_TYPE_SCORE)
            // 关卡排行榜，使用用户关卡等级
            activity.rankLevelsByUsername[entry.username] ?: 0
        else
            // 积分排行榜，使用分数匹配段位
            RankManager.getLevelForPoints(entry.score)) {
            // Level 0, or any level outside 1 to 5, shows bronze. On the level board, a user
            // missing from activity.rankLevelsByUsername counts as 0.
            1 -> DrawableIds.ic_rank_silver
            2 -> DrawableIds.ic_rank_gold
            3 -> DrawableIds.ic_rank_platinum
            4 -> DrawableIds.ic_rank_diamond
            5 -> DrawableIds.ic_rank_king
            else -> DrawableIds.ic_rank_bronze
        }

        val rankIcon = ContextCompat.getDrawable(activity, iconRes)
        holder.rankView.background = rankIcon
        // position is 0-based, so the first row shows "1".
        holder.rankView.text =  position.plus(1).let { (it).toString() }
        holder.usernameView.text = entry.username
        holder.scoreView.text = scoreText

        // 根据不同排名设置特殊样式
        holder.usernameView.setTypeface(null, Typeface.NORMAL)
        // Each branch sets both text color and typeface, because a recycled holder keeps the
        // previous row's style. usernameView is reset to normal just above for the same reason,
        // and only position 0 makes it bold.
        when (position) {
            0 -> {
                // 第一名 - 金色
                holder.rankView.setTextColor(Color.parseColor("#FFD700")) // 金色
                holder.rankView.setTypeface(null, Typeface.BOLD)
                holder.usernameView.setTypeface(null, Typeface.BOLD)
            }

            1 -> {
                // 第二名 - 银色
                holder.rankView.setTextColor(Color.parseColor("#C0C0C0")) // 银色
                holder.rankView.setTypeface(null, Typeface.BOLD)
            }

            2 -> {
                // 第三名 - 铜色
                holder.rankView.setTextColor(Color.parseColor("#CD7F32")) // 铜色
                holder.rankView.setTypeface(null, Typeface.BOLD)
            }

            else -> {
                // Positions from 3 on get plain white text, which undoes gold, silver or bronze
                // left over from a recycled top-three row.
                holder.rankView.setTextColor(Color.WHITE)
                holder.rankView.setTypeface(null, Typeface.NORMAL)
            }
        }

        // 高亮当前用户
        val currentUser = LCUser.getCurrentUser()
        val currentUsername = currentUser?.username
        // When nobody is signed in, currentUsername is null, so any row with a non-null username
        // stays unhighlighted.
        if (entry.username == currentUsername) {
            holder.itemView.setBackgroundColor(Color.parseColor("#E6F3FF"))
        } else {
            // The transparent background must be set explicitly, or a recycled row that was
            // highlighted would keep its tint.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun getItemCount(): Int = entries.size
}
