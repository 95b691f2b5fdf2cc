/*
 * Checks the client side of the mod by scripting the shared ExampleHost. run and host.perform send
 * text commands such as key presses, clicks, ticks and relogs, and return the lines they produced:
 * packets in both directions, chat and action-bar text, sounds and draw calls. screen() renders
 * the open screen as text, so a test can assert on its labels and buttons. Each test joins its own
 * player at its own coordinates, while the two tests that take a @TempDir run a separate host
 * whose game directory outlives a restart.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.drawsLine;
import static waybound.example.HostSteps.join;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;

import com.alrinia.marshalscharge.client.classbook.ClassBookQuestScreen;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs: key mappings, screens, HUD, input hooks, nameplates and tooltips. */
class ClientJobsTest {
    /**
     * Every command in this class goes through this host; perform returns the lines that one
     * command produced.
     */
    private final ExampleHost host = ExampleHost.get();

    @Test
    void abilityAndClassBookKeysSendTheirRequests() {
        // 300 XP fills the rogue's first slot, so the key press activates Vanish rather than
        // reporting an empty slot.
        join("CliKeys", 1000, "rogue");
        run("/waybound progression grant_xp CliKeys 300");
        List<String> ability = host.perform("key key.marshals_charge.ability_slot_1");
        assertTrue(ability.contains("[packet → server] ServerboundActivateAbilitySlot"), ability.toString());
        assertTrue(ability.contains("[bar CliKeys] Vanish activated"), ability.toString());
        List<String> book = host.perform("key key.marshals_charge.open_class_book");
        assertTrue(book.contains("[packet → CliKeys] ClientboundOpenClassBook"), book.toString());
        // The server's ClientboundOpenClassBook reply must be among the lines, and the screen
        // field then holds a ClassBookQuestScreen.
        assertInstanceOf(ClassBookQuestScreen.class, host.minecraft().f_91080_);
        run("key key.marshals_charge.open_class_book");
        assertNull(host.minecraft().f_91080_, "the book's own key closes it");
    }

    @Test
    void classSelectionLeadsFromRosterToDetailAndChoosesTheClass() {
        offerClasses("CliPick");
        assertTrue(screen().contains("Choose Your Path"), screen());
        // The roster does not open on the Marshal; one press of right moves to it, as the Become a
        // Marshal button on the detail screen shows.
        run("press right", "click Select");
        String detail = screen();
        assertTrue(detail.contains("Aura of Order") && detail.contains("[button] Become a Marshal"), detail);
        run("click Back");
        assertTrue(screen().contains("[button] Select") && !screen().contains("Become"), screen());
        // Escape only opens the pause menu over the mandatory selection, and going back to the
        // game brings the roster back on the next tick.
        run("press esc");
        assertTrue(screen().startsWith("screen PauseScreen"), screen());
        run("click Back to Game", "tick 1");
        assertTrue(screen().contains("Choose Your Path"), "the mandatory screen reopens: " + screen());
        run("press right", "click Select");
        // A tick after the choice, the chat confirmation is in the output and no screen is left
        // open.
        List<String> chosen = run("click Become a Marshal", "tick 1");
        assertTrue(chosen.contains("[chat CliPick] You are now a Marshal."), chosen.toString());
        assertNull(host.minecraft().f_91080_);
        run("tp -11100 65 -10000"); // the new Marshal's aura leaves the spawn to the other tests
    }

    @Test
    void anExpiredOfferIsRefusedAndTheNewOfferLeadsBackToTheClasses() {
        offerClasses("CliStale");
        run("click Select");
        // As when the offer times out, the server drops its token.
        ClassSelectionSessionService.clear(host.current());
        // With the token gone, the choice is answered by ClientboundClassSelectionResult. The
        // screen then shows the expiry text and a disabled refresh button until new classes
        // arrive.
        List<String> refused = run("click Become");
        assertTrue(refused.contains("[packet → CliStale] ClientboundClassSelectionResult"), refused.toString());
        assertTrue(screen().contains("This offer has expired. Choose again.")
                && screen().contains("[button, disabled] Refreshing Classes…"), screen());
        // Forty ticks let the new offer reach the client, which swaps the refresh button for Back
        // to Classes.
        run("tick 40");
        assertTrue(screen().contains("[button] Back to Classes"), screen());
        run("click Back to Classes");
        assertTrue(screen().contains("[button] Select"), screen());
    }

