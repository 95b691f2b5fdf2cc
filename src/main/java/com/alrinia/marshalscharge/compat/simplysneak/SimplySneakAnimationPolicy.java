/*
 * Picks a sneaking pose from one step of horizontal movement and the facing direction.
 */
package com.alrinia.marshalscharge.compat.simplysneak;

public final class SimplySneakAnimationPolicy {
   /**
    * Squared limit, so a move of up to 0.002 (0.002² = 4.0E-6) still counts as standing still and
    * gives HIDING.
    */
   private static final double MOVEMENT_EPSILON_SQUARED = 4.0E-6D;

   private SimplySneakAnimationPolicy() {
   }

   public static Pose select(double relativeX, double relativeZ, double lookX, double lookZ) {
      if (relativeX * relativeX + relativeZ * relativeZ <= MOVEMENT_EPSILON_SQUARED) return Pose.HIDING;
      // The sign of the dot product with the look vector decides the pose. Moving (0.1, 0) while
      // looking (-1, 0) gives -0.1, so BACKWARD. A sideways move, where the dot product is exactly
      // zero, counts as FORWARD.
      return relativeX * lookX + relativeZ * lookZ < 0.0D ? Pose.BACKWARD : Pose.FORWARD;
   }

   public static enum Pose {
      HIDING("hiding"),
      FORWARD("creepwalk"),
      BACKWARD("backcreepwalk");

      private final String animationPath;

      private Pose(String animationPath) {
         this.animationPath = animationPath;
      }

      public String animationPath() {
         return this.animationPath;
      }
   }
}
