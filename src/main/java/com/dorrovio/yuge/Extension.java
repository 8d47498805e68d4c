package com.dorrovio.yuge;

/**
 * GameView's settings-button listener.
 */
public interface Extension {
   void onSettingsClick();
}
