/*
 * Holds one fixed int per drawable name, all assigned in the static initializer when the class is
 * first used. The class is abstract and has only static members. The fields are public and not
 * final, so any code can reassign them at runtime.
 */
package com.dorrovio.yuge;

public abstract class DrawableIds {
   public static int circle_background;
   public static int game_over_dialog_bg;
   public static int ic_coin;
   public static int ic_launcher;
   public static int ic_launcher_background;
   public static int ic_launcher_foreground;
   public static int ic_rank_bronze;
   public static int ic_rank_diamond;
   public static int ic_rank_gold;
   public static int ic_rank_king;
   public static int ic_rank_platinum;
   public static int ic_rank_silver;
   public static int rounded_button;

   static {
      // The static block runs once, before any outside read of these fields. The assignment order
      // does not match the declaration order, but nothing depends on it.
      game_over_dialog_bg = 2131165320;
      ic_coin = 2131165330;
      ic_launcher = 2131165332;
      ic_launcher_background = 2131165333;
      ic_launcher_foreground = 2131165334;
      ic_rank_bronze = 2131165342;
      ic_rank_diamond = 2131165343;
      ic_rank_gold = 2131165344;
      ic_rank_king = 2131165345;
      ic_rank_platinum = 2131165346;
      ic_rank_silver = 2131165347;
      circle_background = 2131165314;
      rounded_button = 2131165421;
   }
}
