/*
 * Drives the example host with scripted command strings and checks class selection, the lock on a
 * player who has no class yet, and the commissions that Thargus, Dordrict and Renwald start, track
 * and take back. Each test uses its own player name and coordinates, so one test's class,
 * commission or mobs do not reach another. Every step goes through run, and the assertions search
 * the output lines it returns, such as chat, packets, HUD and screen dumps. Step order matters:
 * time changes, dialogue closes and item gives all change what the next use or command reports.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.structure.LodgeWorldData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Class selection and its quarantine, and the commissions the NPCs give, track and take back. */
class QuestJobsTest {
    private final ExampleHost host = ExampleHost.get();

    /**
     * QuestPicker keeps marshal after the first select, so both the screen request and a second
     * select are refused, and the refusal names the class already held. The unknown-class case
     * uses a fresh classless player, and its reply adds the marshals_charge namespace to the bare
     * word wizard.
     */
    @Test
    void theClassCommandsOfferTheScreenAndRefuseASecondOrUnknownClass() {
        run("login QuestPicker", "as QuestPicker", "op QuestPicker");
        assertContains("[packet → QuestPicker] ClientboundOpenClassSelection", run("/waybound class"));
        run("/waybound class select marshal");
        assertContains("[chat QuestPicker] You have already chosen a class.", run("/waybound class"));
        assertContains("[chat QuestPicker] You already selected marshals_charge:marshal", run("/waybound class select rogue"));
        run("login QuestWizard", "as QuestWizard", "op QuestWizard");
        assertContains("[chat QuestWizard] Unknown class: marshals_charge:wizard", run("/waybound class select wizard"));
    }

    @Test
    void aClasslessPlayerIsHeldInPlaceUnhurtAndSilencedUntilTheyChoose() {
        // No class is selected, so the lock applies. The single tick after the teleport is the
        // first locked tick, and the later checks compare against the position and inventory it
        // found.
        run("login QuestFrozen", "as QuestFrozen", "tp -21000 65 20000", "tick 1");
        String zombie = spawn("minecraft:zombie -21000 65 20002");
        // Moving ten blocks and gaining three diamonds in one tick must both be undone by the
        // lock: the next two assertions see the old position and an empty inventory.
        run("tp -21010 70 20000", "give minecraft:diamond 3", "tick 1");
        assertEquals(new Vec3(-21000, 65, 20000), host.current().m_20182_(), "held at the first locked tick's position");
        assertTrue(run("inv").isEmpty());
        assertContains("QuestFrozen was not hurt", run("hurt 5"));
        assertContains("(health 20.0 / 20.0)", run("attack " + zombie));
        assertContains("breaking -21000, 64, 20000 was refused", run("break -21000 64 20000"));
        assertContains("using 1 minecraft:stick was refused", run("hold minecraft:stick", "use"));
        // While locked the party command returns 0 and prints nothing, and no party is made,
        // because the same player still has no party after choosing a class.
        assertEquals(List.of("-> 0"), run("/waybound party create"));
        // The class command still answers while locked, because choosing a class is what ends the
        // lock.
        assertContains("[packet → QuestFrozen] ClientboundOpenClassSelection", run("/waybound class"));
        run("op QuestFrozen", "/waybound class select druid");
        assertContains("[chat QuestFrozen] You are not in a party.", run("/waybound party"));
    }

    @Test
    void thargusOffersTheIronSpearTracksItAndTakesItBackForExperienceAndTheRecipe() {
        marshal("QuestSpear", -21100);
        String thargus = spawn("marshals_charge:thargus -21100 65 20002");
        // Using Thargus with no active commission starts The Iron Spear and lists each requirement
        // at zero.
        List<String> offered = run("use " + thargus);
        assertContains("[chat QuestSpear] Commission started: The Iron Spear", offered);
        assertContains("[chat QuestSpear] - Iron Ingot: 0/40", offered);
        // After esc closes the dialogue, the HUD dump shows the tracked commission's title at
        // 352,82.
        assertContains("352,82: The Iron Spear", run("press esc", "hud"));
        // 40 iron and 15 leather are given, but gold stays one short at 4, so the next use reports
        // progress instead of completing.
        run("give minecraft:iron_ingot 40", "give minecraft:leather 15", "give minecraft:gold_ingot 4");
        assertContains("[chat QuestSpear] - Gold Ingot: 4/5", run("use " + thargus, "press esc"));
        // The fifth gold ingot completes the set, so this single use takes the items back and
        // grants both rewards.
        List<String> completed = run("give minecraft:gold_ingot 1", "use " + thargus);
        assertContains("[chat QuestSpear] Commission completed: The Iron Spear", completed);
        assertContains("[chat QuestSpear] Recipe unlocked: Iron Spear", completed);
        assertContains("[chat QuestSpear] +1000 class experience", completed);
    }

