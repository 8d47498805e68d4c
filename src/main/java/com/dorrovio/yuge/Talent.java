/*
 * Each talent can be named, drawn as a preview, and applied to or removed from a running GameView
 * through this one type.
 */
package com.dorrovio.yuge;

import android.graphics.Bitmap;

// 天赋接口，所有天赋类都必须实现此接口
public interface Talent {
   public String getId();
   public String getName();
   public String getDescription();
   /**
    * A square picture of the talent, size pixels wide and high.
    */
   public Bitmap getPreview(int size);
   
   public void removeFromGame(GameView gw);
   
   public void applyToGame(GameView gw);
}
