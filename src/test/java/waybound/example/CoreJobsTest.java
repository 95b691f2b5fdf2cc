/*
 * Drives a scripted game host through player RPG scenarios (relog, lost capability data, death,
 * client sync gaps, class stat catalogs and old saves) and checks three things: the text that
 * inspect reports, the packets logged by run, and the client state that the sync manager and
 * catalog state expose. Every test logs in its own player name, so progression granted in one test
 * never shows up in another. Login and respawn are expected to push a full snapshot, as the sync
 * event handlers begin a session or resume after a death respawn.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.inspect;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;

import com.alrinia.marshalscharge.client.stat.ClientStatCatalogState;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;
import com.alrinia.marshalscharge.network.packet.ServerboundRequestPlayerRpgResync;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The player's RPG record: its capability, saves, respawns and the client's copy of it. */
class CoreJobsTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void relogKeepsProgressionAndTheClientGetsItAgain() {
        marshal("CoreRelog");
        run("/waybound progression grant_xp CoreRelog 500");
        // The relog must send a fresh snapshot, because logging in begins a new sync session
        // rather than waiting for a data change.
        assertTrue(run("relog").contains("[packet → CoreRelog] ClientboundPlayerRpgSnapshot"));
        String inspect = inspect("CoreRelog");
        // 500 granted xp lands the player on level 4 with 3 unspent points, and the slot 0 loadout
        // entry survives the save and load.
        assertTrue(inspect.contains("level=4, xp=500, unspent=3")
                && inspect.contains("loadout={0=marshals_charge:trip_maneuver}"), inspect);
        // If no client view exists, orElse gives 0 and the assertion fails, so this checks that
        // the snapshot reached the client mirror.
        assertEquals(4, ClientRpgSyncManager.renderView().map(PlayerRpgClientView::level).orElse(0));
    }

    @Test
    void blankLiveDataIsRecoveredFromTheShadowCopyAtLogin() {
        marshal("CoreShadow");
        run("/waybound progression grant_xp CoreShadow 500");
        // The live record comes back blank (as after a lost capability save); the copy in
        // ForgeData.PlayerPersisted is what the next login restores from.
        host.current().getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> data.copyFrom(new PlayerRpgData()));
        // The blanked record is only live state, so this relog is what has to bring class and
        // level back.
        run("relog");
        String inspect = inspect("CoreShadow");
        assertTrue(inspect.contains("class=marshals_charge:marshal") && inspect.contains("level=4, xp=500"), inspect);
    }

    @Test
    void deathKeepsTheClassAndRestoresTheRespawnMorale() {
        marshal("CoreDeath");
        run("/waybound progression grant_xp CoreDeath 500");
        // The death respawn is not an End exit, so the respawn handler resumes the session and a
        // snapshot is sent.
        assertTrue(run("die").contains("[packet → CoreDeath] ClientboundPlayerRpgSnapshot"));
        String inspect = inspect("CoreDeath");
        // Morale reads 50 after death, which is the respawn amount, while the class and level stay
        // as they were.
        assertTrue(inspect.contains("class=marshals_charge:marshal") && inspect.contains("level=4,")
                && inspect.contains("resources={marshals_charge:morale=50}"), inspect);
        assertEquals(50, ClientRpgSyncManager.renderView()
                .map(view -> view.resourceAmounts().get(new ResourceLocation("marshals_charge", "morale"))).orElse(0));
    }

    @Test
    void theClientMirrorTakesDeltasAndAsksForOneSnapshotAfterAGap() {
        // Switching the client to the new player empties its mirror, so the first delta is a gap.
        run("login CoreSync", "as CoreSync", "op CoreSync");
        List<String> select = run("/waybound class select marshal");
        // indexOf gives -1 when a line is missing, so the check below needs the delta first, then
        // the client's resync request, then the snapshot.
        int delta = select.indexOf("[packet → CoreSync] ClientboundPlayerRpgDelta");
        int request = select.indexOf("[packet → server] ServerboundRequestPlayerRpgResync");
        assertTrue(delta >= 0 && request > delta
                && select.indexOf("[packet → CoreSync] ClientboundPlayerRpgSnapshot") > request, select.toString());
        assertEquals(new ResourceLocation("marshals_charge", "marshal"),
                ClientRpgSyncManager.renderView().map(PlayerRpgClientView::classId).orElse(null));
        List<String> grant = run("/waybound progression grant_xp CoreSync 500");
        // Once the mirror holds a snapshot, later deltas apply directly and no new request is
        // made.
        assertTrue(grant.contains("[packet → CoreSync] ClientboundPlayerRpgDelta")
                && !grant.contains("[packet → server] ServerboundRequestPlayerRpgResync"), grant.toString());
        assertEquals(4, ClientRpgSyncManager.renderView().map(PlayerRpgClientView::level).orElse(0));
        // A second gap inside the 20 ticks after a served request is answered once they have passed.
        run("as Dev", "as CoreSync");
        assertTrue(run("/waybound progression grant_xp CoreSync 500")
                .contains("[packet → server] ServerboundRequestPlayerRpgResync"));
        // The deferred request is answered by the per-tick resync check once the 20-tick cooldown
        // has run out.
        assertTrue(run("tick 20").contains("[packet → CoreSync] ClientboundPlayerRpgSnapshot"));
        assertTrue(ClientRpgSyncManager.renderView().isPresent());
        // Requests closer than 20 ticks to the last served one wait for those 20 ticks.
        run("tick 20");
        // Both requests carry revision 5 and arrive in the same tick, so exactly one snapshot must
        // answer them.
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
        // Index 3 in this order is power, the entry whose maximum useful points are checked next.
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
        // The first save has xp, level and unspent_points but no class, so the class command must
        // still be allowed to choose one.
        old.m_128356_("xp", 500L);
        old.m_128405_("level", 4);
        old.m_128405_("unspent_points", 3);
        loadRpgSave(old);
        assertContains("Class selected: Marshal", run("/waybound class select marshal"));
        // The same tag is reused, now with a class and the schema 0 stats compound, so migration
        // must map both.
        old.m_128359_("class", "marshals_charge:rogue");
        CompoundTag stats = new CompoundTag();
        stats.m_128405_("marshals_charge:mobility", 1);
        old.m_128365_("stats", stats);
        loadRpgSave(old);
        String inspect = inspect("CoreOldSave");
        // Migration keeps the old numbers and marks the starter kit as claimed; 3 points are
        // counted as awarded for level 4.
        assertTrue(inspect.contains("class=marshals_charge:rogue, starterKitClaimed=true, level=4, xp=500, unspent=3, "
                + "levelPointsAwarded=3, allocated={marshals_charge:mobility=1}"), inspect);
    }

    /** Loads the current player from its own save with RPG as its RPG record, as a login does. */
    private void loadRpgSave(CompoundTag rpg) {
        // The player's full save is taken first so that only the RPG capability entry is replaced
        // before it is read back in.
        CompoundTag saved = host.current().m_20240_(new CompoundTag());
        saved.m_128469_("ForgeCaps").m_128365_("marshals_charge:player_rpg", rpg.m_6426_());
        host.current().m_20258_(saved);
    }
}
