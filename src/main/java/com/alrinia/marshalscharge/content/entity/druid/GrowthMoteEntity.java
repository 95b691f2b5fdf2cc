/*
 * Spawns at a source entity's position as a pickup tied to one player, and adds that owner's
 * growth resource when it reaches them. For the first 20 ticks it shows itself: it rises for 12
 * ticks at 0.05 blocks per tick, then hovers. After that it flies at the owner's upper body at a
 * fixed 0.28 blocks per tick. It can only be collected after tick 26, and it is removed after 200
 * ticks or if it has no owner. The client side only draws particles, and the owner's UUID is saved
 * with the entity so a reloaded mote still knows whom to seek.
 */
package com.alrinia.marshalscharge.content.entity.druid;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.rpg.druid.DruidClassService;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Growth pickup that rises briefly, then homes in on its owner and grants growth on contact. */
public final class GrowthMoteEntity extends Entity {
	public static final int GROWTH_VALUE = 20;
	private static final String OWNER_TAG = "Owner";
	private static final int MAXIMUM_LIFETIME_TICKS = 200;
	private static final double COLLECTION_DISTANCE_SQUARED = 1.0D;
	private static final double SHOWCASE_RISE_SPEED = 0.05D;
	private static final double HOMING_SPEED = 0.28D;
	private static final DustParticleOptions BLUE_TRAIL = new DustParticleOptions(
		new Vector3f(0.08F, 0.2F, 1.0F),
		0.3F
	);
	private static final DustParticleOptions ICE_BLUE_SPARK = new DustParticleOptions(
		new Vector3f(0.18F, 0.32F, 1.0F),
		0.2F
	);
	private UUID ownerId;

	public GrowthMoteEntity(EntityType<? extends GrowthMoteEntity> type, Level level) {
		super(type, level);
		// Lets the mote move through blocks while it homes, instead of being stopped by terrain
		// between it and the owner.
		f_19794_ = true;
	}

	public static GrowthMoteEntity spawn(ServerPlayer owner, LivingEntity source) {
		// Entity creation can fail, so this method can return null and callers must check for it.
		GrowthMoteEntity mote = ModEntities.GROWTH_MOTE.get().m_20615_(owner.m_284548_());
		if (mote == null) {
			return null;
		}
		mote.ownerId = owner.m_20148_();
		// Starts at 65% of the source's height, roughly its chest, with no rotation.
		mote.m_7678_(source.m_20185_(), source.m_20227_(0.65D), source.m_20189_(), 0.0F, 0.0F);
		owner.m_284548_().m_7967_(mote);
		return mote;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (m_9236_().f_46443_) {
			emitBlueTrail();
			return;
		}
		// Each condition ends the mote. A mote loaded without an Owner tag has a null owner and is
		// removed on its first server tick.
		if (f_19797_ > MAXIMUM_LIFETIME_TICKS || ownerId == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
			m_146870_();
			return;
		}
		Player resolvedOwner = serverLevel.m_46003_(ownerId);
		// When the owner is offline, dead or in another level, the mote stops in place but keeps
		// ageing, so it expires after tick 200 unless the owner comes back.
		if (!(resolvedOwner instanceof ServerPlayer owner) || !owner.m_6084_() || owner.m_9236_() != m_9236_()) {
			m_20256_(Vec3.f_82478_);
			return;
		}
		if (GrowthMotePresentation.isShowcaseTick(f_19797_)) {
			// Rise for the first ticks of the showcase, then hover in place until it ends.
			if (f_19797_ <= GrowthMotePresentation.RISE_TICKS) {
				m_20334_(0.0D, SHOWCASE_RISE_SPEED, 0.0D);
				m_6478_(MoverType.SELF, m_20184_());
			} else {
				m_20256_(Vec3.f_82478_);
			}
			return;
		}
		Vec3 destination = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.55D, 0.0D);
		Vec3 offset = destination.m_82546_(m_20182_());
		// The check works on squared distance, so 1.0 means within one block. Inside that range
		// before tick 27 the mote keeps homing instead of being collected.
		if (GrowthMotePresentation.canCollectAt(f_19797_) && offset.m_82556_() <= COLLECTION_DISTANCE_SQUARED) {
			RpgResourceService.addSelectedResource(owner, DruidClassService.GROWTH, GROWTH_VALUE);
			m_146870_();
			return;
		}
		// Skips movement when the mote already sits on the destination, so a near-zero offset is
		// never normalized.
		if (offset.m_82556_() > 1.0E-6D) {
			// Velocity is reset every tick to unit direction times 0.28, so a target 2.8 blocks
			// away is reached in about 10 ticks whatever the start speed.
			m_20256_(offset.m_82541_().m_82490_(HOMING_SPEED));
			m_6478_(MoverType.SELF, m_20184_());
		}
	}

	/** Emits a steady blue dust trail and, on even ticks, a spark orbiting the mote. */
	private void emitBlueTrail() {
		// The phase advances 0.72 radians per tick. On even ticks the spark circles at radius 0.11
		// and bobs 0.06 up and down.
		double phase = f_19797_ * 0.72D;
		m_9236_().m_7106_(BLUE_TRAIL, m_20185_(), m_20186_() + 0.1D, m_20189_(), 0.0D, 0.0D, 0.0D);
		if ((f_19797_ & 1) == 0) {
			m_9236_().m_7106_(
				ICE_BLUE_SPARK,
				m_20185_() + Math.cos(phase) * 0.11D,
				m_20186_() + 0.1D + Math.sin(phase * 0.7D) * 0.06D,
				m_20189_() + Math.sin(phase) * 0.11D,
				0.0D,
				0.0D,
				0.0D
			);
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// A missing tag leaves the owner null, and the server tick then removes the mote.
		ownerId = tag.m_128403_(OWNER_TAG) ? tag.m_128342_(OWNER_TAG) : null;
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (ownerId != null) {
			tag.m_128362_(OWNER_TAG, ownerId);
		}
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Uses Forge's spawn packet so that clients can build this modded entity type.
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean m_6097_() {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return false;
	}
}