    @Test
    void theClassBookKeyShowsTheOwnClassCommissions() {
        marshal("QuestBook", -21200);
        run("use " + spawn("marshals_charge:thargus -21200 65 20002"), "press esc");
        // The class book opens through its key binding, and its first page of nine lists the
        // active commission with its 0/40 progress.
        assertContains("[packet → QuestBook] ClientboundOpenClassBook", run("key key.marshals_charge.open_class_book"));
        String book = String.join("\n", run("screen"));
        assertTrue(book.contains("screen ClassBookQuestScreen") && book.contains("The Iron Spear")
                && book.contains("Page 1 of 9") && book.contains("Active") && book.contains("Iron Ingot: 0/40"), book);
    }

    @Test
    void theNextCommissionWaitsForItsDelayAndTheMorningThenCountsKills() {
        marshal("QuestDelay", -21300);
        String thargus = spawn("marshals_charge:thargus -21300 65 20002");
        assertContains("There is no active Marshal commission to complete", run("/marshal complete"));
        // The first commission starts and is completed at once at day time 1000, which starts the
        // 48,000-tick wait for the next one.
        run("use " + thargus, "press esc", "time 1000", "/marshal complete");
        // 48,000 ticks after the completion, and only in the morning (day time % 24,000 < 6,000).
        for (String time : List.of("time 48999", "time 61000")) {
            // 48999 is one tick before 1000 + 48000. 61000 is past the delay, but 61000 % 24000 =
            // 13000 is not morning. So neither use may start a commission.
            assertFalse(String.join("\n", run(time, "use " + thargus, "press esc")).contains("Commission started"), time);
        }
        // 73000 is past 49000 and 73000 % 24000 = 1000 < 6000, so the next commission starts.
        assertContains("[chat QuestDelay] Commission started: The Iron Longsword", run("time 73000", "use " + thargus));
        // Thargus strikes monsters near him, so the zombie is fought well away from him.
        run("press esc", "tp -21350 65 20000", "tick 1", "hold minecraft:netherite_sword");
        String zombie = spawn("minecraft:zombie -21350 65 20002");
        // Up to five hits, twenty ticks apart, stopping as soon as the entity lookup returns null.
        // Only one counted kill is needed below.
        for (int hit = 0; hit < 5 && entity(zombie) != null; hit++) {
            run("attack " + zombie, "tick 20");
        }
        assertContains("[chat QuestDelay] - Zombie: 1/10", run("use " + thargus));
        // /marshal complete hands out the reward even at 1/10, and the longsword ends up in the
        // inventory.
        List<String> completed = run("/marshal complete");
        assertContains("[chat QuestDelay] Reward received: Iron Longsword", completed);
        assertContains("marshals_charge:marshal_iron_longsword", run("inv"));
    }

    @Test
    void anItemRewardThatDoesNotFitWaitsForTheNextLogin() {
        marshal("QuestPending", -21400);
        String thargus = spawn("marshals_charge:thargus -21400 65 20002");
        // The first commission is completed at 1000 and the second starts at 49000, exactly when
        // the delay ends and still morning (49000 % 24000 = 1000).
        run("use " + thargus, "press esc", "time 1000", "/marshal complete", "time 49000", "use " + thargus, "press esc");
        // 36 stacks of 64 dirt fill the 36 main inventory slots, so the longsword has nowhere to
        // go.
        for (int stack = 0; stack < 36; stack++) {
            run("give minecraft:dirt 64");
        }
        assertContains("[chat QuestPending] Reward waiting for inventory space: Iron Longsword", run("/marshal complete"));
        // Dying empties the inventory; the login hands the reward over.
        run("die", "relog");
        // The waiting reward goes into slot 0, the first free slot of the inventory the death
        // emptied.
        assertContains("slot 0: 1 marshals_charge:marshal_iron_longsword", run("inv"));
    }

