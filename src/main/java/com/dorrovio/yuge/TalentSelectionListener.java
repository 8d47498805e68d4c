/*
 * One-method callback through which GameView hands a list of talents to the screen that displays
 * them.
 */
package com.dorrovio.yuge;

import java.util.List;

/**
 * GameView's talent listener: it offers the given talents; isAll also allows closing without a
 * choice.
 */
public interface TalentSelectionListener {
   void showTalentChoices(List<Talent> talents, boolean isAll);
}
