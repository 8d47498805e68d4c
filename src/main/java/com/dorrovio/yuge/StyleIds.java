/*
 * Holds three fixed ints set by the static initializer. The non-ASCII names are valid Java
 * identifiers and must stay as written.
 */
package com.dorrovio.yuge;

//样式ID
public abstract class StyleIds {
   
   public static int Base_Theme_见缝插针天赋版;
   
   public static int GameOverDialogTheme;
   
   public static int Theme_见缝插针天赋版;

   static {
      Base_Theme_见缝插针天赋版 = 2131820664;
      GameOverDialogTheme = 2131820835;
      Theme_见缝插针天赋版 = 2131821171;
   }
}
