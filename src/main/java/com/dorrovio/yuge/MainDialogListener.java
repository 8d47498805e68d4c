/*
 * Sends a dialog button click to a MainActivity action chosen by actionIndex. Index 0 passes the
 * dialog and the clicked button index to the static user-menu handler, 1 opens login, and 2
 * finishes the activity.
 */
package com.dorrovio.yuge;

import android.content.DialogInterface;

// 主页面对话框点击监听器，统一管理主页面各个对话框的点击事件
public final class MainDialogListener implements DialogInterface.OnClickListener {
   public final int actionIndex;

   public final MainActivity activity;

   public MainDialogListener(MainActivity activity, int actionIndex) {
      this.actionIndex = actionIndex;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int w) {
      switch(actionIndex) {
         case 0:
            MainActivity.onUserMenuItemClick(this.activity, dialog, w);
            break;
         case 1:
            this.activity.navigateToLogin();
            break;
         case 2:
            this.activity.finish();
            break;
         // Any index outside 0 to 2, negative included, logs the user out, so a new action needs
         // its own case.
         default:
            this.activity.logoutUser();
      }
   }
}
