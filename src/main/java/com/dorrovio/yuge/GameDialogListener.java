/*
 * Dialog button listener that stores a type code at construction and does nothing with the click.
 */
package com.dorrovio.yuge;

import android.content.DialogInterface;

public final class GameDialogListener implements DialogInterface.OnClickListener {
   /**
    * Set only in the constructor and read only by the switch in onClick.
    */
   public final int dialogType;

   public GameDialogListener(int dialogType) {
      this.dialogType = dialogType;
   }

   @Override
   public final void onClick(DialogInterface dialog, int w) {
      // No type does anything on click.
      switch(this.dialogType) {
         case 0:
            break;
         default:
            break;
      }
   }
}
