/*
 * One-method callback interface; callers decide when onTransitionCompleted runs.
 */
package com.dorrovio.yuge;

public interface TransitionListener {
   public void onTransitionCompleted();
}
