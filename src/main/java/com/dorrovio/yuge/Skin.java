package com.dorrovio.yuge;

import android.graphics.Bitmap;

// 皮肤接口，所有皮肤类都必须实现此接口
public interface Skin {
   public String getId();
   public String getName();
   public String getDescription();
   /**
    * The meaning of the int argument is left to each implementation.
    */
   public Bitmap getPreview(int i);
   
   public void applyToGame(GameView gw);
   
   public void releaseFromGame(GameView gw);
}
