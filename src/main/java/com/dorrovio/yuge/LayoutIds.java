/*
 * Maps each layout name to a fixed int, set in the static initializer on the class's first use.
 * The abstract class only groups static fields. They stay public and non-final, so a write
 * anywhere changes what every reader sees.
 */
package com.dorrovio.yuge;

//布局ID
public abstract class LayoutIds {
   public static int activity_feedback;
   public static int activity_game;
   public static int activity_image_editor;
   public static int activity_leaderboard;
   public static int activity_login;
   public static int activity_main;
   public static int activity_skin_store;
   public static int dialog_change_username;
   public static int dialog_game_over;
   public static int dialog_rank_up;
   public static int dialog_settings;
   public static int dialog_talent_selection;
   public static int dialog_upload_skin;
   public static int item_leaderboard;
   public static int item_skin;
   public static int item_talent;

   static {
      // Every field gets its value here, so no other class reads an unset field. Keep each name
      // paired with its value when adding or reordering entries.
      activity_feedback = 2131427356;
      activity_game = 2131427357;
      activity_image_editor = 2131427358;
      activity_leaderboard = 2131427359;
      activity_login = 2131427360;
      activity_main = 2131427361;
      activity_skin_store = 2131427362;
      dialog_change_username = 2131427379;
      dialog_game_over = 2131427380;
      dialog_rank_up = 2131427381;
      dialog_settings = 2131427382;
      dialog_talent_selection = 2131427383;
      dialog_upload_skin = 2131427384;
      item_leaderboard = 2131427385;
      item_skin = 2131427386;
      item_talent = 2131427387;
   }
}
