package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinia.marshalscharge.client.stat.ClientStatAllocationFeedback;
import com.alrinia.marshalscharge.client.stat.ClientStatCatalogState;
import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudAnchor;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;
import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;
import com.alrinia.marshalscharge.network.packet.ServerboundApplyStatAllocation;
import com.alrinia.marshalscharge.network.packet.ServerboundRequestPlayerRpgResync;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService.BatchAllocationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The player's RPG record: its capability, saves, respawns and the client's copy of it. */
class CoreJobsTest {
    private static final ResourceLocation MORALE = new ResourceLocation("marshals_charge", "morale");
    private static final ResourceLocation GROWTH = new ResourceLocation("marshals_charge", "growth");
    private static final ResourceLocation STEALTH = new ResourceLocation("marshals_charge", "stealth");
    private static final ResourceLocation POWER = new ResourceLocation("marshals_charge", "power");
    private static final ResourceLocation RECOVERY = new ResourceLocation("marshals_charge", "recovery");
    private final ExampleHost host = ExampleHost.get();

    @Test
    void relogKeepsProgressionAndTheClientGetsItAgain() {
        marshal("CoreRelog");
        run("/waybound progression grant_xp CoreRelog 500");
        String relog = String.join("\n", run("relog"));
        assertTrue(relog.contains("[packet → CoreRelog] ClientboundPlayerRpgSnapshot"), relog);
        String inspect = inspect("CoreRelog");
        assertTrue(inspect.contains("level=4, xp=500, unspent=3")
                && inspect.contains("loadout={0=marshals_charge:trip_maneuver}"), inspect);
    }

