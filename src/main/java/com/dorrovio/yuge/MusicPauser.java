/*
 * Pauses GameView's shared background player if it is playing. The check and the pause run while
 * holding the GameView class lock.
 */
package com.dorrovio.yuge;

import android.media.MediaPlayer;

// 暂停正在播放的背景音乐
public final class MusicPauser implements Runnable {
   @Override
   public final void run() {
      try {
         synchronized (GameView.class) {
            MediaPlayer player = GameView.bgmPlayer;
            if (player != null && player.isPlaying()) {
               MediaPlayer current = GameView.bgmPlayer;
               if (current != null) {
                  current.pause();
               }
            }
         }
      } catch (Exception e) {
         // Any exception from the player is printed and swallowed, so run returns normally.
         e.printStackTrace();
      }
   }
}
