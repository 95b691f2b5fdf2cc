/*
 * Game tests that call the party services and event handlers directly, using fake players with
 * fixed UUIDs, to check three things. The first checks that invitations and membership changes are
 * validated against the real leader and survive entity removal. The second checks that the
 * friendly-fire handler cancels damage traced back to a party member and leaves other damage
 * alone. The third checks that support targeting is limited to party members and that quest kill
 * credit goes only to the killer. Every test builds its party in the server-wide PartySavedData
 * and disbands it at the end, so no membership carries into the next test.
 */
package com.alrinia.marshalscharge.rpg.party;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillEvents;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the static test methods below under the mod's namespace.
 */
@GameTestHolder("marshals_charge")
public final class PartyFoundationGameTests {
    private PartyFoundationGameTests() {
    }

    /**
     * Checks that an invitation is visible only to the player it names, that only the real leader
     * can commit membership, and that membership outlives the member's entity.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "party_foundation", m_177042_ = 100)
    public static void invitationsRevalidateServerMembershipAndSurviveEntityLifecycle(GameTestHelper helper) {
        var leader = player(helper, "7b000000-0000-0000-0000-000000000001", "PartyLeader");
        var invited = player(helper, "7b000000-0000-0000-0000-000000000002", "PartyInvited");
        var outsider = player(helper, "7b000000-0000-0000-0000-000000000003", "PartyOutsider");
        // The saved data belongs to the server, not to this test, so the same store is seen by the
        // other tests and must be cleaned up at the end.
        PartySavedData data = PartySavedData.get(helper.m_177100_().m_7654_());
        PartySavedData.PartySnapshot party = data.createParty(
                leader.m_20148_(), leader.m_36316_().getName()).party();
        helper.m_246336_(party != null, "Controlled leader could not create a party");

        var invitations = PartyInvitationService.get(helper.m_177100_().m_7654_());
        long now = helper.m_177100_().m_46467_();
        invitations.invite(invited.m_20148_(), party.partyId(), leader.m_20148_(), now);
        // The outsider passes the correct leader UUID, so the lookup can fail only because the
        // invitation is keyed to the invited player.
        helper.m_246336_(invitations.find(outsider.m_20148_(), leader.m_20148_(), now).isEmpty(),
                "An outsider could see another player's target-addressed invitation");
        var invitation = invitations.find(invited.m_20148_(), leader.m_20148_(), now).orElseThrow();
        // The arguments are party, acting leader, new member and name. Passing the outsider as the
        // acting leader must give NOT_LEADER even though the party id is genuine.
        helper.m_246336_(data.addMember(invitation.partyId(), outsider.m_20148_(),
                        invited.m_20148_(), "PartyInvited").status()
                        == PartySavedData.MutationStatus.NOT_LEADER,
                "A forged leader UUID authorized party acceptance");
        // A rejected add must leave no partial membership behind, so the invited player still has
        // no party.
        helper.m_246336_(data.partyFor(invited.m_20148_()).isEmpty(),
                "Rejected acceptance partially mutated membership");
        // The same call succeeds once the acting leader is the UUID recorded in the invitation
        // itself.
        helper.m_246336_(data.addMember(invitation.partyId(), invitation.leaderId(),
                        invited.m_20148_(), "PartyInvited").status()
                        == PartySavedData.MutationStatus.JOINED,
                "A valid target-addressed invitation could not commit membership");
        // Accepting one invitation must drop every invitation addressed to this player, and the
        // check uses the same tick value as the invite.
        invitations.accepted(invited.m_20148_());
        helper.m_246336_(invitations.incomingCount(invited.m_20148_(), now) == 0,
                "Acceptance did not clear every invitation addressed to the new member");

        // Removes the fake player's entity. Membership is stored by UUID, so the party must still
        // list the player afterwards.
        invited.m_146870_();
        helper.m_246336_(data.partyFor(invited.m_20148_()).isPresent(),
                "Entity removal/logoff semantics erased durable party membership");
        helper.m_246336_(data.sameParty(leader.m_20148_(), invited.m_20148_()),
                "Durable membership did not survive the controlled entity lifecycle");
        // Cleanup disbands the party and then clears any invitations still naming the leader, so
        // later tests start with empty state.
        data.disband(leader.m_20148_());
        invitations.clearInvolving(leader.m_20148_());
        helper.m_177412_();
    }

    /**
     * Checks each damage path that PartyFriendlyFireEvents cancels, plus two sources that it must
     * let through.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "party_foundation", m_177042_ = 100)
    public static void directProjectileAndTameFriendlyFireCancelButUnrelatedDamageDoesNot(GameTestHelper helper) {
        var leader = player(helper, "7b000000-0000-0000-0000-000000000011", "PartyDamageA");
        var member = player(helper, "7b000000-0000-0000-0000-000000000012", "PartyDamageB");
        var outsider = player(helper, "7b000000-0000-0000-0000-000000000013", "PartyDamageC");
        PartySavedData data = PartySavedData.get(helper.m_177100_().m_7654_());
        var party = data.createParty(leader.m_20148_(), "PartyDamageA").party();
        // The leader is the acting leader, so this add commits and the two players share a party.
        data.addMember(party.partyId(), leader.m_20148_(), member.m_20148_(), "PartyDamageB");

        // Melee source with the leader as the attacker, which must resolve straight to the
        // leader's UUID.
        assertCanceled(helper, member,
                helper.m_177100_().m_269111_().m_269075_(leader),
                "Direct party melee was not canceled");

        // The arrow is the direct entity and the leader is the causing entity. The causing side is
        // checked first, and the arrow's owner is also the leader in case resolution falls back to
        // the projectile chain.
        Arrow arrow = new Arrow(helper.m_177100_(), leader);
        arrow.m_5602_(leader);
        assertCanceled(helper, member,
                helper.m_177100_().m_269111_().m_269418_(arrow, leader),
                "Party projectile damage was not canceled");

        // A tamed wolf owned by the leader is attributed to its owner, so its attack on a fellow
        // member counts as the leader's.
        Wolf partyWolf = Objects.requireNonNull(EntityType.f_20499_.m_20615_(helper.m_177100_()));
        partyWolf.m_7105_(true);
        partyWolf.m_21816_(leader.m_20148_());
        assertCanceled(helper, member,
                helper.m_177100_().m_269111_().m_269333_(partyWolf),
                "A party-owned tame could damage another party member");
        // Protection also works the other way: the wolf is protected as its owner, so the member
        // hitting it is friendly fire too.
        assertCanceled(helper, partyWolf,
                helper.m_177100_().m_269111_().m_269075_(member),
                "A party member could damage a party-owned tame");

        // The outsider is in no party, so the membership lookup fails and the event stays live.
        assertNotCanceled(helper, member,
                helper.m_177100_().m_269111_().m_269075_(outsider),
                "An unrelated player's damage was incorrectly canceled");
        // An environmental source has no causing or direct entity, so no responsible member is
        // found and nothing is canceled.
        assertNotCanceled(helper, member,
                helper.m_177100_().m_269111_().m_268989_(),
                "Environmental damage was incorrectly attributed to the party");
        data.disband(leader.m_20148_());
        helper.m_177412_();
    }

    /**
     * Checks that support targeting accepts only party members, and their tames only when allowed,
     * and that a party kill does not copy quest progress.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "party_foundation", m_177042_ = 100)
    public static void supportResolverRejectsBystandersAndPartyDoesNotShareQuestCredit(GameTestHelper helper) {
        var killer = player(helper, "7b000000-0000-0000-0000-000000000021", "PartyQuestA");
        var teammate = player(helper, "7b000000-0000-0000-0000-000000000022", "PartyQuestB");
        var bystander = player(helper, "7b000000-0000-0000-0000-000000000023", "PartyQuestC");
        PartySavedData data = PartySavedData.get(helper.m_177100_().m_7654_());
        var party = data.createParty(killer.m_20148_(), "PartyQuestA").party();
        data.addMember(party.partyId(), killer.m_20148_(), teammate.m_20148_(), "PartyQuestB");

        helper.m_246336_(PartyRelationshipService.sameParty(killer, teammate),
                "Live controlled party members did not resolve as related");
        // The boolean is the pet-allowance flag, as the tame checks below show: true accepts a
        // teammate's tame and false rejects it.
        helper.m_246336_(PartyRelationshipService.validSupportRecipient(killer, teammate, false),
                "A live same-dimension party member was rejected as a support recipient");
        // Even with pets allowed, a player who is not in the party must be refused.
        helper.m_246336_(!PartyRelationshipService.validSupportRecipient(
                        killer, bystander, true),
                "A proximity-only bystander qualified as a support recipient");
        Wolf teammateWolf = Objects.requireNonNull(EntityType.f_20499_.m_20615_(helper.m_177100_()));
        teammateWolf.m_7105_(true);
        teammateWolf.m_21816_(teammate.m_20148_());
        helper.m_246336_(PartyRelationshipService.validSupportRecipient(killer, teammateWolf, true),
                "An explicitly allowed party-owned tame was rejected");
        helper.m_246336_(!PartyRelationshipService.validSupportRecipient(killer, teammateWolf, false),
                "A party pet bypassed an ability's explicit pet exclusion");

        // Temporarily installs a test kill quest in the global registry. The original list is
        // copied first so the finally block can put it back even if a check throws.
        var registry = RpgDefinitionRegistry.instance();
        var original = List.copyOf(registry.quests().values());
        ResourceLocation questId = id("gametest/party_no_share");
        // The progress key is built from the quest id and the objective name "zombies", matching
        // the objective created in killQuest.
        ResourceLocation objectiveId = RpgQuestObjectiveIds.progressId(questId, "zombies");
        var definition = killQuest(questId);
        var withTestQuest = new ArrayList<>(original);
        withTestQuest.add(definition);
        registry.replaceQuests(withTestQuest);
        try {
            // Both progress objects are fetched before the kill and read afterwards, so the checks
            // see whatever the kill handler wrote into them.
            var killerProgress = rpgData(killer).getOrCreateQuest(questId).orElseThrow();
            var teammateProgress = rpgData(teammate).getOrCreateQuest(questId).orElseThrow();
            Zombie zombie = Objects.requireNonNull(
                    EntityType.f_20501_.m_20615_(helper.m_177100_()));
            // Calls the kill handler directly with the killer as the damage source, so credit
            // depends only on RpgQuestKillEvents and not on anything else listening for deaths.
            RpgQuestKillEvents.onLivingDeath(new LivingDeathEvent(
                    zombie, helper.m_177100_().m_269111_().m_269075_(killer)));
            helper.m_246336_(killerProgress.objectiveProgress().getOrDefault(objectiveId, 0L) == 1L,
                    "The responsible player did not receive exact kill credit");
            helper.m_246336_(teammateProgress.objectiveProgress().getOrDefault(objectiveId, 0L) == 0L,
                    "Party membership copied quest credit to a teammate");
        } finally {
            // Restores the registry and disbands the party whatever the checks did, keeping shared
            // state intact for other tests.
            registry.replaceQuests(original);
            data.disband(killer.m_20148_());
        }
        helper.m_177412_();
    }

    /**
     * Builds a one-objective quest whose KILL_ENTITY target is the zombie entity type's registry
     * key. requireNonNull fails early if that key cannot be found.
     */
    private static RpgQuestDefinition killQuest(ResourceLocation questId) {
        ResourceLocation zombieId = Objects.requireNonNull(ForgeRegistries.ENTITY_TYPES.getKey(EntityType.f_20501_));
        return new RpgQuestDefinition(
                questId,
                new RpgQuestDefinition.DisplayData("quest.test", "quest.test.description", id("test/icon")),
                id("test/giver"),
                new RpgQuestDefinition.Prerequisites(id("marshal"), 1, Set.of()),
                new RpgQuestDefinition.ActivationData(RpgQuestDefinition.StartTrigger.NPC_INTERACTION, 0),
                RpgQuestDefinition.CompletionMode.AUTOMATIC,
                List.of(new RpgQuestDefinition.Objective(
                        "zombies", RpgQuestDefinition.ObjectiveType.KILL_ENTITY, zombieId, 2, false)),
                List.of(),
                new RpgQuestDefinition.DialogueHooks(id("test/offer"), id("test/complete")),
                new RpgQuestDefinition.Repeatability(RpgQuestDefinition.RepeatMode.ONCE, 0));
    }

