/*
 * Builds the client config spec in a static initializer. An ability_hud section holds the key-hint
 * toggle, and a hud_editor section holds one subsection per HudGroup with its visibility, lock,
 * anchor, offsets and scale. Each group's config values are wrapped in a HudGroupOptions and
 * stored in an unmodifiable EnumMap. Getters read the live config values and setters change them
 * in memory. The save method writes them to disk only once the spec is loaded. State snapshots let
 * callers capture a group's settings and later restore them through apply.
 */
package com.alrinia.marshalscharge.config;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/** Ability key hints and per-group HUD editor placement, visibility, lock and scale. */
public final class ClientHudConfig {
   public static final ForgeConfigSpec SPEC;
   public static final ForgeConfigSpec.BooleanValue ABILITY_KEY_HINTS_VISIBLE;
   public static final Map<HudGroup, HudGroupOptions> HUD_GROUPS;

   static {
      ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
      // Each push must be matched by a pop before build(), or the section paths of later entries
      // would nest inside the wrong section.
      builder.push("ability_hud");
      ABILITY_KEY_HINTS_VISIBLE = builder.comment("Show each configured Controls key above its ability slot.").define("showKeyHints", true);
      builder.pop();
      EnumMap<HudGroup, HudGroupOptions> groups = new EnumMap<>(HudGroup.class);
      builder.push("hud_editor");
      // One subsection per enum constant, keyed by configKey, for example hud_editor.status. The
      // defaults come from the constant, so reset restores the same values the spec declares.
      for (HudGroup group : HudGroup.values()) {
         builder.push(group.configKey());
         ForgeConfigSpec.BooleanValue visible = builder.comment("Render this owned HUD group outside the editor.").define("visible", true);
         ForgeConfigSpec.BooleanValue locked = builder.comment("Prevent dragging or scaling this group until it is unlocked in Adjust UI.").define("locked", false);
         ForgeConfigSpec.EnumValue<HudAnchor> anchor = builder
            .comment("Edge-relative anchor used to preserve placement across resolutions.")
            .defineEnum("anchor", group.defaultAnchor());
         // The horizontal offset is bounded to ±4096 and the vertical one to ±2160.
         ForgeConfigSpec.IntValue offsetX = builder
            .comment("Reference-viewport horizontal offset from the selected anchor.")
            .defineInRange("offsetX", group.defaultOffsetX(), -4096, 4096);
         ForgeConfigSpec.IntValue offsetY = builder
            .comment("Reference-viewport vertical offset from the selected anchor.")
            .defineInRange("offsetY", group.defaultOffsetY(), -2160, 2160);
         // Scale is bounded to 0.5–2.0, and setScale clamps to the same range.
         ForgeConfigSpec.DoubleValue scale = builder
            .comment("Uniform personal scale applied after responsive sizing.")
            .defineInRange("scale", 1.0D, 0.5D, 2.0D);
         groups.put(group, new HudGroupOptions(group, visible, locked, anchor, offsetX, offsetY, scale));
         builder.pop();
      }
      builder.pop();
      // The map is read-only after startup. Because every enum value was added, lookups by a
      // non-null group always succeed.
      HUD_GROUPS = Collections.unmodifiableMap(groups);
      // build() comes last, after every section push has been popped.
      SPEC = builder.build();
   }

   private ClientHudConfig() {
   }

   /**
    * Because the map holds every constant, this throws only when group is null. EnumMap.get
    * returns null for a null key.
    */
   public static HudGroupOptions group(HudGroup group) {
      HudGroupOptions options = HUD_GROUPS.get(group);
      if (options == null) throw new IllegalArgumentException("Unknown HUD group " + group);
      return options;
   }

   /** Reset visibility, lock, placement and scale for every owned HUD group. */
   public static void resetAllHudGroups() {
      HUD_GROUPS.values().forEach(HudGroupOptions::reset);
   }

   public static void save() {
      // Saving before the config file is loaded is skipped silently, so setters called that early
      // stay in memory only.
      if (SPEC.isLoaded()) SPEC.save();
   }

   /**
    * Created only in the static initializer, so exactly one instance exists per group.
    */
   public static final class HudGroupOptions {
      private final HudGroup group;
      private final ForgeConfigSpec.BooleanValue visible;
      private final ForgeConfigSpec.BooleanValue locked;
      private final ForgeConfigSpec.EnumValue<HudAnchor> anchor;
      private final ForgeConfigSpec.IntValue offsetX;
      private final ForgeConfigSpec.IntValue offsetY;
      private final ForgeConfigSpec.DoubleValue scale;

      private HudGroupOptions(
         HudGroup group,
         ForgeConfigSpec.BooleanValue visible,
         ForgeConfigSpec.BooleanValue locked,
         ForgeConfigSpec.EnumValue<HudAnchor> anchor,
         ForgeConfigSpec.IntValue offsetX,
         ForgeConfigSpec.IntValue offsetY,
         ForgeConfigSpec.DoubleValue scale
      ) {
         this.group = group;
         this.visible = visible;
         this.locked = locked;
         this.anchor = anchor;
         this.offsetX = offsetX;
         this.offsetY = offsetY;
         this.scale = scale;
      }

      public HudGroup group() {
         return this.group;
      }

      public boolean visible() {
         return this.visible.get();
      }

      public boolean locked() {
         return this.locked.get();
      }

      public HudAnchor anchor() {
         return this.anchor.get();
      }

      public int offsetX() {
         return this.offsetX.get();
      }

      public int offsetY() {
         return this.offsetY.get();
      }

      public double scale() {
         return this.scale.get();
      }

      public void setVisible(boolean value) {
         this.visible.set(value);
      }

      public void setLocked(boolean value) {
         this.locked.set(value);
      }

      public void setAnchor(HudAnchor value) {
         this.anchor.set(value);
      }

      public void setOffsets(int x, int y) {
         this.offsetX.set(x);
         this.offsetY.set(y);
      }

      public void setScale(double value) {
         // Clamps into the range the spec allows: 3.0 becomes 2.0 and 0.2 becomes 0.5.
         this.scale.set(Math.max(0.5D, Math.min(2.0D, value)));
      }

      public State state() {
         return new State(this.visible(), this.locked(), this.anchor(), this.offsetX(), this.offsetY(), this.scale());
      }

      /**
       * Restores a snapshot through the setters, so the scale clamp applies here too.
       */
      public void apply(State state) {
         this.setVisible(state.visible());
         this.setLocked(state.locked());
         this.setAnchor(state.anchor());
         this.setOffsets(state.offsetX(), state.offsetY());
         this.setScale(state.scale());
      }

      /**
       * Returns to the values the spec was defined with: visible, unlocked, the group's default
       * anchor and offsets, and a scale of 1.0.
       */
      public void reset() {
         this.setVisible(true);
         this.setLocked(false);
         this.setAnchor(this.group.defaultAnchor());
         this.setOffsets(this.group.defaultOffsetX(), this.group.defaultOffsetY());
         this.setScale(1.0D);
      }

      public record State(boolean visible, boolean locked, HudAnchor anchor, int offsetX, int offsetY, double scale) {
      }
   }
}