    @Test
    void classBookTurnsItsPages() {
        join("CliBook", 1300, "marshal");
        run("key key.marshals_charge.open_class_book");
        String first = screen();
        // A marshal's book has nine pages. Previous is disabled on the first page, and Next moves
        // to page two, where Previous is enabled and Requirements and Level 5 appear.
        assertTrue(first.contains("Page 1 of 9") && first.contains("[button, disabled] Previous"), first);
        run("click Next");
        String second = screen();
        assertTrue(second.contains("Page 2 of 9") && second.contains("[button] Previous")
                && second.contains("Requirements") && second.contains("Level 5"), second);
        run("click Done");
        assertNull(host.minecraft().f_91080_);
    }

    @Test
    void thargusDialogueIsReadToTheEndAndAHitInterruptsAnother() {
        join("CliTalk", 1400, "marshal");
        String thargus = spawn("marshals_charge:thargus");
        run("use " + thargus, "tick 60");
        assertTrue(screen().contains("So you are CliTalk, the new recruit."), screen());
        List<String> read = new ArrayList<>();
        // Enter is pressed at most twelve times, and the loop stops as soon as the screen field is
        // null, so every line produced while reading is kept for the finish packet check.
        for (int press = 0; press < 12 && host.minecraft().f_91080_ != null; press++) {
            read.addAll(host.perform("press enter"));
        }
        assertTrue(read.contains("[packet → server] ServerboundDialogueFinished"), read.toString());
        assertNull(host.minecraft().f_91080_);

        join("CliTalk2", 1450, "marshal");
        // A second player starts a new conversation, and taking 2 damage before the next tick ends
        // it with an interrupt packet rather than a finish.
        run("use " + spawn("marshals_charge:thargus"), "hurt 2");
        assertTrue(run("tick 1").contains("[packet → server] ServerboundDialogueInterrupted"));
        assertNull(host.minecraft().f_91080_);
    }

    @Test
    void chandraOffersChoicesAndPlaysHerVoice() {
        join("CliChoose", 1500, "marshal");
        String chandra = spawn("marshals_charge:chandra");
        List<String> used = run("use " + chandra);
        // The voice line is matched only by its sound id prefix.
        assertTrue(used.stream().anyMatch(line -> line.startsWith("[sound] marshals_charge:chandra.")), used.toString());
        String choices = screen();
        assertTrue(choices.startsWith("screen DialogueChoiceScreen") && choices.contains("[button] Trade")
                && choices.contains("[button] Commission"), choices);
        List<String> escaped = run("press esc");
        assertEquals(List.of("pressed esc"), escaped, "Esc closes the choices and sends nothing");
        run("use " + chandra);
        // Choosing Commission sends the choice and replaces the choice screen with the ordinary
        // dialogue screen under Chandra's name.
        List<String> chosen = run("click Commission");
        assertTrue(chosen.contains("[packet → server] ServerboundChooseDialogueOption"), chosen.toString());
        assertTrue(screen().startsWith("screen DialogueScreen") && screen().contains("Chandra"), screen());
    }

    @Test
    void statPanelInTheInventorySpendsOnlyTheAvailablePoints() {
        join("CliStats", 1600, "marshal");
        run("/waybound progression grant_xp CliStats 300");
        run("inventory");
        assertTrue(screen().contains("Points available: 2"), screen());
        run("click 110 77", "click 110 77", "click 110 77"); // Defense "+"
        // The panel offers two points, so Apply counts two after three clicks: the third click is
        // not taken.
        assertTrue(screen().contains("Apply (2)"), screen());
        // Clicking Apply sends the allocation, and the server answers with
        // ClientboundStatAllocationResult; the record then holds defense at 3 with no points left.
        assertTrue(run("click 50 165").contains("[packet → CliStats] ClientboundStatAllocationResult"));
        List<String> applied = run("/waybound progression inspect CliStats");
        assertTrue(String.join("\n", applied).contains("allocated={marshals_charge:defense=3}"), applied.toString());
        assertTrue(screen().contains("Points available: 0"), screen());
    }

    @Test
    void configScreenOpensTheHudEditorWhoseCancelRestoresTheLayout() {
        join("CliLayout", 1700, "marshal");
        run("config");
        assertTrue(screen().contains("Waybound Settings"), screen());
        run("click Adjust HUD Layout", "click Visible", "click −");
        // Visible has toggled to Hidden, and one press of minus has left the group at 95%.
        assertTrue(screen().contains("[button] Hidden") && screen().contains("95%"), screen());
        assertFalse(drawsLine(run("hud"), ": CliLayout"), "the hidden character panel is not drawn");
        // Cancel returns to the settings screen and puts back the layout from before the editor
        // opened, so the hidden panel is drawn again.
        run("click Cancel");
        assertTrue(screen().startsWith("screen MarshalChargeConfigScreen"), screen());
        assertTrue(drawsLine(run("hud"), ": CliLayout"), "Cancel restored the layout");
        run("click Done");
        assertNull(host.minecraft().f_91080_);
    }

