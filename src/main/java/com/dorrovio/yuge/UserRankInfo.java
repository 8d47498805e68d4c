/*
 * Immutable value holding a rank and a score, with equals, hashCode and toString based on both.
 */
package com.dorrovio.yuge;

// 用户排名信息数据类，包含用户排名和积分信息
public final class UserRankInfo {
   public final int rank;
   public final int score;
   public UserRankInfo(int rank, int score) {
      this.rank = rank;
      this.score = score;
   }

   @Override
   public final boolean equals(Object o) {
      if (this != o) {
         // Equal only when both rank and score match. Null or any other type gives false.
         return o instanceof UserRankInfo
            ? (this.rank == ((UserRankInfo) o).rank && this.score == ((UserRankInfo) o).score)
            : false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Equals 31 times rank plus score, so rank 2 and score 50 give 112.
      return Integer.hashCode(this.rank) * 31 + Integer.hashCode(this.score);
   }

   @Override
   public final String toString() {
      return "UserRankInfo(rank=" + this.rank + ", score=" + this.score + ")";
   }
}