    /**
     * Fails with an exception from orElseThrow if the player has no RPG data capability attached.
     */
    private static PlayerRpgData rpgData(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
    }

    /**
     * Each fixed UUID string gives a fixed identity, so the players in one test never collide with
     * those in another.
     */
    private static FakePlayer player(GameTestHelper helper, String uuid, String name) {
        return FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.fromString(uuid), name));
    }

    /**
     * Fires a 4-point attack event straight into the friendly-fire handler, bypassing the event
     * bus, so only that handler's decision is checked.
     */
    private static void assertCanceled(GameTestHelper helper, LivingEntity victim,
                                       DamageSource source, String message) {
        var event = new LivingAttackEvent(victim, source, 4.0F);
        PartyFriendlyFireEvents.onLivingAttack(event);
        helper.m_246336_(event.isCanceled(), message);
    }

    /**
     * The mirror of assertCanceled: the same direct call, but the check expects the event to stay
     * live.
     */
    private static void assertNotCanceled(GameTestHelper helper, LivingEntity victim,
                                          DamageSource source, String message) {
        var event = new LivingAttackEvent(victim, source, 4.0F);
        PartyFriendlyFireEvents.onLivingAttack(event);
        helper.m_246336_(!event.isCanceled(), message);
    }

    /**
     * Builds an id in the mod's namespace. requireNonNull turns a null result into an immediate
     * failure.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(
                ResourceLocation.m_214293_("marshals_charge", path));
    }
}
