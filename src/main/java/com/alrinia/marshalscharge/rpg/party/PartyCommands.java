/*
 * Registers the party chat commands and turns each subcommand into a call on the party store
 * (PartySavedData) or the invitation tracker (PartyInvitationService), then reports the outcome to
 * players. Each handler takes the acting ServerPlayer, reads the store through data, and either
 * sends a specific translated message or falls back to respond, which maps a MutationStatus to a
 * result key. Invitations are the shared link between the two services: invite records one, accept
 * and decline consume it, and leave or disband invalidate a party's invitations. Every handler
 * returns 1 on success and 0 otherwise, which becomes the command's result.
 */
package com.alrinia.marshalscharge.rpg.party;

import com.alrinia.marshalscharge.rpg.command.RpgCommandRoots;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds only static members, so the private constructor below keeps it from being instantiated;
 * the annotation subscribes register to the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyCommands {
    private PartyCommands() {
    }

    /**
     * Builds a separate but identical command tree under every name returned by
     * RpgCommandRoots.all(), so each root offers the same party subcommands.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        for (String rootName : RpgCommandRoots.all()) {
            event.getDispatcher().register(commandTree(rootName));
        }
    }

    /**
     * The requires check sits on the "party" literal, so it gates every subcommand beneath it;
     * each executes lambda can therefore fetch the source as a player without another check.
     * Running "party" with no subcommand shows status. Promote and kick take a single-word member
     * name rather than an entity, so they can name offline members, helped by suggestMembers.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> commandTree(String rootName) {
        return Commands.m_82127_(rootName)
                .then(Commands.m_82127_("party")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> status(context.getSource().m_81375_()))
                .then(Commands.m_82127_("create")
                        .executes(context -> create(context.getSource().m_81375_())))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> invite(context.getSource().m_81375_(),
                                        EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("leader", EntityArgument.m_91466_())
                                .executes(context -> accept(context.getSource().m_81375_(),
                                        EntityArgument.m_91474_(context, "leader")))))
                .then(Commands.m_82127_("decline")
                        .then(Commands.m_82129_("leader", EntityArgument.m_91466_())
                                .executes(context -> decline(context.getSource().m_81375_(),
                                        EntityArgument.m_91474_(context, "leader")))))
                .then(Commands.m_82127_("leave")
                        .executes(context -> leave(context.getSource().m_81375_())))
                .then(Commands.m_82127_("promote")
                        .then(Commands.m_82129_("member", StringArgumentType.word())
                                .suggests((context, builder) -> suggestMembers(context.getSource(), builder))
                                .executes(context -> promote(context.getSource().m_81375_(),
                                        StringArgumentType.getString(context, "member")))))
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("member", StringArgumentType.word())
                                .suggests((context, builder) -> suggestMembers(context.getSource(), builder))
                                .executes(context -> kick(context.getSource().m_81375_(),
                                        StringArgumentType.getString(context, "member")))))
                .then(Commands.m_82127_("disband")
                        .executes(context -> disband(context.getSource().m_81375_()))));
    }

    /**
     * The store decides whether creation is allowed; its status picks the result message and
     * created decides the 1 or 0 return.
     */
    private static int create(ServerPlayer player) {
        PartySavedData.CreateResult result = data(player).createParty(player.m_20148_(), player.m_36316_().getName());
        return respond(player, result.status(), result.created());
    }

    /**
     * Checks run in a fixed order so the first failing rule picks the message: caller in a party,
     * caller is leader, target is not the caller, target not already grouped, party not full. Only
     * after all pass is an invitation recorded.
     */
    private static int invite(ServerPlayer leader, ServerPlayer target) {
        PartySavedData data = data(leader);
        Optional<PartySavedData.PartySnapshot> partyOptional = data.partyFor(leader.m_20148_());
        if (partyOptional.isEmpty()) {
            return respond(leader, PartySavedData.MutationStatus.NOT_MEMBER, false);
        }
        PartySavedData.PartySnapshot party = partyOptional.orElseThrow();
        // Only the leader recorded in the snapshot may invite; comparison is by player id, not by
        // name.
        if (!party.leaderId().equals(leader.m_20148_())) {
            return respond(leader, PartySavedData.MutationStatus.NOT_LEADER, false);
        }
        // Inviting oneself is rejected with its own message before the grouped check, which would
        // otherwise also match because the leader is in a party.
        if (leader.m_20148_().equals(target.m_20148_())) {
            leader.m_213846_(Component.m_237115_("message.marshals_charge.party.invite.self"));
            return 0;
        }
        // A target already in any party cannot be invited, so a player never receives an invite
        // they could not accept.
        if (data.partyFor(target.m_20148_()).isPresent()) {
            leader.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.invite.target_grouped",
                    target.m_5446_()));
            return 0;
        }
        // A party holds at most four members
        if (party.members().size() >= PartySavedData.MAX_MEMBERS) {
            return respond(leader, PartySavedData.MutationStatus.PARTY_FULL, false);
        }

        // Without a server there is nowhere to store the invitation, so the command fails silently
        // with 0.
        MinecraftServer server = leader.m_20194_();
        if (server == null) {
            return 0;
        }
        // The invitation is keyed by target and carries the party id, leader id and a time value
        // read from the server's level as "now".
        PartyInvitationService.InviteStatus status = PartyInvitationService.get(server)
                .invite(target.m_20148_(), party.partyId(), leader.m_20148_(), server.m_129783_().m_46467_());
        // TARGET_LIMIT stops here so the target gets no clickable message for an invitation that
        // was not stored.
        if (status == PartyInvitationService.InviteStatus.TARGET_LIMIT) {
            leader.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.invite.target_limit",
                    target.m_5446_()));
            return 0;
        }

        // REFRESHED and any other non-limit status both count as success; only the leader's
        // wording differs.
        leader.m_213846_(Component.m_237110_(
                status == PartyInvitationService.InviteStatus.REFRESHED
                        ? "message.marshals_charge.party.invite.refreshed"
                        : "message.marshals_charge.party.invite.sent",
                target.m_5446_()));
        target.m_213846_(invitationMessage(leader));
        return 1;
    }

    /**
     * The named leader only selects which pending invitation to use; the party joined comes from
     * the invitation itself.
     */
    private static int accept(ServerPlayer target, ServerPlayer namedLeader) {
        MinecraftServer server = target.m_20194_();
        if (server == null) {
            return 0;
        }
        PartyInvitationService invitations = PartyInvitationService.get(server);
        // The same "now" is passed to find and, on failure, to decline, so both calls judge the
        // invitation at one instant.
        long now = server.m_129783_().m_46467_();
        Optional<PartyInvitationService.Invitation> invitation = invitations.find(
                target.m_20148_(),
                namedLeader.m_20148_(),
                now);
        if (invitation.isEmpty()) {
            target.m_213846_(Component.m_237115_("message.marshals_charge.party.invite.missing"));
            return 0;
        }
        PartyInvitationService.Invitation accepted = invitation.orElseThrow();
        // addMember gets the party and leader stored in the invitation, not ones looked up from
        // namedLeader at this moment.
        PartySavedData.MutationResult result = data(target).addMember(
                accepted.partyId(),
                accepted.leaderId(),
                target.m_20148_(),
                target.m_36316_().getName());
        // When the store refuses the join, the invitation is passed to decline for this target and
        // leader, and the store's status explains the refusal.
        if (!result.changed()) {
            invitations.decline(target.m_20148_(), namedLeader.m_20148_(), now);
            return respond(target, result.status(), false);
        }
        // Called only after the member was added, so the invitation service is told of a join that
        // really happened.
        invitations.accepted(target.m_20148_());
        target.m_213846_(Component.m_237110_(
                "message.marshals_charge.party.accepted",
                namedLeader.m_5446_()));
        namedLeader.m_213846_(Component.m_237110_(
                "message.marshals_charge.party.joined",
                target.m_5446_()));
        return 1;
    }

    /**
     * Succeeds only if the server exists and decline reports that a matching invitation was found;
     * both a missing server and a missing invitation end in the same "missing" message.
     */
    private static int decline(ServerPlayer target, ServerPlayer namedLeader) {
        MinecraftServer server = target.m_20194_();
        if (server != null && PartyInvitationService.get(server).decline(
                target.m_20148_(),
                namedLeader.m_20148_(),
                server.m_129783_().m_46467_())) {
            target.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.declined",
                    namedLeader.m_5446_()));
            return 1;
        }
        // Reached when server is null or no invitation matched.
        target.m_213846_(Component.m_237115_("message.marshals_charge.party.invite.missing"));
        return 0;
    }

    /**
     * The caller's result key comes from the leave status; invitations are only cleared when the
     * store reports the party as disbanded.
     */
    private static int leave(ServerPlayer player) {
        PartySavedData.MutationResult result = data(player).leave(player.m_20148_());
        // Uses the party id from the result so invitations to a party that no longer exists are
        // invalidated.
        if (result.status() == PartySavedData.MutationStatus.DISBANDED && player.m_20194_() != null) {
            PartyInvitationService.get(player.m_20194_()).invalidateParty(result.partyId());
        }
        return respond(player, result.status(), result.changed());
    }

    /**
     * Resolves the typed name to a member of the caller's party first; an unknown name stops
     * before the store's promote is tried.
     */
    private static int promote(ServerPlayer player, String memberName) {
        PartySavedData data = data(player);
        // Lookup is scoped by the caller's id, so names outside the caller's party resolve to
        // empty.
        Optional<PartySavedData.MemberSnapshot> target = data.resolveMemberName(player.m_20148_(), memberName);
        if (target.isEmpty()) {
            player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.member_unknown",
                    memberName));
            return 0;
        }
        PartySavedData.MemberSnapshot member = target.orElseThrow();
        // Promotion is by player id, and the success message uses the member's stored last-known
        // name rather than the typed text.
        PartySavedData.MutationResult result = data.promote(player.m_20148_(), member.playerId());
        if (result.changed()) {
            player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.promoted",
                    member.lastKnownName()));
            return 1;
        }
        return respond(player, result.status(), false);
    }

    /**
     * Same name resolution as promote; on success the kicked member is also told, if online.
     */
    private static int kick(ServerPlayer player, String memberName) {
        PartySavedData data = data(player);
        Optional<PartySavedData.MemberSnapshot> target = data.resolveMemberName(player.m_20148_(), memberName);
        if (target.isEmpty()) {
            player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.member_unknown",
                    memberName));
            return 0;
        }
        PartySavedData.MemberSnapshot member = target.orElseThrow();
        PartySavedData.MutationResult result = data.kick(player.m_20148_(), member.playerId());
        if (result.changed()) {
            player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.party.kicked",
                    member.lastKnownName()));
            // Looks the kicked member up by id among connected players; null means offline, so
            // only online members get a notice.
            ServerPlayer online = player.f_8924_.m_6846_().m_11259_(member.playerId());
            if (online != null) {
                online.m_213846_(Component.m_237110_(
                        "message.marshals_charge.party.you_were_kicked",
                        player.m_5446_()));
            }
            return 1;
        }
        return respond(player, result.status(), false);
    }

    /**
     * Invitations are invalidated whenever disband changed something, using the party id the
     * result carries.
     */
    private static int disband(ServerPlayer player) {
        PartySavedData.MutationResult result = data(player).disband(player.m_20148_());
        if (result.changed() && player.m_20194_() != null) {
            PartyInvitationService.get(player.m_20194_()).invalidateParty(result.partyId());
        }
        return respond(player, result.status(), result.changed());
    }

    /**
     * Prints a gold header with leader name, member count and the MAX_MEMBERS cap, then one line
     * per member with online state.
     */
    private static int status(ServerPlayer player) {
        Optional<PartySavedData.PartySnapshot> partyOptional = data(player).partyFor(player.m_20148_());
        if (partyOptional.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.marshals_charge.party.status.none"));
            return 0;
        }

        PartySavedData.PartySnapshot party = partyOptional.orElseThrow();
        // If the leader id has no matching member entry, the raw id string is shown instead of a
        // name.
        String leaderName = party.member(party.leaderId())
                .map(PartySavedData.MemberSnapshot::lastKnownName)
                .orElse(party.leaderId().toString());
        player.m_213846_(Component.m_237110_(
                "message.marshals_charge.party.status.header",
                leaderName,
                party.members().size(),
                PartySavedData.MAX_MEMBERS).m_130940_(ChatFormatting.GOLD));
        // Each member's online state is checked at display time, so offline members show gray and
        // online ones green.
        party.members().forEach(member -> {
            ServerPlayer online = player.f_8924_.m_6846_().m_11259_(member.playerId());
            String stateKey = online == null
                    ? "message.marshals_charge.party.status.offline"
                    : "message.marshals_charge.party.status.online";
            // Marks only the member whose id equals leaderId, e.g. "- Alex ★ " followed by the
            // online label.
            String leaderMark = member.playerId().equals(party.leaderId()) ? " ★" : "";
            player.m_213846_(Component.m_237113_("- " + member.lastKnownName() + leaderMark + " ")
                    .m_7220_(Component.m_237115_(stateKey)
                            .m_130940_(online == null ? ChatFormatting.GRAY : ChatFormatting.GREEN)));
        });
        return 1;
    }

    /**
     * Suggests last-known names of every member of the caller's party, including the caller; a
     * caller with no party gets an empty stream and so no suggestions.
     */
    private static CompletableFuture<Suggestions> suggestMembers(CommandSourceStack source, SuggestionsBuilder builder) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            return SharedSuggestionProvider.m_82981_(
                    data(player).partyFor(player.m_20148_()).stream()
                            .flatMap(party -> party.members().stream())
                            .map(PartySavedData.MemberSnapshot::lastKnownName),
                    builder);
        }
        // Sources that are not players get no suggestions.
        return builder.buildFuture();
    }

    /**
     * Builds the invite text followed by clickable accept and decline labels, each bold, colored
     * and with a hover tooltip.
     */
    private static MutableComponent invitationMessage(ServerPlayer leader) {
        String leaderName = leader.m_36316_().getName();
        // Clicking runs the party accept subcommand under the "waybound" root with the leader's
        // profile name as the argument, which then lands in accept as namedLeader.
        MutableComponent accept = Component.m_237115_("message.marshals_charge.party.invite.accept")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/waybound party accept " + leaderName))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_(
                                        "message.marshals_charge.party.invite.accept.hover"))));
        MutableComponent decline = Component.m_237115_("message.marshals_charge.party.invite.decline")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.RED)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/waybound party decline " + leaderName))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_(
                                        "message.marshals_charge.party.invite.decline.hover"))));
        // Assembled as: received text with leader name, a space, accept, " / ", decline.
        return Component.m_237110_("message.marshals_charge.party.invite.received",
                        leader.m_5446_())
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(accept)
                .m_7220_(Component.m_237113_(" / "))
                .m_7220_(decline);
    }

    /**
     * The key is built from the status name in lower case using Locale.ROOT so case mapping does
     * not depend on locale; for example PARTY_FULL becomes
     * "message.marshals_charge.party.result.party_full".
     */
    private static int respond(ServerPlayer player, PartySavedData.MutationStatus status, boolean success) {
        player.m_213846_(Component.m_237115_(
                "message.marshals_charge.party.result." + status.name().toLowerCase(Locale.ROOT)));
        return success ? 1 : 0;
    }

    /**
     * Every handler goes through this, so all commands read and change the one store that
     * PartySavedData.get returns for the player's server.
     */
    private static PartySavedData data(ServerPlayer player) {
        return PartySavedData.get(player.f_8924_);
    }
}
