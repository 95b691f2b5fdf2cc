/*
 * Maps four player-state flags to one of five InteractionRoute values, each carrying a scene id
 * string or null; it holds no state and has no side effects.
 */
package com.alrinia.marshalscharge.content.entity.thargus;

/** Pure state-to-presentation routing for Thargus. */
public final class ThargusInteractionPolicy {
    private ThargusInteractionPolicy() {}

    public static InteractionRoute route(
            boolean fieldManualReceived,
            boolean introductionRequested,
            boolean hasActiveCommission,
            boolean firstIdleVariant
    ) {
        // The introduction wins only when both the manual and the introduction-request flags are
        // false, e.g. (false, false, true, true) still gives REQUEST_INTRODUCTION, while (true,
        // false, true, false) gives ACTIVE_IDLE_TWO.
        if (!fieldManualReceived && !introductionRequested) return InteractionRoute.REQUEST_INTRODUCTION;
        if (hasActiveCommission) {
            return firstIdleVariant ? InteractionRoute.ACTIVE_IDLE_ONE : InteractionRoute.ACTIVE_IDLE_TWO;
        }
        return firstIdleVariant ? InteractionRoute.WAITING_IDLE_ONE : InteractionRoute.WAITING_IDLE_TWO;
    }

    public enum InteractionRoute {
        /**
         * legacySceneId() returns null for this constant, so callers reading it must allow null.
         */
        REQUEST_INTRODUCTION(null),
        ACTIVE_IDLE_ONE("thargus_active_idle_one"),
        ACTIVE_IDLE_TWO("thargus_active_idle_two"),
        WAITING_IDLE_ONE("thargus_waiting_idle_one"),
        WAITING_IDLE_TWO("thargus_waiting_idle_two");

        private final String legacySceneId;

        InteractionRoute(String legacySceneId) {
            this.legacySceneId = legacySceneId;
        }

        public String legacySceneId() {
            return this.legacySceneId;
        }
    }
}
