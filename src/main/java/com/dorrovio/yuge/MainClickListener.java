package com.dorrovio.yuge;

import android.view.View;

// 主页面按钮点击监听器，统一管理主页面各个按钮的点击事件
public final class MainClickListener implements View.OnClickListener {
   public final int actionIndex;

   public final MainActivity activity;

   public MainClickListener(MainActivity activity, int actionIndex) {
      this.actionIndex = actionIndex;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Indexes 0 to 4 pick a handler. Any other value, negative included, goes to
      // onSettingsClick, so a new action needs its own case.
      switch(actionIndex) {
         case 0:
            this.activity.onUserInfoClicked();
            break;
         case 1:
            this.activity.onLoginClicked();
            break;
         case 2:
            this.activity.onStartGameClick();
            break;
         case 3:
            this.activity.onLeaderboardClick();
            break;
         case 4:
            this.activity.onSkinStoreClick();
            break;
         default:
            this.activity.onSettingsClick();
      }
   }
}