    @Test
    void hudShowsCharacterAbilitiesQuestTrackerAndParty() {
        join("CliLead", 1800, "druid");
        run("login CliHud", "/waybound party create", "/waybound party invite CliHud");
        // CliLead, a druid, creates the party and invites CliHud; CliHud then becomes the client,
        // takes the Marshal class and accepts, so both names belong on CliHud's HUD.
        run("as CliHud", "op CliHud", "tp -11800 65 -10000", "/waybound class select marshal", "/waybound party accept CliLead");
        // Talking to Thargus, closing with Esc and waiting twenty ticks is what puts Commission,
        // The Iron Spear and its 0/40 Iron Ingot count into the tracker checked below.
        run("use " + spawn("marshals_charge:thargus"), "press esc", "tick 20");
        List<String> hud = run("hud");
        // Each fragment begins with a colon because drawn HUD lines read position, colon, then
        // text, as in 44,11: Dev.
        for (String drawn : List.of(": CliHud", ": Lv", ": Stamina", ": G", ": K", ": Commission", ": The Iron Spear",
                ": Iron Ingot: 0/40", ": CliLead")) {
            assertTrue(drawsLine(hud, drawn), drawn + " in " + hud);
        }
    }

    @Test
    void vanishBreaksOnAnAttackAndCrouchingAgainLeavesStealth() {
        join("CliSneak", 1900, "rogue");
        run("/waybound progression grant_xp CliSneak 300", "key key.marshals_charge.ability_slot_1", "tick 1");
        // One tick after the slot press, the HUD shows Vanish with its 5 second timer.
        assertTrue(drawsLine(run("hud"), ": Vanish 5s"));
        List<String> attack = run("attack " + spawn("minecraft:zombie"));
        // An attack out of Vanish sends an offensive intent to the server, and the Vanish entry
        // leaves the HUD.
        assertTrue(attack.contains("[packet → server] ServerboundRogueOffensiveIntent"), attack.toString());
        assertFalse(run("hud").stream().anyMatch(line -> line.contains("Vanish")));

        join("CliCrouch", 1950, "rogue");
        // Crouching for 130 ticks enters Stealth; standing and crouching again then sends the
        // cancel packet.
        run("sneak on", "tick 130");
        assertTrue(drawsLine(run("hud"), ": Stealth"));
        run("sneak off");
        assertTrue(run("sneak on").contains("[packet → server] ServerboundCancelRogueStealth"));
        assertFalse(drawsLine(run("hud"), ": Stealth"));
        // The client is left standing, so the next command does not start mid-crouch.
        run("sneak off");
    }

    @Test
    void aHitMobShowsItsLevelOnTheNameplateUntilTheClientLogsOut() {
        join("CliPlate", 2000, "marshal");
        String zombieId = spawn("minecraft:zombie");
        List<String> hit = run("hold minecraft:iron_sword", "attack " + zombieId);
        // The hit makes the server send the mob's level, but the tag is drawn only while the
        // zombie is under the crosshair.
        assertTrue(hit.contains("[packet → CliPlate] ClientboundMobLevel"), hit.toString());
        assertEquals(List.of("no name tag over minecraft:zombie #" + zombieId), run("nameplate " + zombieId),
                "not under the crosshair");
        run("look " + zombieId);
        List<String> aimed = run("nameplate " + zombieId);
        assertTrue(aimed.size() == 1 && aimed.get(0).matches("name tag: Lv \\d+ Zombie"), aimed.toString());
        // A second player joining at the same spot replaces the session, and the stored level goes
        // with it even while aiming at the same zombie.
        join("CliPlate2", 2000, "marshal");
        run("look " + zombieId);
        assertEquals(List.of("no name tag over minecraft:zombie #" + zombieId), run("nameplate " + zombieId),
                "cleared with the old session");
    }

