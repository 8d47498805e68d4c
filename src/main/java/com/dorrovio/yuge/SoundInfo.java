/*
 * Immutable pair of a sound id and a volume, with equals, hashCode and toString based on both
 * fields.
 */
package com.dorrovio.yuge;

public final class SoundInfo {
   public final int soundId;
   public final float volume;

   public SoundInfo(int soundId, float volume) {
      this.soundId = soundId;
      this.volume = volume;
   }

   @Override
   public final boolean equals(Object o) {
      if (this != o) {
         if (o instanceof SoundInfo) {
            if (this.soundId == ((SoundInfo) o).soundId
               && Float.compare(this.volume, ((SoundInfo) o).volume) == 0) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Computed as 31 times the id plus the volume's hash, so equal objects always hash alike.
      return Integer.hashCode(this.soundId) * 31 + Float.hashCode(this.volume);
   }

   @Override
   public final String toString() {
      return "SoundInfo(soundId=" + this.soundId + ", volume=" + this.volume + ")";
   }
}
