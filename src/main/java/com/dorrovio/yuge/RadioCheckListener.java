package com.dorrovio.yuge;

import android.widget.RadioGroup;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
   public final int mode;

   public RadioCheckListener(int mode) {
      this.mode = mode;
   }

   @Override
   public final void onCheckedChanged(RadioGroup group, int checkedId) {
      // Every mode sets GameView.touchMode from the two screen buttons and leaves it unchanged for
      // other ids.
      switch(mode) {
         case 0:
         default:
            if (checkedId == ViewIds.rbFullScreen) {
               GameView.touchMode = 0;
            } else if (checkedId == ViewIds.rbHalfScreen) {
               GameView.touchMode = 1;
            }
            break;
      }
   }
}