    @Test
    void aPlayerWhoLogsInBesideALevelledMobSeesItsLevel() {
        join("CliTrack", 2200, "marshal");
        String zombieId = spawn("minecraft:zombie");
        // The level is looked for only after a relog, so it must arrive with the login rather than
        // with the packet from the hit.
        run("hold minecraft:iron_sword", "attack " + zombieId, "relog", "look " + zombieId);
        List<String> shown = run("nameplate " + zombieId);
        assertTrue(shown.size() == 1 && shown.get(0).matches("name tag: Lv \\d+ Zombie"), shown.toString());
    }

    @Test
    void aHudGroupDraggedInTheEditorIsSavedAndDrawnThereAfterARestart(@TempDir Path game) {
        // The first host draws the character panel at 44,11, drags from 10,20 to 110,120, and
        // leaves through Done twice.
        List<String> moved = HostSteps.separate(game, List.of(), "op Dev", "/waybound class select marshal", "hud", "config",
                "click Adjust HUD Layout", "drag 10 20 110 120", "click Done", "click Done").lines();
        assertTrue(moved.contains("  44,11: Dev"), moved.toString());
        // A second host on the same game directory starts with the saved layout, so the Dev line
        // is drawn at 144,112 and no longer at 44,11.
        List<String> restarted = HostSteps.separate(game, List.of(), "op Dev", "/waybound class select marshal", "hud").lines();
        assertTrue(restarted.contains("  144,112: Dev") && !restarted.contains("  44,11: Dev"), restarted.toString());
    }

    @Test
    void aFrameDrawsTheBodiesTheirHeldItemsAndTheStagesOfTheLevel() {
        join("CliFrameDruid", 2300, "druid");
        run("hold marshals_charge:druid_iron_staff");
        join("CliFrame", 2300, "marshal");
        List<String> frame = run("tick 20", "frame");
        // The druid's body and staff, with the two quads of the staff model's baked orb core, and
        // the marshal's own Aura of Order band, drawn at a stage of the level.
        assertContains("[drawn] entity_cutout_no_cull/triangles minecraft:textures/entity/player/", frame);
        assertContains("[drawn] item_entity_translucent_cull marshals_charge:textures/item/druid_iron_staff.png 16 vertices", frame);
        assertContains("[drawn] entity_translucent_emissive marshals_charge:textures/effect/aura_of_order_blue_band.png", frame);
    }

    @Test
    void aDruidStaffIsDrawnWithItsOrbAndAnIronSwordWithout(@TempDir Path game) {
        // The orb is the item renderer mixin's drawing: a host in a JVM of its own applies the mixins.
        List<String> drawn = HostSteps.separate(game, List.of(), "op Dev", "/waybound class select marshal",
                "give minecraft:iron_sword", "inventory", "screen",
                "give marshals_charge:druid_sapling_staff", "inventory", "screen").lines();
        String orb = "  [image] minecraft:textures/entity/experience_orb.png";
        // The output is split at the line that echoes the staff's give command, so the sword's
        // inventory draw must show no orb and the staff's must show one. If that line were
        // missing, indexOf would give -1 and subList would throw.
        int staff = drawn.indexOf("> give marshals_charge:druid_sapling_staff");
        assertFalse(drawn.subList(0, staff).contains(orb), drawn.toString());
        assertTrue(drawn.subList(staff, drawn.size()).contains(orb), drawn.toString());
    }

    @Test
    void tooltipsDescribeSnareRecuperationPoisonAndDualWield() {
        join("CliTips", 2100, "rogue");
        // Epic Fight adds its style line to its weapons' tooltips, and the mod's listener, the last
        // to run, relabels Two Hand on rogue daggers only.
        assertEquals(List.of("Iron Spear", "When you hit a creature:", "Slowness I for 4 seconds", "Two Hand"),
                run("tooltip marshals_charge:marshal_iron_spear"));
        // Only the first two staff lines are compared, the name and the 10% Recuperation line; any
        // later lines are not checked.
        assertEquals(List.of("Iron Druid Staff", "Recuperation: you tire 10% more slowly"),
                run("tooltip marshals_charge:druid_iron_staff").subList(0, 2));
        assertEquals(List.of("Iron Rogue Dagger", "Weakness Poison", "Hits on hostile creatures inflict Weakness for 4 seconds",
                "Dual wield: hold a dagger in each hand"), run("tooltip marshals_charge:rogue_iron_dagger"));
    }

    /** A new player whose client receives its login, and with it the class selection offer. */
    private void offerClasses(String name) {
        run("login " + name, "as " + name, "relog");
    }

    private String screen() {
        // Joins all the lines the screen command prints, so contains checks the whole screen and
        // startsWith checks the first line, which names the screen class.
        return String.join("\n", host.perform("screen"));
    }
}
