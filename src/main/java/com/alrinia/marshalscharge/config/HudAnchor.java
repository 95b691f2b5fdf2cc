/*
 * The nine screen anchors for HUD groups, each carrying a horizontal and a vertical fraction that
 * the HUD layout reads through horizontal() and vertical(). Worked example: a 100-wide group on a
 * 400-wide screen has 300 free. TOP_RIGHT's 1.0 places it at 300, and CENTER's 0.5 at 150.
 */
package com.alrinia.marshalscharge.config;

/**
 * The nine cells of the screen a HUD group can be pinned to. The fractions place a group within the
 * free space of each axis (0 = start, 0.5 = centre, 1 = end), so a group keeps its corner or edge
 * when the window is resized. Constant names are written to the client config, so renaming one drops
 * saved anchors.
 */
public enum HudAnchor {
   TOP_LEFT(0.0F, 0.0F),
   TOP_CENTER(0.5F, 0.0F),
   TOP_RIGHT(1.0F, 0.0F),
   CENTER_LEFT(0.0F, 0.5F),
   CENTER(0.5F, 0.5F),
   CENTER_RIGHT(1.0F, 0.5F),
   BOTTOM_LEFT(0.0F, 1.0F),
   BOTTOM_CENTER(0.5F, 1.0F),
   BOTTOM_RIGHT(1.0F, 1.0F);

   /**
    * Fraction across the free width, always 0, 0.5 or 1 for the shown constants.
    */
   private final float horizontal;
   /**
    * Fraction down the free height; top row 0, middle 0.5, bottom 1.
    */
   private final float vertical;

   private HudAnchor(float horizontal, float vertical) {
      this.horizontal = horizontal;
      this.vertical = vertical;
   }

   public float horizontal() {
      return this.horizontal;
   }

   public float vertical() {
      return this.vertical;
   }
}
