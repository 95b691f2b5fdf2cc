/*
 * Defines the contract for each ability's server-side logic: an optional check before activation,
 * the execution step, and three hooks for an ability that stays on as a runtime (enabled, ticked,
 * disabled). Every call except validate gets an ExecutionContext that bundles the player,
 * definition, target and a game tick. The default validate always allows and the default
 * executeChecked runs execute and reports success, so an implementation only has to supply
 * execute.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import net.minecraft.server.level.ServerPlayer;

public interface RpgAbilityBehavior {
    default ActivationCheck validate(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target
    ) {
        return ActivationCheck.allow();
    }

    void execute(ExecutionContext context);

    /**
     * Overriding this lets an implementation report a failure through ExecutionResult.rejected
     * instead of always succeeding; the default can only fail by letting execute throw.
     */
    default ExecutionResult executeChecked(ExecutionContext context) {
        execute(context);
        return ExecutionResult.success();
    }

    default void onRuntimeEnabled(ExecutionContext context) {}

    default void onRuntimeTick(ExecutionContext context) {}

    default void onRuntimeDisabled(ExecutionContext context) {}

    record ExecutionContext(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target,
            long gameTick
    ) {}

    record ActivationCheck(boolean allowed, String reason) {
        /**
         * A null reason is stored as "", so callers always see a non-null reason string;
         * ExecutionResult below does the same.
         */
        public ActivationCheck {
            reason = reason == null ? "" : reason;
        }

        public static ActivationCheck allow() {
            return new ActivationCheck(true, "");
        }

        public static ActivationCheck rejected(String reason) {
            return new ActivationCheck(false, reason);
        }
    }

    record ExecutionResult(boolean completed, String reason) {
        public ExecutionResult {
            reason = reason == null ? "" : reason;
        }

        public static ExecutionResult success() {
            return new ExecutionResult(true, "");
        }

        public static ExecutionResult rejected(String reason) {
            return new ExecutionResult(false, reason);
        }
    }
}
