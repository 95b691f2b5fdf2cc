/*
 * Defines a merchant NPC that holds a staff for show and wanders within a radius of an optional
 * home that is saved with it. A main-hand click on the server opens a dialogue through
 * DialogueChoiceService, and trades go through DordrictMerchantService. The entity tracks the
 * current trading player and plays voice cues on greeting, purchase and when a session ends. A
 * top-priority goal freezes movement while a player is trading or any dialogue hold is live. Holds
 * are keyed by player UUID, carry a token and an expiry tick, and are pruned once a second.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import com.alrinia.marshalscharge.content.entity.NpcHomeStorage;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceService;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Invulnerable merchant NPC that stands still while a player is trading or in dialogue. */
public final class DordrictEntity extends PathfinderMob implements Merchant {
  /**
   * Used both when a home is set and when it is reloaded.
   */
  private static final int LODGE_ROAM_RADIUS = 12;

  /**
   * Null until a home is assigned or loaded, and only a non-null home is saved.
   */
  private BlockPos lodgeHome;
  /**
   * A non-null value freezes movement, and setting it back to null from a server player plays the
   * close cue.
   */
  private Player tradingPlayer;
  private MerchantOffers offers = new MerchantOffers();
  /**
   * One hold per player; a new hold from the same player replaces the older one and its token.
   */
  private final Map<UUID, DialogueMovementHold> dialogueMovementHolds = new HashMap<>();

  public DordrictEntity(
      final EntityType<? extends DordrictEntity> type,
      final Level level) {
    super(type, level);
    m_6593_(Component.m_237115_("entity.marshals_charge.dordrict"));
    m_20340_(true);
    m_21530_();
    m_20331_(true);
    ensurePresentationEquipment();
  }

