package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;

import java.util.Objects;

/** Client-side presentation math for the local player's class level. */
public final class CharacterHudExperienceMath {
    private CharacterHudExperienceMath() {
    }

    /**
     * Calculates progress within the configured level curve. The maximum level
     * is terminal: it always reports a full bar, whatever the total experience.
     */
    public static Progress progress(
            long totalExperience,
            int displayedLevel,
            RpgLevelCurveDefinition curve
    ) {
        Objects.requireNonNull(curve, "curve");
        // The displayed level is clamped to 1..maximumLevel, so out-of-range input still reads as
        // a real level.
        int safeLevel = Math.max(1, Math.min(displayedLevel, curve.maximumLevel()));
        long levelStart = curve.experienceRequiredForLevel(safeLevel);
        // At the maximum level, earned and required are both 0 and the fraction is 1.
        if (safeLevel == curve.maximumLevel()) {
            return new Progress(safeLevel, 0L, 0L, 1.0D);
        }

        long required = curve.experienceToAdvanceFrom(safeLevel);
        // Experience below the level start counts as zero, and earnings are capped at the
        // requirement. This keeps the fraction inside the 0..1 range the constructor demands.
        long earned = totalExperience <= levelStart
                ? 0L
                : Math.min(required, totalExperience - levelStart);
        // A requirement of zero counts as complete instead of dividing by zero.
        double fraction = required <= 0L ? 1.0D : (double) earned / required;
        return new Progress(safeLevel, earned, required, fraction);
    }

    /** Returns the live pixel count, keeping any positive fraction visible. */
    public static int visiblePixels(Progress progress, int width) {
        Objects.requireNonNull(progress, "progress");
        if (width <= 0 || progress.fraction() <= 0.0D) {
            return 0;
        }
        // Fraction 0.001 over 100 pixels rounds to 0 but still shows 1 pixel. The outer min caps
        // it at the width.
        return Math.min(
                width,
                Math.max(1, (int) Math.round(progress.fraction() * width))
        );
    }

    /** Returns the left edge that keeps a right-draining bar anchored to its end. */
    public static int rightAnchoredStart(int visibleWidth, int fullWidth) {
        if (fullWidth <= 0) {
            return 0;
        }
        int safeVisibleWidth = Math.max(0, Math.min(visibleWidth, fullWidth));
        // 30 visible of 100 starts at 70. Out-of-range visible widths are clamped first.
        return fullWidth - safeVisibleWidth;
    }

    /** Complete snapshot returned by {@link #progress(long, int, RpgLevelCurveDefinition)}. */
    public record Progress(
            int level,
            long experienceIntoLevel,
            long experienceToNextLevel,
            double fraction
    ) {
        /**
         * Any snapshot with a level below 1, negative experience, or a fraction outside 0..1 fails
         * here at construction.
         */
        public Progress {
            if (level < 1
                    || experienceIntoLevel < 0L
                    || experienceToNextLevel < 0L
                    || !Double.isFinite(fraction)
                    || fraction < 0.0D
                    || fraction > 1.0D) {
                throw new IllegalArgumentException("Invalid class experience progress");
            }
        }
    }
}
