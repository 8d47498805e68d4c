/*
 * Single no-argument callback, so implementers can be lambdas or method references.
 */
package com.dorrovio.yuge;

/**
 * GameView's settings-button listener.
 */
public interface SettingsButtonListener {
   void onSettingsClick();
}
