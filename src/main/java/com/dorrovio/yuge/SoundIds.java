/*
 * Holds one fixed int per sound name, assigned in the static initializer on first use. The fields
 * are public and non-final, so they can be reassigned at runtime.
 */
package com.dorrovio.yuge;

//音频ID
public abstract class SoundIds {
   public static int background_music;
   public static int break_sound;
   public static int button_sound;
   public static int collision_sound;
   public static int game_over_sound;
   public static int needle_sound;
   public static int sweeping_sound;

   static {
      background_music = 2131689472;
      break_sound = 2131689473;
      button_sound = 2131689474;
      collision_sound = 2131689475;
      game_over_sound = 2131689476;
      needle_sound = 2131689477;
      sweeping_sound = 2131689478;
   }
}