    @Test
    void dordrictTakesBackLeavesOnlyWhenTwentyAreOfOneKind() {
        start("QuestLeaves", "druid", -21500, 20000);
        run("tick 1");
        String dordrict = spawn("marshals_charge:dordrict -21500 65 20002");
        // Dordrict's commission starts or is handed in only after his dialogue's Commission button
        // is clicked.
        assertContains("[chat QuestLeaves] Commission started: The Natural Order",
                run("use " + dordrict, "click Commission", "press esc"));
        // This makes 20 leaves in all, split 15 oak and 5 spruce, and the progress counts only the
        // largest single kind: 15/20.
        run("give minecraft:oak_leaves 15", "give minecraft:spruce_leaves 5");
        assertContains("[chat QuestLeaves] - Leaves of one kind: 15/20", run("use " + dordrict, "click Commission", "press esc"));
        // Five more oak make 20 of one kind, and that completes the commission.
        List<String> completed = run("give minecraft:oak_leaves 5", "use " + dordrict, "click Commission");
        assertContains("[chat QuestLeaves] Commission completed: The Natural Order", completed);
        assertContains("[chat QuestLeaves] Recipe unlocked: Iron Druid Staff", completed);
    }

    @Test
    void renwaldTakesBackTheRogueCommissionsAndOffersEachNextOne() {
        // The Lodge origin must already be set, or orElseThrow fails the test. The teleport goes
        // to the origin plus 10, 2, 9, the spot that starts the introduction.
        BlockPos origin = LodgeWorldData.get(host.server()).origin().orElseThrow();
        run("login QuestRogue", "as QuestRogue", "op QuestRogue", "/waybound class select rogue",
                "tp " + (origin.m_123341_() + 10) + " " + (origin.m_123342_() + 2) + " " + (origin.m_123343_() + 9), "tick 20");
        // Dordrict's and then Renwald's introduction at the Lodge door end with the first commission.
        List<String> introduction = new ArrayList<>();
        // Each enter press moves the dialogue on. There are at most 40 presses, and the loop stops
        // once any collected line reports a started commission.
        for (int step = 0; step < 40 && !String.join("\n", introduction).contains("Commission started"); step++) {
            introduction.addAll(run("press enter", "tick 5"));
        }
        assertContains("[chat QuestRogue] Commission started: The Iron Dagger", introduction);
        // Takes the first RenwaldEntity found around the player with a 30,000 margin. Its id is
        // used in every later use command.
        RenwaldEntity renwald = host.server().m_129783_().m_45976_(RenwaldEntity.class,
                host.current().m_20191_().m_82400_(30_000.0)).get(0);
        String use = "use " + renwald.m_19879_();
        // The dagger's items and day time 1000 are set before the use that hands the dagger in.
        run("give minecraft:emerald 10", "give minecraft:leather 15", "give minecraft:iron_ingot 20", "time 1000");
        assertContains("[chat QuestRogue] Commission completed: The Iron Dagger", run(use));
        run("/waybound progression grant_xp QuestRogue 120000");
        List<String> campaign = new ArrayList<>();
        // The loop runs at times 121000, 241000, … 961000: eight rounds, one for each title below.
        // Each step of 120,000 ticks is five whole days, so every round falls at day time 1000, in
        // the morning and far past the 48,000-tick delay.
        for (long time = 121_000; time <= 1_000_000; time += 120_000) {
            // Each round uses Renwald to start the next commission and /marshal complete to finish
            // it, pressing esc after each.
            campaign.addAll(run("time " + time, use, "press esc", "/marshal complete", "press esc"));
        }
        for (String title : List.of("The Iron Sword", "Iron Rogue Armor", "The Diamond Dagger", "The Diamond Sword",
                "Diamond Rogue Armor", "The Netherite Dagger", "The Netherite Sword", "Netherite Rogue Armor")) {
            assertContains("[chat QuestRogue] Commission started: " + title, campaign);
        }
        // The last rewards are smithing recipes whose ids are not item ids.
        assertContains("[chat QuestRogue] Recipe unlocked: Netherite Rogue Hood", campaign);
        // The introduction leased Renwald to a rogue; the operator command hands him back to the Lodge.
        assertContains("lease was released", run("/waybound renwald release"));
        // The lease was already released, so a second release reports that there is none.
        assertContains("[chat QuestRogue] Renwald has no active Rogue lease.", run("/waybound renwald release"));
    }
}
