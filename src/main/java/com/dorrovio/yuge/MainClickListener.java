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
      // handleSettingsClick, so a new action needs its own case.
      switch(actionIndex) {
         case 0:
            MainActivity.onUserMenuClick(this.activity, view);
            break;
         case 1:
            MainActivity.openLoginScreen(this.activity, view);
            break;
         case 2:
            MainActivity.onStartGameClick(this.activity, view);
            break;
         case 3:
            MainActivity.onLeaderboardClick(this.activity, view);
            break;
         case 4:
            MainActivity.onSkinStoreClick(this.activity, view);
            break;
         default:
            MainActivity.handleSettingsClick(this.activity, view);
      }
   }
}
