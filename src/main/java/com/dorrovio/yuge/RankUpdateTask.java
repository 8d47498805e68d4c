package com.dorrovio.yuge;

import android.view.View;
import android.widget.TextView;

// 排名更新任务，用于更新用户排名显示
public final class RankUpdateTask implements Runnable {
   public final int newPoints;
   public final View dialogView;
   public final RankView rankView;
   public final boolean showAnimation;
   public final int newRankLevel;
   public final int oldPoints;

   public RankUpdateTask(boolean showAnimation, RankView rankView, int newRankLevel, int oldPoints, int newPoints, View view) {
      this.showAnimation = showAnimation;
      this.rankView = rankView;
      this.newRankLevel = newRankLevel;
      this.oldPoints = oldPoints;
      this.newPoints = newPoints;
      this.dialogView = view;
   }

   @Override
   public final void run() {
      // Without animation the points as they were and their level are shown; newPoints is ignored.
      if (this.showAnimation) {
         this.rankView.setRankInfoWithAnimation(this.newRankLevel, this.oldPoints, this.newPoints);
      } else {
         this.rankView.setRankInfo(RankManager.INSTANCE.getLevelForPoints(this.oldPoints), this.oldPoints);
      }
      // This runs in both branches. findViewById returns null when dialogView has no such child,
      // hence the check.
      TextView rankPoints = this.dialogView.findViewById(ViewIds.tvRankPoints);
      if (rankPoints != null) {
         rankPoints.setVisibility(View.GONE);
      }
   }
}
