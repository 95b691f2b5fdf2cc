/*
 * Ability behaviour that fills the caster's GROWTH resource up to the maximum the definition
 * registry gives for it, allowed only while the current amount is below that maximum. validate and
 * executeChecked both report growth_already_full when no refill is possible. A successful write
 * through PlayerRpgSyncService, which syncs only resource amounts, then starts the Wellspring
 * visual cue.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;

public final class WellspringBehavior implements RpgAbilityBehavior {

    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition ability, RpgAbilityTarget target) {
        // The full-growth reason is also given when the resource has no positive maximum or the
        // player has no RPG data.
        return growthNeedsRefill(player)
            ? ActivationCheck.allow()
            : ActivationCheck.rejected("growth_already_full");
    }

    @Override
    public void execute(ExecutionContext context) {
        // The result is dropped here; executeChecked is the variant that reports it.
        refill(context.player());
    }

    @Override
    public ExecutionResult executeChecked(ExecutionContext context) {
        return refill(context.player())
            ? ExecutionResult.success()
            : ExecutionResult.rejected("growth_already_full");
    }

    private static boolean growthNeedsRefill(ServerPlayer player) {
        int maximum = maximumGrowth();
        return maximum > 0
            && player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .map(rpgData -> rpgData.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) < maximum)
                .orElse(false);
    }

    private static boolean refill(ServerPlayer player) {
        int maximum = maximumGrowth();
        // Checks again at execution, since the amount may have changed after validate; with
        // maximum 10 and current 4, growth is set to 10.
        if (maximum <= 0 || !growthNeedsRefill(player)) {
            return false;
        }
        boolean refilled = PlayerRpgSyncService.mutateAndSync(
            player,
            data -> data.setResourceAmount(DruidClassService.GROWTH, maximum),
            EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS)
        );
        // The visual cue starts only after the change was applied.
        if (refilled) {
            WellspringVfxService.start(player);
        }
        return refilled;
    }

    private static int maximumGrowth() {
        // An unregistered resource yields 0, which blocks refilling.
        return RpgDefinitionRegistry.instance()
            .findResource(DruidClassService.GROWTH)
            .map(RpgResourceDefinition::maximumAmount)
            .orElse(0);
    }
}
