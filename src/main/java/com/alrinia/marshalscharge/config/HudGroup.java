/*
 * Lists the HUD groups the editor can move one by one. Each has a config section key, a default
 * anchor and offsets used by ClientHudConfig both as spec defaults and as reset targets, and a
 * preview size.
 */
package com.alrinia.marshalscharge.config;

/** Independently movable groups owned by the client HUD editor. */
public enum HudGroup {
   /**
    * Arguments are key, anchor, offsetX, offsetY, previewWidth, previewHeight. For example,
    * STAMINA starts at (-10, -36) from BOTTOM_RIGHT with a 172 by 25 preview.
    */
   CHARACTER("character", HudAnchor.TOP_LEFT, 10, 18, 189, 41),
   CLASS_EXPERIENCE("class_experience", HudAnchor.BOTTOM_LEFT, 10, -36, 172, 25),
   STAMINA("stamina", HudAnchor.BOTTOM_RIGHT, -10, -36, 172, 25),
   ABILITIES("abilities", HudAnchor.BOTTOM_CENTER, 138, -2, 86, 30),
   STATUS("status", HudAnchor.TOP_CENTER, 0, 4, 108, 20),
   QUEST_TRACKER("quest_tracker", HudAnchor.TOP_RIGHT, -12, 84, 180, 70),
   PARTY("party", HudAnchor.TOP_LEFT, 10, 65, 104, 62);

   /**
    * Used as the config subsection name and as the suffix of the translation key.
    */
   private final String configKey;
   private final HudAnchor defaultAnchor;
   private final int defaultOffsetX;
   private final int defaultOffsetY;
   private final int previewWidth;
   private final int previewHeight;

   private HudGroup(String configKey, HudAnchor defaultAnchor, int defaultOffsetX, int defaultOffsetY, int previewWidth, int previewHeight) {
      this.configKey = configKey;
      this.defaultAnchor = defaultAnchor;
      this.defaultOffsetX = defaultOffsetX;
      this.defaultOffsetY = defaultOffsetY;
      this.previewWidth = previewWidth;
      this.previewHeight = previewHeight;
   }

   public String configKey() {
      return this.configKey;
   }

   public HudAnchor defaultAnchor() {
      return this.defaultAnchor;
   }

   public int defaultOffsetX() {
      return this.defaultOffsetX;
   }

   public int defaultOffsetY() {
      return this.defaultOffsetY;
   }

   public int previewWidth() {
      return this.previewWidth;
   }

   public int previewHeight() {
      return this.previewHeight;
   }

   /**
    * For STATUS this gives "config.marshals_charge.hud_group.status".
    */
   public String translationKey() {
      return "config.marshals_charge.hud_group." + this.configKey;
   }
}
