package com.dorrovio.yuge;

import android.view.View;
import android.widget.TextView;

// 排名更新任务，用于更新用户排名显示
public final class RankUpdateTask implements Runnable {
   public final int animBonus;
   public final View parentView;
   public final RankView rankView;
   public final boolean showAnimation;
   public final int animRank;
   public final int animPoints;

   public RankUpdateTask(boolean showAnimation, RankView rankView, int animRank, int animPoints, int animBonus, View view) {
      this.showAnimation = showAnimation;
      this.rankView = rankView;
      this.animRank = animRank;
      this.animPoints = animPoints;
      this.animBonus = animBonus;
      this.parentView = view;
   }

   @Override
   public final void run() {
      boolean showAnimation = this.showAnimation;
      RankView rankView = this.rankView;
      // Without animation the points as they were and their level are shown; the bonus is ignored.
      if (showAnimation) {
         rankView.setRankInfoWithAnimation(this.animRank, this.animPoints, this.animBonus);
      } else {
         rankView.setRankInfo(RankManager.INSTANCE.getLevelForPoints(this.animPoints), this.animPoints);
      }
      // This runs in both branches. findViewById returns null when parentView has no such child,
      // hence the check. 8 is View.GONE.
      TextView rankPoints = (TextView) this.parentView.findViewById(ViewIds.tvRankPoints);
      if (rankPoints != null) {
         rankPoints.setVisibility(8);
      }
   }
}
