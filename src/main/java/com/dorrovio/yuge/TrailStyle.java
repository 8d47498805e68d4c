package com.dorrovio.yuge;

public final class TrailStyle {
   public boolean isSwiping;
   public boolean isActive;
   public boolean isPaused;
   public int strokeColor = -65536;
   public float strokeWidth = 6.0F;
   public float velocityX;
   public float velocityY;
   public float posX;
   public float posY;
   public float prevX;
   public float prevY;
   public float glowRadius = 15.0F;
   public float angle;
   public float speed;
   public boolean isFinished;

   public TrailStyle(GameView gw) {
      // speed is copied once from gw.unusedSize, so later changes to that field do not reach this
      // object.
      this.speed = gw.unusedSize;
   }
}
