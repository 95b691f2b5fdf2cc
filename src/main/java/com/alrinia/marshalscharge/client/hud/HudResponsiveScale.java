package com.alrinia.marshalscharge.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/** GUI-scale compensation for HUD textures authored against a reference GUI height. */
public final class HudResponsiveScale {
    public static final int REFERENCE_GUI_HEIGHT = 273;
    public static final float MINIMUM_AUTO_SCALE = 0.65F;
    public static final float MAXIMUM_AUTO_SCALE = 1.75F;

    private HudResponsiveScale() {
    }

    /** Returns the factor for the currently active integer GUI scale. */
    public static float current(int guiHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A GUI scale option of 0 means Minecraft picks the scale automatically.
        boolean automaticGuiScale = minecraft.f_91066_.m_231928_().m_231551_() == 0;
        return factor(guiHeight, automaticGuiScale);
    }

    /**
     * Compensates only Minecraft's automatic GUI scale; manual scale selections return 1.
     */
    public static float factor(int guiHeight, boolean automaticGuiScale) {
        // Manual scales and non-positive heights return 1, leaving authored pixels unchanged.
        if (!automaticGuiScale || guiHeight <= 0) {
            return 1.0F;
        }
        // E.g. height 273 gives 1.0; 480 gives about 1.76, clamped to 1.75; 150 gives about 0.55,
        // raised to 0.65.
        return Mth.m_14036_(guiHeight / (float) REFERENCE_GUI_HEIGHT,
                MINIMUM_AUTO_SCALE, MAXIMUM_AUTO_SCALE);
    }

    /** Converts an authored HUD pixel offset into rounded current GUI pixels. */
    public static int offset(int authoredPixels, float responsiveScale) {
        return Math.round(authoredPixels * responsiveScale);
    }
}