    @Test
    void blankLiveDataIsRecoveredFromTheShadowCopyAtLogin() {
        marshal("CoreShadow");
        run("/waybound progression grant_xp CoreShadow 500");
        // The live record comes back blank (as after a lost capability save); the copy in
        // ForgeData.PlayerPersisted is what the next login restores from.
        host.current().getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> data.copyFrom(new PlayerRpgData()));
        run("relog");
        String inspect = inspect("CoreShadow");
        assertTrue(inspect.contains("class=marshals_charge:marshal") && inspect.contains("level=4, xp=500"), inspect);
    }

    @Test
    void deathKeepsTheClassAndRestoresTheRespawnMorale() {
        marshal("CoreDeath");
        run("/waybound progression grant_xp CoreDeath 500");
        String died = String.join("\n", run("die"));
        assertTrue(died.contains("[packet → CoreDeath] ClientboundPlayerRpgSnapshot"), died);
        String inspect = inspect("CoreDeath");
        assertTrue(inspect.contains("class=marshals_charge:marshal") && inspect.contains("level=4,")
                && inspect.contains("resources={marshals_charge:morale=50}"), inspect);
        assertEquals(50, ClientRpgSyncManager.renderView().map(view -> view.resourceAmounts().get(MORALE)).orElse(0));
    }

    @Test
    void theClientMirrorTakesDeltasAndAsksForOneSnapshotAfterAGap() {
        // Switching the client to the new player empties its mirror, so the first delta is a gap.
        run("login CoreSync", "as CoreSync", "op CoreSync");
        List<String> select = run("/waybound class select marshal");
        int delta = select.indexOf("[packet → CoreSync] ClientboundPlayerRpgDelta");
        int request = select.indexOf("[packet → server] ServerboundRequestPlayerRpgResync");
        assertTrue(delta >= 0 && request > delta
                && select.indexOf("[packet → CoreSync] ClientboundPlayerRpgSnapshot") > request, select.toString());
        assertEquals(new ResourceLocation("marshals_charge", "marshal"),
                ClientRpgSyncManager.renderView().map(PlayerRpgClientView::classId).orElse(null));
        List<String> grant = run("/waybound progression grant_xp CoreSync 500");
        assertTrue(grant.contains("[packet → CoreSync] ClientboundPlayerRpgDelta")
                && !grant.contains("[packet → server] ServerboundRequestPlayerRpgResync"), grant.toString());
        assertEquals(4, ClientRpgSyncManager.renderView().map(PlayerRpgClientView::level).orElse(0));
        // Requests closer than 20 ticks to the last served one are dropped.
        run("tick 20");
        ModNetwork.sendToServer(new ServerboundRequestPlayerRpgResync(5));
        ModNetwork.sendToServer(new ServerboundRequestPlayerRpgResync(5));
        assertEquals(1, run("tick 1").stream().filter("[packet → CoreSync] ClientboundPlayerRpgSnapshot"::equals).count());
    }

    @Test
    void choosingAClassSendsItsStatCatalog() {
        run("login CoreCatalog", "as CoreCatalog", "op CoreCatalog");
        assertTrue(run("/waybound class select rogue").contains("[packet → CoreCatalog] ClientboundStatCatalog"));
        ClientboundStatCatalog catalog = ClientStatCatalogState.current().orElseThrow();
        assertEquals("class.marshals_charge.rogue", catalog.classNameKey());
        assertEquals(List.of("defense", "discipline", "mobility", "power", "recovery", "vitality"),
                catalog.entries().stream().map(entry -> entry.id().m_135815_()).toList());
        assertEquals(50, catalog.entries().get(3).maximumUsefulPoints());
        assertEquals(Map.of(new ResourceLocation("marshals_charge", "mobility"), 1), catalog.classStartingStats());
    }

    @Test
    void anUnversionedSaveIsMigratedAndOneWithoutAClassStillChoosesOne() {
        run("login CoreOldSave", "as CoreOldSave", "op CoreOldSave");
        // Schema 0 named the fields class, xp and unspent_points and kept stats as a compound.
        CompoundTag old = new CompoundTag();
        old.m_128356_("xp", 500L);
        old.m_128405_("level", 4);
        old.m_128405_("unspent_points", 3);
        loadRpgSave(old);
        assertContains("Class selected: Marshal", run("/waybound class select marshal"));
        old.m_128359_("class", "marshals_charge:rogue");
        CompoundTag stats = new CompoundTag();
        stats.m_128405_("marshals_charge:mobility", 1);
        old.m_128365_("stats", stats);
        loadRpgSave(old);
        String inspect = inspect("CoreOldSave");
        assertTrue(inspect.contains("class=marshals_charge:rogue, starterKitClaimed=true, level=4, xp=500, unspent=3, "
                + "levelPointsAwarded=3, allocated={marshals_charge:mobility=1}"), inspect);
    }

    /** Loads the current player from its own save with RPG as its RPG record, as a login does. */
    private void loadRpgSave(CompoundTag rpg) {
        CompoundTag saved = host.current().m_20240_(new CompoundTag());
        saved.m_128469_("ForgeCaps").m_128365_("marshals_charge:player_rpg", rpg.m_6426_());
        host.current().m_20258_(saved);
    }

    @Test
    void allocatedPowerRaisesAttackDamageAndRecoveryHeals() {
        marshal("CoreStats");
        run("/waybound progression grant_xp CoreStats 3000", "tp 700 65 700", "hold minecraft:stick");
        assertContains("(health 9.0 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
        // The stat panel's Apply sends this packet from the client.
        ModNetwork.sendToServer(new ServerboundApplyStatAllocation(Map.of(POWER, 4, RECOVERY, 5)));
        assertTrue(run("tick 1").contains("[packet → CoreStats] ClientboundStatAllocationResult"));
        assertEquals(BatchAllocationStatus.APPLIED, lastAllocationStatus());
        String inspect = inspect("CoreStats");
        assertTrue(inspect.contains("unspent=0,") && inspect.contains("power=4") && inspect.contains("recovery=5"), inspect);
        assertContains("(health 8.6 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
        run("hurt 5", "tick 20");
        assertEquals(15.1F, host.current().m_21223_(), 0.001F);
        // Modifiers are transient: the login puts them back.
        run("relog", "tp 700 65 700", "hold minecraft:stick");
        assertContains("(health 8.6 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
    }

    @Test
    void aStatRequestIsAppliedWholeOrNotAtAll() {
        marshal("CoreRefused");
        run("/waybound progression grant_xp CoreRefused 500");
        // power sorts before recovery: power 2 fits the 3 points, recovery 2 then does not.
        for (Map<ResourceLocation, Integer> request : List.of(Map.of(POWER, 2, RECOVERY, 2), Map.of(POWER, 51),
                Map.of(new ResourceLocation("marshals_charge", "luck"), 1))) {
            ModNetwork.sendToServer(new ServerboundApplyStatAllocation(request));
            run("tick 1");
            assertTrue(List.of(BatchAllocationStatus.INSUFFICIENT_POINTS, BatchAllocationStatus.WOULD_EXCEED_STAT_CAP,
                    BatchAllocationStatus.UNKNOWN_STAT).contains(lastAllocationStatus()), request.toString());
        }
        assertTrue(inspect("CoreRefused").contains("unspent=3, levelPointsAwarded=3, allocated={marshals_charge:defense=1}"));
        // A player still choosing a class gets no answer at all.
        run("login CoreLocked", "as CoreLocked");
        ModNetwork.sendToServer(new ServerboundApplyStatAllocation(Map.of(POWER, 1)));
        assertTrue(!run("tick 1").contains("[packet → CoreLocked] ClientboundStatAllocationResult"));
    }

    @Test
    void moraleComesFromHostileHitsAtMostOncePerSecondAndBackOutOfCombat() {
        marshal("CoreMorale");
        run("die", "tp 800 65 800", "hold minecraft:stick");
        String zombie = spawn("minecraft:zombie 800 65 802");
        assertEquals(List.of(52, 52, 54), List.of(moraleAfter("attack " + zombie, "tick 10"),
                moraleAfter("attack " + zombie, "tick 10"), moraleAfter("attack " + zombie)));
        // Away from the fight, recovery waits 100 ticks, then gives 2 every 20.
        run("tp 900 65 900");
        assertEquals(54, moraleAfter("tick 99"));
        assertTrue(moraleAfter("tick 41") >= 56);
    }

    @Test
    void growthDecaysOnePointEverySixtyTicks() {
        run("login CoreGrowth", "as CoreGrowth", "op CoreGrowth", "/waybound class select druid", "tp 1000 65 1000");
        // The third staff hit blooms and its mote brings growth.
        String zombie = spawn("minecraft:zombie 1000 65 1002");
        run("attack " + zombie, "tick 12", "attack " + zombie, "tick 12", "attack " + zombie);
        int growth = amountAfter(GROWTH, "tick 40");
        assertTrue(growth > 0);
        assertEquals(growth - 1, amountAfter(GROWTH, "tick 60"));
    }

    @Test
    void stealthIsShownToTheRogueAndClearedWhenItBreaks() {
        run("login CoreStatus", "as CoreStatus", "op CoreStatus", "/waybound class select rogue", "tp 1200 65 1200", "tick 20");
        // Crouching reaches the server with the next tick; the charge takes 60 more.
        run("sneak on");
        assertTrue(run("tick 61").contains("[packet → CoreStatus] ClientboundPlayerStatuses"));
        int self = host.current().m_19879_();
        assertTrue(ClientPlayerStatusState.isActive(self, STEALTH));
        run("sneak off", "attack " + spawn("minecraft:cow 1200 65 1202"));
        assertTrue(ClientPlayerStatusState.statuses(self).isEmpty());
    }

    @Test
    void aMobTakesItsLevelFromThePlayerItFightsUntilReset() {
        marshal("CoreMob");
        run("/waybound progression grant_xp CoreMob 3000", "tp 1300 65 1300", "hold minecraft:stick");
        String id = spawn("minecraft:zombie 1300 65 1302");
        LivingEntity zombie = (LivingEntity) host.server().m_129783_().m_6815_(Integer.parseInt(id));
        String inspect = "/waybound mob inspect " + zombie.m_20148_();
        assertContains("Zombie: assigned=false, level=0, profile=none, participants=0", run(inspect));
        assertContains("[packet → CoreMob] ClientboundMobLevel", run("attack " + id));
        String state = String.join("", run(inspect));
        int level = mobLevel(run(inspect));
        // Level 10 plus an offset of -3..+4; health grows 3 % a level.
        assertTrue(level >= 7 && level <= 14 && state.contains("profile=marshals_charge:standard, participants=1"), state);
        assertEquals(20.0F * (1.0F + 0.03F * (level - 1)), zombie.m_21233_(), 0.001F);
        assertContains("Reset Waybound encounter state for Zombie", run("/waybound mob reset " + zombie.m_20148_()));
        assertContains("Zombie: assigned=false", run(inspect));
        assertEquals(20.0F, zombie.m_21233_());
    }

    @Test
    void aKillPaysClassExperienceSharedWithThoseWhoHelped() {
        marshal("CoreKiller");
        run("tp 1400 65 1400", "hold minecraft:diamond_sword");
        marshal("CoreHelper");
        run("tp 1401 65 1400", "hold minecraft:diamond_sword");
        marshal("CoreBystander");
        run("tp 1399 65 1400");
        String zombie = spawn("minecraft:zombie 1400 65 1402");
        run("as CoreHelper", "attack " + zombie, "tick 10", "as CoreKiller");
        for (int hit = 0; hit < 5 && host.server().m_129783_().m_6815_(Integer.parseInt(zombie)) != null; hit++) {
            run("attack " + zombie, "tick 10");
        }
        // 5 vanilla XP x 5, two recipients: 25 x (0.5 + 0.5 / 2) = 18 each.
        for (String player : List.of("CoreKiller 18", "CoreHelper 18", "CoreBystander 0")) {
            String[] expected = player.split(" ");
            assertContains("xp=" + expected[1] + ",", List.of(inspect(expected[0])));
        }
    }

    @Test
    void experienceLevelsUpToTheCurveCapAndUnlocksTheClassAbilities() {
        marshal("CoreCap");
        assertContains("Applied 224420 RPG XP to CoreCap (level 1 -> 50, stat points +49)",
                run("/waybound progression grant_xp CoreCap 9000000000000000"));
        String inspect = inspect("CoreCap");
        assertTrue(inspect.contains("level=50, xp=224420, unspent=49, levelPointsAwarded=49")
                && inspect.contains("marshals_charge:desperate_fury]") && inspect.contains("3=marshals_charge:desperate_fury"), inspect);
        assertContains("Applied 0 RPG XP to CoreCap (level 50 -> 50, stat points +0)", run("/waybound progression grant_xp CoreCap 5"));
    }

    @Test
    void progressionCommandsResetAndValidateAndRefuseBadInput() {
        marshal("CoreCmd");
        run("/waybound progression grant_xp CoreCmd 3000");
        assertContains("Reset leveling for CoreCmd while preserving class, quests, and class starting stats",
                run("/marshalscharge progression reset_leveling CoreCmd"));
        assertTrue(inspect("CoreCmd").contains("level=1, xp=0, unspent=0, levelPointsAwarded=0, allocated={marshals_charge:defense=1}"));
        assertContains("CoreCmd progression is internally consistent", run("/waybound progression validate CoreCmd"));
        assertContains("No player was found", run("/waybound progression inspect CoreNobody"));
        assertContains("Long must not be less than 1", run("/waybound progression grant_xp CoreCmd 0"));
        host.server().setPermissionLevel(host.current().m_36316_(), 0);
        assertContains("Incorrect argument for command", run("/waybound progression grant_xp CoreCmd 100"));
        assertContains("Incorrect argument for command", run("/waybound mob inspect CoreCmd"));
        assertTrue(inspect("CoreCmd").isEmpty());
    }

    @Test
    void aFirstFindAndMinedOrePayExperienceButPlacedOreAndSilkTouchDoNot() {
        marshal("CoreFinder");
        run("give minecraft:diamond");
        assertContains("[chat CoreFinder] New discoveries: 1 (+500 class experience)", run("tick 20"));
        run("give minecraft:diamond");
        assertTrue(run("tick 20").stream().noneMatch(line -> line.contains("New discoveries")));
        run("tp 1500 65 1500", "hold minecraft:iron_pickaxe");
        // Ore the world generated, then ore a player placed, then generated ore under Silk Touch.
        generateOre(1501);
        run("break 1501 65 1500", "place minecraft:diamond_ore 1502 65 1500", "break 1502 65 1500");
        host.current().m_21205_().m_41663_(Enchantments.f_44985_, 1);
        generateOre(1503);
        run("break 1503 65 1500");
        String inspect = inspect("CoreFinder");
        // Mining pays floor(count x 700 / 50) over its milestones: 14 for one ore.
        assertTrue(inspect.contains("xp=514,") && inspect.contains("discoveries=1, gathering={marshals_charge:mining=1}"), inspect);
    }

    @Test
    void hudConfigValuesMoveAndHideTheCharacterPanelAndTheKeyHints() {
        run("login CoreHud", "as CoreHud", "op CoreHud", "/waybound class select marshal");
        ClientHudConfig.HudGroupOptions character = ClientHudConfig.group(HudGroup.CHARACTER);
        try {
            int[] name = drawnAt("CoreHud");
            assertTrue(name[0] < 100 && name[1] < 60 && drawnAt("G") != null, Arrays.toString(name));
            character.setAnchor(HudAnchor.BOTTOM_RIGHT);
            character.setOffsets(-10, -18);
            ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.set(false);
            name = drawnAt("CoreHud");
            assertTrue(name[0] > 213 && name[1] > 120 && drawnAt("G") == null, Arrays.toString(name));
            character.setVisible(false);
            assertEquals(null, drawnAt("CoreHud"));
        } finally {
            character.reset();
            ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.set(true);
        }
    }

    /** Where one HUD frame draws TEXT, or null. */
    private int[] drawnAt(String text) {
        return run("hud").stream().filter(line -> line.endsWith(": " + text)).findFirst()
                .map(line -> Arrays.stream(line.substring(0, line.indexOf(':')).split(",")).mapToInt(Integer::parseInt).toArray())
                .orElse(null);
    }

    private void generateOre(int x) {
        host.server().m_129783_().m_7731_(new BlockPos(x, 65, 1500),
                ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "diamond_ore")).m_49966_(), 3);
    }

    @Test
    void aStrongerFighterRaisesAMobsLevelAndAWeakerOneNeverLowersIt() {
        marshal("CoreRookie");
        run("tp 1600 65 1600", "hold minecraft:stick");
        marshal("CoreVeteran");
        run("/waybound progression grant_xp CoreVeteran 9000000000000000", "tp 1601 65 1600", "hold minecraft:stick");
        String id = spawn("minecraft:zombie 1600 65 1602");
        String inspect = "/waybound mob inspect " + host.server().m_129783_().m_6815_(Integer.parseInt(id)).m_20148_();
        run("as CoreRookie", "attack " + id, "tick 10");
        int rookieLevel = mobLevel(run(inspect));
        run("as CoreVeteran", "attack " + id, "tick 10");
        int veteranLevel = mobLevel(run(inspect));
        run("as CoreRookie", "attack " + id);
        assertTrue(rookieLevel <= 5 && veteranLevel >= 47 && mobLevel(run(inspect)) == veteranLevel,
                rookieLevel + " " + veteranLevel);
    }

    private static int mobLevel(List<String> inspect) {
        return Integer.parseInt(String.join("", inspect).replaceAll(".*level=(\\d+),.*", "$1"));
    }

    private int moraleAfter(String... actions) {
        return amountAfter(MORALE, actions);
    }

    private int amountAfter(ResourceLocation resource, String... actions) {
        run(actions);
        return host.current().getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .map(data -> data.resourceAmounts().getOrDefault(resource, -1)).orElse(-1);
    }

    /** Logs NAME in as the current operator and selects the Marshal. */
    private void marshal(String name) {
        run("login " + name, "as " + name, "op " + name, "/waybound class select marshal");
    }

    /** Spawns an entity ("TYPE X Y Z") and returns its id. */
    private String spawn(String typeAndPosition) {
        String line = run("spawn " + typeAndPosition).get(0);
        return line.substring(line.indexOf('#') + 1, line.indexOf(" at "));
    }

    private static void assertContains(String expected, List<String> lines) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), expected + " in " + lines);
    }

    private static BatchAllocationStatus lastAllocationStatus() {
        return ClientStatAllocationFeedback.snapshot().result().map(ClientboundStatAllocationResult::status).orElse(null);
    }

    private String inspect(String name) {
        return run("/waybound progression inspect " + name).stream()
                .filter(line -> line.contains("] " + name + ": class=")).findFirst().orElse("");
    }

    private List<String> run(String... actions) {
        List<String> out = new ArrayList<>();
        for (String action : actions) {
            out.addAll(host.perform(action));
        }
        return out;
    }
}
