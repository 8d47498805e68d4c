/*
 * Plain mutable state for one needle, read and written through public fields. Apart from the red
 * stroke, stroke width 6 and glow radius 15, every field starts at zero or false.
 */
package com.dorrovio.yuge;

import android.graphics.Color;

public final class Needle {
   public boolean isStuck;
   public boolean isFlying;
   public boolean isWaiting;
   public int strokeColor = Color.RED;
   public float strokeWidth = 6.0F;
   public float headX;
   public float headY;
   public float driftX;
   public float driftY;
   public float length;
   public float prevY;
   public float glowRadius = 15.0F;
   public float angle;
   public float speed;
   public boolean isFinished;

   public Needle(GameView gw) {
      // speed is copied once from gw.needleSpeed, so later changes to that field do not reach this
      // object.
      this.speed = gw.needleSpeed;
   }
}
