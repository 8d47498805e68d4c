package com.dorrovio.yuge;

import android.content.DialogInterface;

public final class GameDialogListener implements DialogInterface.OnClickListener {
   public final int dialogType;

   public GameDialogListener(int dialogType) {
      this.dialogType = dialogType;
   }

   @Override
   public final void onClick(DialogInterface dialog, int w) {
      // Type 0 does nothing on click; every other value goes to ignoreDialogClick.
      switch(this.dialogType) {
         case 0:
            break;
         default:
            MainActivity.ignoreDialogClick(dialog, w);
      }
   }
}
