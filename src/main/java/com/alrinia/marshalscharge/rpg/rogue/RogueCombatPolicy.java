/*
 * Holds Rogue combat constants and two pure checks: the evasion roll against a clamped percent,
 * and a flat rear-arc test on a look vector and a target-to-attacker offset.
 */
package com.alrinia.marshalscharge.rpg.rogue;

/**
 * Pure Rogue combat math with no game state.
 */
final class RogueCombatPolicy {
    static final int BASE_EVASION_PERCENT = 50;
    static final double REAR_ARC_DEGREES = 120.0;

    /**
     * cos(60°) = 0.5, so an attacker within 60° either side of straight behind passes.
     */
    private static final double REAR_DOT_THRESHOLD = Math.cos(Math.toRadians(REAR_ARC_DEGREES / 2.0));
    private static final double EPSILON = 1.0e-9;
    private static final double MIN_VECTOR_LENGTH_SQUARED = 1.0e-8;

    private RogueCombatPolicy() {
    }

    /**
     * Rejects non-finite or out-of-range rolls and otherwise compares against the clamped percent.
     */
    static boolean passesEvasionRoll(float zeroToOneRoll, int evasionPercent) {
        if (!Float.isFinite(zeroToOneRoll) || zeroToOneRoll < 0.0f || zeroToOneRoll >= 1.0f) return false;
        int boundedPercent = Math.max(0, Math.min(100, evasionPercent));
        // Example: with percent 50, a roll of 0.49 passes and 0.50 fails. A percent of 150 is
        // clamped to 100, so every valid roll passes.
        return zeroToOneRoll < boundedPercent / 100.0f;
    }

    /**
     * Exactly 120 degrees centered opposite the target's supplied look direction.
     */
    static boolean isInsideRearArc(
            double targetLookX,
            double targetLookZ,
            double targetToAttackerX,
            double targetToAttackerZ) {
        double lookLengthSquared = targetLookX * targetLookX + targetLookZ * targetLookZ;
        double offsetLengthSquared = targetToAttackerX * targetToAttackerX
                + targetToAttackerZ * targetToAttackerZ;
        if (lookLengthSquared <= MIN_VECTOR_LENGTH_SQUARED
                || offsetLengthSquared <= MIN_VECTOR_LENGTH_SQUARED) {
            return false;
        }
        double inverseLengths = 1.0 / Math.sqrt(lookLengthSquared * offsetLengthSquared);
        double dotWithBackward = (-targetLookX * targetToAttackerX
                - targetLookZ * targetToAttackerZ) * inverseLengths;
        // EPSILON lets an attacker at exactly 60° pass despite rounding in the dot product.
        return dotWithBackward + EPSILON >= REAR_DOT_THRESHOLD;
    }
}
