/*
 * Exercises the Lodge NPCs by right-clicking them through the host and reading what the client
 * shows. Dialogue screens are turned with key presses, choice menus are clicked by button label,
 * and the Trade choice opens a merchant menu. Shops are checked both through printed lines and by
 * reaching into the menu open on the server player. The reset test spends stat points through
 * allocate before asking Chandra to return them.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.allocate;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** Right-clicks on the Lodge NPCs: their dialogue pages, choice menus, shops and Chandra's reset. */
class NpcJobsTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void dialoguePagesTypeOutTurnForwardAndBackAndFinishOnTheLastPage() {
        marshal("NpcPg", -21600);
        // The 100 ticks after each use or page turn let the page text finish typing before the
        // screen is read.
        run("use " + spawn("marshals_charge:thargus -21600 65 20002"), "tick 100");
        assertContains("So you are NpcPg", run("screen"));
        assertContains("A Marshal leads from the front", run("press right", "tick 100", "screen"));
        assertContains("So you are NpcPg", run("press left", "tick 100", "screen"));
        List<String> pages = new ArrayList<>();
        // At most ten Enter presses, stopping as soon as the finished packet appears, so a
        // dialogue that never finishes fails the assertion below instead of looping forever.
        for (int press = 0; press < 10 && !pages.contains("[packet → server] ServerboundDialogueFinished"); press++) {
            pages.addAll(run("press enter"));
        }
        assertContains("ServerboundDialogueFinished", pages);
        assertContains("no screen is open", run("screen"));
    }

    @Test
    void chandrasMenuOpensHerShopAndHerCommissionTurnsOtherClassesAway() {
        marshal("NpcChandra", -21700);
        String chandra = spawn("marshals_charge:chandra -21700 65 20002");
        List<String> menu = run("use " + chandra, "screen");
        assertContains("[button] Trade", menu);
        assertContains("[button] Commission", menu);
        assertFalse(menu.contains("[button] Reset my stats"), menu.toString());
        run("click Trade");
        assertTrue(host.current().f_36096_ instanceof MerchantMenu, "Chandra's shop is open");
        assertFalse(host.current().lastSentOffers().offers().isEmpty());
        var trader = host.current();
        // A second player, a druid, arrives while the first player still has Chandra's shop open.
        start("NpcChandraToo", "druid", -21700, 20000);
        run("tick 1");
        // Chandra serves one trader at a time, so the druid's Trade is turned away.
        assertContains("[chat NpcChandraToo] Chandra is busy with someone else.", run("use " + chandra, "click Trade"));
        trader.m_6915_();
        // With the first trade closed, the druid's Commission gets a page pointing them to
        // Dordrict.
        assertContains("Dordrict is your teacher, druid.", run("use " + chandra, "click Commission", "tick 60", "screen"));
    }

    @Test
    void chandraResetsSpentStatPointsForFiveEmeralds() {
        marshal("NpcRespec", -21800);
        String chandra = spawn("marshals_charge:chandra -21800 65 20002");
        run("/waybound progression grant_xp NpcRespec 5000");
        // Four points go into power; these are the points the reset must hand back.
        allocate(Map.of(new ResourceLocation("marshals_charge", "power"), 4));
        assertContains("Reset all spent stat points for five emeralds?", run("use " + chandra, "click Reset my stats", "screen"));
        // Without emeralds the reset is refused, so five are given and the whole menu path is
        // repeated.
        assertContains("[chat NpcRespec] A reset costs five emeralds.", run("click Reset"));
        List<String> reset = run("give minecraft:emerald 5", "use " + chandra, "click Reset my stats", "click Reset");
        assertContains("[chat NpcRespec] Chandra returned 4 stat points to you.", reset);
        // The reset takes all five emeralds.
        assertFalse(String.join("\n", run("inv")).contains("emerald"));
        assertContains("allocated={marshals_charge:defense=1}", run("/waybound progression inspect NpcRespec"));
    }

    @Test
    void dordrictBuysHisDailyStockAndRemembersTodaysSales() {
        marshal("NpcShop", -21900);
        String dordrict = spawn("marshals_charge:dordrict -21900 65 20002");
        run("use " + dordrict, "click Trade");
        MerchantMenu shop = (MerchantMenu) host.current().f_36096_;
        assertEquals(4, shop.m_40075_().size());
        MerchantOffer first = shop.m_40075_().get(0);
        ItemStack cost = first.m_45352_();
        // What the trade screen does: pick the offer, move the payment in, take the result.
        host.current().m_150109_().m_36054_(cost.m_41777_());
        shop.m_40063_(0);
        // Slots 0 to 2 belong to the trade, with the result in slot 2, so the player's own slots
        // begin at 3; each stack of the cost item found there is moved into the payment.
        for (int slot = 3; slot < shop.f_38839_.size(); slot++) {
            if (shop.f_38839_.get(slot).m_7993_().m_150930_(cost.m_41720_())) {
                shop.m_7648_(host.current(), slot);
            }
        }
        shop.m_7648_(host.current(), 2);
        assertContains("minecraft:emerald", run("inv"));
        host.current().m_6915_();
        run("use " + dordrict, "click Trade");
        // After reopening, the first offer shows one use on record, so the sale outlives closing
        // the screen.
        assertEquals(1, ((MerchantMenu) host.current().f_36096_).m_40075_().get(0).m_45371_());
    }
}
