/*
 * Builds one shared talent list when the class is first loaded. It holds a DoublePiercingTalent
 * followed by PowerUpType instances for every code from 0 to 12, in a fixed order that is not
 * sorted.
 */
package com.dorrovio.yuge;

import java.util.List;

import kotlin.collections.CollectionsKt;

//准备天赋列表
public abstract class TalentRegistry {
   /**
    * Position in this list, not the code number, sets the order callers see.
    */
   public static final List<Talent> talents = CollectionsKt.listOf(
      new DoublePiercingTalent(),
      new PowerUpType(5),
      new PowerUpType(12),
      new PowerUpType(3),
      new PowerUpType(9),
      new PowerUpType(1),
      new PowerUpType(6),
      new PowerUpType(7),
      new PowerUpType(4),
      new PowerUpType(10),
      new PowerUpType(11),
      new PowerUpType(0),
      new PowerUpType(2),
      new PowerUpType(8)
   );
}
