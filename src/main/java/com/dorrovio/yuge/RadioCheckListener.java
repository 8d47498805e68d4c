package com.dorrovio.yuge;

import android.widget.RadioGroup;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
   public final int mode;

   public RadioCheckListener(int mode) {
      this.mode = mode;
   }

   @Override
   public final void onCheckedChanged(RadioGroup group, int checkedId) {
      // Mode 0 sets GameView.touchMode from the two screen buttons and leaves it unchanged for
      // other ids. Every other mode delegates to onShootModeChanged.
      switch(mode) {
         case 0:
            if (checkedId == ViewIds.rbFullScreen) {
               GameView.touchMode = 0;
            } else if (checkedId == ViewIds.rbHalfScreen) {
               GameView.touchMode = 1;
            }
            break;
         default:
            MainActivity.onShootModeChanged(group, checkedId);
      }
   }
}
