/*
 * Runs a named, invulnerable, persistent NPC in one of two modes. Without a rogue owner it roams
 * at speed 0.2 inside a 12-block radius of its lodge home. With an owner it drops that restriction
 * and uses speed 0.3. setRogueOwner switches between the modes at runtime, and loading rebuilds
 * the same state from saved data, with the owner taking priority over the home. A main-hand click
 * plays a voice line to the player. For players whose class is rogue, the click also starts
 * delayed commissions or turns in finished ones.
 */
package com.alrinia.marshalscharge.content.entity.renwald;

import com.alrinia.marshalscharge.content.entity.NpcHomeStorage;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayVoice;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Persistent, invulnerable NPC that roams around its lodge home or follows a rogue owner.
 */
public final class RenwaldEntity extends PathfinderMob {
	private static final ResourceLocation INTERACTION_CHITTER = Objects.requireNonNull(
		ResourceLocation.m_214293_("marshals_charge", "renwald.q1d3_rogue")
	);
	private static final ResourceLocation ROGUE_CLASS_ID = Objects.requireNonNull(
		ResourceLocation.m_214293_("marshals_charge", "rogue")
	);
	private static final int LODGE_ROAM_RADIUS = 12;
	private static final double LODGE_ROAM_SPEED = 0.2D;
	private static final double COMPANION_MOVEMENT_SPEED = 0.3D;
	private static final String OWNER_KEY = "RogueOwner";
	private BlockPos lodgeHome;
	private UUID rogueOwner;

	public RenwaldEntity(EntityType<? extends RenwaldEntity> type, Level level) {
		super(type, level);
		// Sets a visible translated name, stops despawning, makes the entity invulnerable and
		// keeps its AI on. Loading repeats the last three because saved tags can overwrite them.
		m_6593_(Component.m_237115_("entity.marshals_charge.renwald"));
		m_20340_(true);
		m_21530_();
		m_20331_(true);
		m_21557_(false);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Base speed matches the lodge roam speed, and setMovementSpeed changes it later for
		// companion mode.
		return Mob.m_21552_()
			.m_22268_(Attributes.f_22276_, 20.0D)
			.m_22268_(Attributes.f_22279_, LODGE_ROAM_SPEED)
			.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		// The stroll goal's 1.0 modifier makes real walking speed equal to the movement-speed
		// attribute, which is why switching modes only changes that attribute.
		f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		// Immune to every damage source.
		return true;
	}

	public void setLodgeHome(BlockPos home) {
		// Keeps an immutable copy so that a mutable position passed in cannot move the home
		// afterwards.
		lodgeHome = home.m_7949_();
		m_21446_(lodgeHome, LODGE_ROAM_RADIUS);
	}

	public java.util.Optional<BlockPos> getLodgeHome() {
		return java.util.Optional.ofNullable(lodgeHome);
	}

	public java.util.Optional<UUID> getRogueOwner() {
		return java.util.Optional.ofNullable(rogueOwner);
	}

	public void setRogueOwner(UUID owner) {
		// Navigation is stopped only for a new owner, so setting the same owner again does not cut
		// off a path already in progress.
		boolean ownerChanged = !Objects.equals(rogueOwner, owner);
		rogueOwner = owner;
		// Clearing the owner brings back lodge mode. If there is no home, only the speed is
		// restored and the entity stays unrestricted.
		if (owner == null) {
			setMovementSpeed(LODGE_ROAM_SPEED);
			if (lodgeHome != null) {
				m_21446_(lodgeHome, LODGE_ROAM_RADIUS);
			}
		} else {
			setMovementSpeed(COMPANION_MOVEMENT_SPEED);
			// Removes the lodge radius so the NPC is not held near its home while it has an owner.
			m_147271_();
			if (ownerChanged) {
				m_21573_().m_26573_();
			}
		}
	}

	private void setMovementSpeed(double speed) {
		AttributeInstance attribute = m_21051_(Attributes.f_22279_);
		// Skips the write when the base value already equals the requested speed.
		if (attribute != null && attribute.m_22115_() != speed) {
			attribute.m_22100_(speed);
		}
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
		// Does not push other entities.
	}

	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		// Interaction is reported once per hand, so ignoring the off hand keeps one click from
		// being handled twice.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}
		if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
			ModNetwork.sendToPlayer(serverPlayer, new ClientboundPlayVoice(INTERACTION_CHITTER));
			// Renwald gives the Rogue commissions, so a rogue's click is what starts the next one
			// and turns in a collected one, as a click on Thargus or Dordrict does for theirs.
			if (isRogue(serverPlayer) && RpgQuestDelayedActivationService.refresh(serverPlayer).startedDefinitions().isEmpty()) {
				RpgQuestCollectionService.refresh(serverPlayer).satisfiedQuests()
					.forEach(questId -> RpgQuestCompletionService.completeAutomatic(serverPlayer, questId));
			}
		}
		// Reports success on both sides, so the click is used up and does not fall through to
		// other handling.
		return InteractionResult.m_19078_(m_9236_().f_46443_);
	}

	private static boolean isRogue(ServerPlayer player) {
		// A player without RPG data, or with any other class, counts as not a rogue.
		return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
			.map(data -> ROGUE_CLASS_ID.equals(data.classId()))
			.orElse(false);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (lodgeHome != null) {
			NpcHomeStorage.write(tag, lodgeHome);
		}
		if (rogueOwner != null) {
			tag.m_128362_(OWNER_KEY, rogueOwner);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		m_21557_(false);
		m_20331_(true);
		m_21530_();
		// A tag with no stored home gives a null home, which leaves the NPC in unrestricted lodge
		// speed unless it has an owner.
		lodgeHome = NpcHomeStorage.read(tag, "RenwaldHome").orElse(null);
		rogueOwner = tag.m_128403_(OWNER_KEY) ? tag.m_128342_(OWNER_KEY) : null;
		// The owner wins over the home, which matches the state setRogueOwner leaves behind.
		if (rogueOwner != null) {
			setMovementSpeed(COMPANION_MOVEMENT_SPEED);
			m_147271_();
		} else if (lodgeHome != null) {
			setMovementSpeed(LODGE_ROAM_SPEED);
			m_21446_(lodgeHome, LODGE_ROAM_RADIUS);
		} else {
			setMovementSpeed(LODGE_ROAM_SPEED);
		}
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		// Returns false, so distance from players never causes despawning.
		return false;
	}
}