  /** Creates the base mob attributes with Dordrict's health, speed and follow range. */
  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 40.0D)
        .m_22268_(Attributes.f_22279_, 0.18D)
        .m_22268_(Attributes.f_22277_, 10.0D);
  }

  @Override
  protected void m_8099_() {
    // Lower numbers run first, so the still goal, which claims MOVE, outranks strolling whenever a
    // trade or hold is active.
    f_21345_.m_25352_(0, new InteractionStillGoal());
    f_21345_.m_25352_(1, new FloatGoal(this));
    f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
    f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
    f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
  }

  @Override
  public boolean m_6673_(final DamageSource source) {
    return true;
  }

  @Override
  protected InteractionResult m_6071_(
      final Player player,
      final InteractionHand hand) {
    // Off-hand clicks pass so that one click does not open the dialogue twice.
    if (hand != InteractionHand.MAIN_HAND) {
      return InteractionResult.PASS;
    }
    // The greeting plays only when the dialogue actually opened.
    if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
        && DialogueChoiceService.open(
            serverPlayer, this, DialogueChoiceCatalog.DORDRICT_ROOT)) {
      DordrictVoiceService.play(serverPlayer, DordrictVoiceCue.GREETING);
    }
    return InteractionResult.m_19078_(m_9236_().f_46443_);
  }

  /** Records the home and keeps wandering within {@link #LODGE_ROAM_RADIUS} blocks of it. */
  public void setLodgeHome(final BlockPos home) {
    // Stores an immutable copy, so a mutable position passed in cannot move the home later.
    lodgeHome = home.m_7949_();
    m_21446_(lodgeHome, LODGE_ROAM_RADIUS);
  }

  /** Returns the lodging anchor if one has been assigned. */
  public Optional<BlockPos> getLodgeHome() {
    return Optional.ofNullable(lodgeHome);
  }

  /** Restores the presentation-only Dordrict Staff if it is missing after loading or removal. */
  public void ensurePresentationEquipment() {
    if (!m_21205_().m_150930_(ModItems.DORDRICT_STAFF.get())) {
      m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.DORDRICT_STAFF.get()));
    }
    // A drop chance of zero keeps the presentation staff from dropping.
    m_21409_(EquipmentSlot.MAINHAND, 0.0F);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // Runs on the server once every 20 ticks, so a missing staff, an expired hold or a stale
    // session lasts at most about a second.
    if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {
      ensurePresentationEquipment();
      // Hold expiry is compared with the server tick count, so expiresAtTick must be given on that
      // same clock.
      final int currentTick = m_9236_().m_7654_().m_129921_();
      // A hold that is never released still stops freezing the NPC once it expires here.
      dialogueMovementHolds.entrySet().removeIf(
          entry -> currentTick > entry.getValue().expiresAtTick());
      // Ends the session if the trader is dead, removed, more than 8 blocks away (64 is the
      // squared distance), or no longer has a merchant menu open; going through the setter also
      // plays the close cue.
      if (tradingPlayer != null
          && (!tradingPlayer.m_6084_() || tradingPlayer.m_213877_()
              || tradingPlayer.m_20280_(this) > 64.0D
              || !(tradingPlayer.f_36096_ instanceof MerchantMenu))) {
        m_7189_(null);
      }
    }
  }

  @Override
  public void m_7380_(final CompoundTag compound) {
    super.m_7380_(compound);
    if (lodgeHome != null) {
      NpcHomeStorage.write(compound, lodgeHome);
    }
  }

  @Override
  public void m_7378_(final CompoundTag compound) {
    super.m_7378_(compound);
    // Invulnerability, persistence and the staff are applied again after the base data loads.
    m_20331_(true);
    m_21530_();
    ensurePresentationEquipment();
    lodgeHome = NpcHomeStorage.read(compound, "DordrictHome").orElse(null);
    if (lodgeHome != null) {
      m_21446_(lodgeHome, LODGE_ROAM_RADIUS);
    }
  }

  @Override
  public boolean m_6785_(final double distanceToClosestPlayer) {
    return false;
  }

  /** Opens the server trade session for {@code player}. */
  public boolean openShop(final ServerPlayer player) {
    return DordrictMerchantService.open(this, player);
  }

  @Override
  public void m_7189_(final Player player) {
    final Player previous = tradingPlayer;
    tradingPlayer = player;
    // The cue plays only when a session with a server player is cleared, not when one starts and
    // not on the client.
    if (!m_9236_().f_46443_ && player == null
        && previous instanceof ServerPlayer serverPlayer) {
      DordrictVoiceService.play(serverPlayer, DordrictVoiceCue.TRADE_CLOSE);
    }
  }

  @Override
  public Player m_7962_() {
    return tradingPlayer;
  }

  /** Holds movement for {@code playerId}'s dialogue until the hold expires or is released. */
  public void holdForDialogue(
      final UUID playerId,
      final int token,
      final int expiresAtTick) {
    // Client calls and non-positive tokens are ignored, so a token of 0 never creates a hold.
    if (m_9236_().f_46443_ || token <= 0) {
      return;
    }
    dialogueMovementHolds.put(playerId, new DialogueMovementHold(token, expiresAtTick));
    // Stops at once instead of waiting for the still goal to start.
    stopInteractionMovement();
  }

  /** Releases {@code playerId}'s hold only if {@code token} matches the current one. */
  public void releaseDialogueHold(final UUID playerId, final int token) {
    final DialogueMovementHold hold = dialogueMovementHolds.get(playerId);
    // A stale token from an earlier dialogue leaves a newer hold in place.
    if (hold != null && hold.token() == token) {
      dialogueMovementHolds.remove(playerId);
    }
  }

  @Override
  public MerchantOffers m_6616_() {
    return offers;
  }

  @Override
  public void m_6255_(final MerchantOffers offers) {
    this.offers = Objects.requireNonNull(offers, "offers");
  }

  @Override
  public void m_6996_(final MerchantOffer offer) {
    // The purchase cue plays only if recordTrade reports that the trade was recorded.
    if (!m_9236_().f_46443_
        && tradingPlayer instanceof ServerPlayer serverPlayer
        && DordrictMerchantService.recordTrade(this, serverPlayer, offer)) {
      DordrictVoiceService.play(serverPlayer, DordrictVoiceCue.PURCHASE);
    }
  }

  @Override
  public void m_7713_(final ItemStack stack) {
  }

  // Dordrict does not gain trading experience.
  @Override
  public int m_7809_() {
    return 0;
  }

  @Override
  public void m_6621_(final int experience) {
  }

  @Override
  public boolean m_7826_() {
    return false;
  }

  @Override
  public SoundEvent m_7596_() {
    return SoundEvents.f_12509_;
  }

  @Override
  public boolean m_183595_() {
    return m_9236_().f_46443_;
  }

  /**
   * Starting and each tick both stop movement, so the NPC stays still for as long as a trade or
   * any hold remains.
   */
  private final class InteractionStillGoal extends Goal {
    private InteractionStillGoal() {
      m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
      return tradingPlayer != null || !dialogueMovementHolds.isEmpty();
    }

    @Override
    public boolean m_8045_() {
      return tradingPlayer != null || !dialogueMovementHolds.isEmpty();
    }

    @Override
    public void m_8056_() {
      stopInteractionMovement();
    }

    @Override
    public void m_8037_() {
      stopInteractionMovement();
    }
  }

  /**
   * Clears the path, aims the move control at the current position with zero speed, and zeroes
   * horizontal velocity while keeping vertical velocity, so gravity still applies.
   */
  private void stopInteractionMovement() {
    m_21573_().m_26573_();
    m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0D);
    final var movement = m_20184_();
    m_20334_(0.0D, movement.f_82480_, 0.0D);
    m_21570_(0.0F);
    m_21564_(0.0F);
  }

  /**
   * The token ties a release to the dialogue that placed the hold.
   */
  private record DialogueMovementHold(int token, int expiresAtTick) {
  }
}
