/*
 * Walks parties through the shared host by switching the acting player with "as" and running party
 * commands, checking the chat lines each player receives. classed prepares every player first. The
 * second test covers the refusals: inviting yourself, accepting without an invitation, a
 * non-leader kicking, and a fifth member.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Parties: forming one through invitations, leading it, leaving it, and its HUD. */
class PartyJobsTest {
    @Test
    void aPartyIsFormedShownOnTheHudHandedOnAndDisbanded() {
        classed("PartyLead", "PartyTwo", "PartyThree");
        run("as PartyLead");
        assertContains("[chat PartyLead] Party created.", run("/waybound party create"));
        assertContains("[chat PartyTwo] PartyLead invites you to their party. [Accept] / [Decline]",
                run("/waybound party invite PartyTwo", "/waybound party invite PartyThree"));
        assertContains("[chat PartyLead] PartyTwo joined the party.", run("as PartyTwo", "/waybound party accept PartyLead"));
        run("as PartyThree", "/waybound party accept PartyLead", "as PartyLead");
        List<String> status = run("/waybound party");
        assertContains("[chat PartyLead] Party led by PartyLead (3/4):", status);
        assertContains("[chat PartyLead] - PartyThree online", status);
        // After 20 ticks the party HUD lists the other members by name.
        List<String> hud = run("tick 20", "hud");
        assertContains(": PartyTwo", hud);
        assertContains(": PartyThree", hud);
        // Leadership passes to PartyTwo, who can then kick; once the old leader leaves, PartyTwo
        // disbands what remains.
        assertContains("[chat PartyLead] PartyTwo now leads the party.", run("/waybound party promote PartyTwo"));
        assertContains("[chat PartyThree] PartyTwo removed you from the party.", run("as PartyTwo", "/waybound party kick PartyThree"));
        assertContains("[chat PartyLead] You left the party.", run("as PartyLead", "/waybound party leave"));
        assertContains("[chat PartyTwo] The party was disbanded.", run("as PartyTwo", "/waybound party disband"));
        assertContains("[chat PartyTwo] You are not in a party.", run("/waybound party"));
    }

    @Test
    void onlyTheLeaderInvitesAndKicksAndAPartyHoldsFour() {
        classed("PartyBoss", "PartyB", "PartyC", "PartyD", "PartyE");
        run("as PartyBoss", "/waybound party create");
        assertContains("[chat PartyBoss] You cannot invite yourself.", run("/waybound party invite PartyBoss"));
        assertContains("[chat PartyB] You have no invitation from that player.", run("as PartyB", "/waybound party accept PartyBoss"));
        run("as PartyBoss", "/waybound party invite PartyB", "/waybound party invite PartyC", "/waybound party invite PartyD",
                "as PartyB", "/waybound party accept PartyBoss", "as PartyC", "/waybound party decline PartyBoss");
        // Declining uses up the invitation, so accepting afterwards finds none; PartyC is invited
        // again further on.
        assertContains("[chat PartyC] You have no invitation from that player.", run("/waybound party accept PartyBoss"));
        assertContains("[chat PartyB] Only the party leader can do that.", run("as PartyB", "/waybound party kick PartyBoss"));
        // PartyC and PartyD join PartyBoss and PartyB, filling all four places before PartyE
        // tries.
        run("as PartyBoss", "/waybound party invite PartyC", "/waybound party invite PartyE",
                "as PartyC", "/waybound party accept PartyBoss", "as PartyD", "/waybound party accept PartyBoss");
        // PartyE's accept prints a line with "-> 0", and the party still reports 4 of 4.
        assertTrue(run("as PartyE", "/waybound party accept PartyBoss").contains("-> 0"));
        assertContains("(4/4)", run("as PartyBoss", "/waybound party"));
    }

    /** Logs each player in and has them choose a class (the quarantine would refuse party commands). */
    private void classed(String... names) {
        // Every player is set up through marshal before any party command runs.
        for (String name : names) {
            marshal(name);
        }
    }
}
