package com.dorrovio.yuge;

//拖动模式的 switch 映射表
public abstract class DragModeMapping {
   /**
    * Indexed by DragMode ordinal and holding 1 to 6; any slot never set stays 0, which matches no
    * case.
    */
   public static final int[] $EnumSwitchMapping$0;

   static {
      int[] mapping = new int[DragMode.values().length];
      // Each try lets the table build even if that constant is absent at runtime.
      try {
         mapping[DragMode.DRAG.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DragMode.RESIZE_TOP_LEFT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DragMode.RESIZE_TOP_RIGHT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DragMode.RESIZE_BOTTOM_LEFT.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DragMode.RESIZE_BOTTOM_RIGHT.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DragMode.NONE.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$0 = mapping;
   }
}
