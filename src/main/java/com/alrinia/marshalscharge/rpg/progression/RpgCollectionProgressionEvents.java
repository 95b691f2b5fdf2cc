/*
 * Routes Forge game events into collection progression for the standard profile. Each server
 * player's inventory is scanned for discoveries once every 20 ticks. Block breaks can award mining
 * and harvesting mastery. Placing a mining block marks its position, and breaking that block later
 * gives no mining credit. A fishing catch with drops awards fishing mastery. Every path looks up
 * the profile through RpgCollectionProgressionService, and nothing happens when that profile is
 * absent.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.definition.RpgCollectionProfileDefinition;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgCollectionProgressionEvents {
    /**
     * The scan runs only when f_19797_ is a multiple of this value, for example at 0, 20 and 40.
     */
    private static final int DISCOVERY_SCAN_INTERVAL_TICKS = 20;

    private RpgCollectionProgressionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, so the scan runs at most once per tick, and players that are
        // not ServerPlayer are skipped.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player
                && player.f_19797_ % DISCOVERY_SCAN_INTERVAL_TICKS == 0) {
            RpgCollectionProgressionService.discoverInventory(player);
        }
    }

    /**
     * LOWEST priority makes this handler run after the others on the bus, and Forge does not
     * deliver canceled events to handlers that do not ask for them, so a canceled break earns no
     * credit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        handleBlockBroken(event, false);
    }

    /**
     * Same path as onBlockBroken, but it routes awards through the test entry point that accepts
     * fake players.
     */
    public static void onBlockBrokenForTests(BlockEvent.BreakEvent event) {
        handleBlockBroken(event, true);
    }

    private static void handleBlockBroken(BlockEvent.BreakEvent event, boolean allowFakePlayer) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = event.getState();
        RpgCollectionProgressionService.profile().ifPresent(profile -> {
            // The placed-block record is fetched once per break and shared by both mining checks
            // below.
            RpgPlacedGatheringBlockData placedData = RpgPlacedGatheringBlockData.get(level.m_7654_());
            // The placed marker is consumed only for blocks in the mining list, and it is consumed
            // before the credit checks, so it is cleared even when credit is denied for another
            // reason.
            boolean placedMiningBlock = profile.mastery(RpgCollectionProfileDefinition.MasteryType.MINING)
                    .filter(mastery -> mastery.blockIds().contains(ForgeRegistries.BLOCKS.getKey(state.m_60734_())))
                    .map(ignored -> placedData.consumePlaced(level, event.getPos()))
                    .orElse(false);
            // Mining credit needs a true miningCreditSafe, a block that was not player-placed, and
            // a pass from qualifiesMining.
            profile.mastery(RpgCollectionProfileDefinition.MasteryType.MINING)
                    .filter(ignored -> placedData.miningCreditSafe())
                    .filter(ignored -> !placedMiningBlock)
                    .filter(mastery -> qualifiesMining(player, state, mastery))
                    .ifPresent(ignored -> recordMastery(player, RpgCollectionProfileDefinition.MasteryType.MINING, allowFakePlayer));
            // Harvesting is checked separately from mining, so a block listed under both masteries
            // can earn both on one break.
            profile.mastery(RpgCollectionProfileDefinition.MasteryType.HARVESTING)
                    .filter(mastery -> mastery.blockIds().contains(ForgeRegistries.BLOCKS.getKey(state.m_60734_())))
                    .filter(ignored -> isMatureCrop(state))
                    .ifPresent(ignored -> recordMastery(player, RpgCollectionProfileDefinition.MasteryType.HARVESTING, allowFakePlayer));
        });
    }

    /**
     * Only blocks in the mining list are marked as placed, so replanted crops still earn
     * harvesting credit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        RpgCollectionProgressionService.profile()
                .flatMap(profile -> profile.mastery(RpgCollectionProfileDefinition.MasteryType.MINING))
                .filter(mastery -> mastery.blockIds().contains(
                        ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_())))
                .ifPresent(ignored -> RpgPlacedGatheringBlockData.get(level.m_7654_()).markPlaced(level, event.getPos()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemFished(ItemFishedEvent event) {
        // An empty catch earns nothing, and a catch with drops adds exactly 1 whatever the number
        // of drops; fake players are refused because this uses the public recordMastery.
        if (!event.getDrops().isEmpty() && event.getEntity() instanceof ServerPlayer player) {
            RpgCollectionProgressionService.recordMastery(player, RpgCollectionProfileDefinition.MasteryType.FISHING, 1L);
        }
    }

    /**
     * The first IntegerProperty named "age" decides maturity: the crop counts only at the largest
     * allowed value, for example 7 for a 0 to 7 range. A block without such a property never
     * counts as mature.
     */
    static boolean isMatureCrop(BlockState state) {
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof IntegerProperty age && "age".equals(age.m_61708_())) {
                int maximum = age.m_6908_().stream().mapToInt(Integer::intValue).max().orElse(-1);
                return state.m_61143_(age) == maximum;
            }
        }
        return false;
    }

    /**
     * Credit needs the block to be in the mastery list. When m_60834_ is true for the state,
     * player.m_36298_ must also accept it. When the mastery sets denySilkTouch, the level of
     * f_44985_ on the held m_21205_ stack must be 0.
     */
    private static boolean qualifiesMining(
            ServerPlayer player,
            BlockState state,
            RpgCollectionProfileDefinition.Mastery mastery
    ) {
        if (!mastery.blockIds().contains(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))) {
            return false;
        }
        return (!state.m_60834_() || player.m_36298_(state))
                && (!mastery.denySilkTouch()
                || EnchantmentHelper.m_44843_(Enchantments.f_44985_, player.m_21205_()) == 0);
    }

    private static void recordMastery(
            ServerPlayer player,
            RpgCollectionProfileDefinition.MasteryType type,
            boolean allowFakePlayer
    ) {
        // The flag picks the test entry point, which does not reject fake players; each call
        // records an amount of 1.
        if (allowFakePlayer) {
            RpgCollectionProgressionService.recordMasteryForTests(player, type, 1L);
        } else {
            RpgCollectionProgressionService.recordMastery(player, type, 1L);
        }
    }
}
