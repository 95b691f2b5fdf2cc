// Stand-in for Minecraft's EntityType: id, size and factory of an entity kind, with the vanilla types.
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class EntityType<T extends Entity> {
    /** SPIDER */
    public static final EntityType<Spider> f_20479_ = register("spider",
            Builder.m_20704_(Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 16.0D)
                    .m_22268_(Attributes.f_22279_, 0.3D).m_22265_());
    /** VEX */
    public static final EntityType<Vex> f_20491_ = register("vex",
            Builder.m_20704_(Vex::new, MobCategory.MONSTER).m_20699_(0.4F, 0.8F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 14.0D)
                    .m_22268_(Attributes.f_22281_, 4.0D).m_22265_());
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = register("villager",
            Builder.m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F),
            () -> Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5D)
                    .m_22268_(Attributes.f_22277_, 48.0D).m_22265_());
    /** WITHER */
    public static final EntityType<WitherBoss> f_20496_ = register("wither",
            Builder.m_20704_(WitherBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 300.0D)
                    .m_22268_(Attributes.f_22279_, 0.6D)
                    .m_22268_(Attributes.f_22277_, 40.0D)
                    .m_22268_(Attributes.f_22284_, 4.0D).m_22265_());
    /** WITHER_SKELETON */
    public static final EntityType<WitherSkeleton> f_20497_ = register("wither_skeleton",
            Builder.m_20704_(WitherSkeleton::new, MobCategory.MONSTER).m_20699_(0.7F, 2.4F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.25D)
                    .m_22268_(Attributes.f_22281_, 4.0D).m_22265_());
    /** WOLF */
    public static final EntityType<Wolf> f_20499_ = register("wolf",
            Builder.m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F),
            () -> Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3D)
                    .m_22268_(Attributes.f_22276_, 8.0D)
                    .m_22268_(Attributes.f_22281_, 2.0D).m_22265_());
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = register("zombie",
            Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F),
            () -> Zombie.createZombieAttributes().m_22265_());
    /** PHANTOM */
    public static final EntityType<Phantom> f_20509_ = register("phantom",
            Builder.m_20704_(Phantom::new, MobCategory.MONSTER).m_20699_(0.9F, 0.5F),
            () -> Monster.createMonsterAttributes().m_22265_());
    /** PIGLIN_BRUTE */
    public static final EntityType<PiglinBrute> f_20512_ = register("piglin_brute",
            Builder.m_20704_(PiglinBrute::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 50.0D)
                    .m_22268_(Attributes.f_22279_, 0.35D)
                    .m_22268_(Attributes.f_22281_, 7.0D).m_22265_());
    /** PILLAGER */
    public static final EntityType<Pillager> f_20513_ = register("pillager",
            Builder.m_20704_(Pillager::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.35D)
                    .m_22268_(Attributes.f_22276_, 24.0D)
                    .m_22268_(Attributes.f_22281_, 5.0D)
                    .m_22268_(Attributes.f_22277_, 32.0D).m_22265_());
    /** SKELETON */
    public static final EntityType<Skeleton> f_20524_ = register("skeleton",
            Builder.m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.25D).m_22265_());
    /** PLAYER */
    public static final EntityType<Player> f_20532_ = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).m_20699_(0.6F, 1.8F),
            () -> Player.createAttributes().m_22265_());
    /** ARROW */
    public static final EntityType<Arrow> f_20548_ = register("arrow",
            Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F), null);
    /** COW */
    public static final EntityType<Cow> f_20557_ = register("cow",
            Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F),
            () -> Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D)
                    .m_22268_(Attributes.f_22279_, 0.2D).m_22265_());
    /** CREEPER */
    public static final EntityType<Creeper> f_20558_ = register("creeper",
            Builder.m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.25D).m_22265_());
    /** DROWNED */
    public static final EntityType<Drowned> f_20562_ = register("drowned",
            Builder.m_20704_(Drowned::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F),
            () -> Zombie.createZombieAttributes().m_22265_());
    /** ENDERMAN */
    public static final EntityType<EnderMan> f_20566_ = register("enderman",
            Builder.m_20704_(EnderMan::new, MobCategory.MONSTER).m_20699_(0.6F, 2.9F),
            () -> Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 40.0D)
                    .m_22268_(Attributes.f_22279_, 0.3D)
                    .m_22268_(Attributes.f_22281_, 7.0D)
                    .m_22268_(Attributes.f_22277_, 64.0D).m_22265_());
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon",
            Builder.m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F),
            () -> Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0D).m_22265_());
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F), null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F), null);

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final ResourceLocation builtId;
    private final Supplier<AttributeSupplier> defaultAttributes;
    private AttributeSupplier builtAttributes;

    /**
     * The category is taken but never kept, so it cannot be read back, unlike Minecraft's
     * EntityType, which stores it and returns it from getCategory.
     */
    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
            ResourceLocation builtId, Supplier<AttributeSupplier> defaultAttributes) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.builtId = builtId;
        this.defaultAttributes = defaultAttributes;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder,
            Supplier<AttributeSupplier> attributes) {
        builder.attributes = attributes;
        EntityType<T> type = builder.m_20712_(name);
        @SuppressWarnings({"unchecked", "rawtypes"})
        ForgeRegistry<EntityType<?>> registry = (ForgeRegistry) ForgeRegistries.ENTITY_TYPES;
        return registry.add(name, type);
    }

    /** create: a new entity of this type in {@code level}, not yet added to it. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** The registry id (falls back to the id given to the builder). */
    public ResourceLocation id() {
        ResourceLocation registered = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return registered != null ? registered : builtId;
    }

    /** getDescriptionId: entity.&lt;namespace&gt;.&lt;path&gt; */
    public String descriptionId() {
        ResourceLocation id = id();
        return "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getDescription: the translated type name. */
    public Component m_20676_() {
        return Component.m_237115_(descriptionId());
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** getWidth */
    public float width() {
        return dimensions.width;
    }

    /** getHeight */
    public float height() {
        return dimensions.height;
    }

    /** is(tag): whether this type is listed in the entity type tag. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(id());
    }

    /** The vanilla attribute supplier of a vanilla living type (null for others). */
    public AttributeSupplier defaultAttributes() {
        if (builtAttributes == null && defaultAttributes != null) {
            builtAttributes = defaultAttributes.get();
        }
        return builtAttributes;
    }

    @Override
    public String toString() {
        return String.valueOf(id());
    }

    /** Creates an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create */
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private Supplier<AttributeSupplier> attributes;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** createNothing: a type that cannot be created from its id (players). */
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = new EntityDimensions(width, height);
            return this;
        }

        /** clientTrackingRange: only matters to network tracking. */
        public Builder<T> m_20702_(int range) {
            // The range is dropped here, whereas Minecraft's builder stores it on the built type.
            return this;
        }

        /** updateInterval: only matters to network tracking. */
        public Builder<T> m_20717_(int interval) {
            // The interval is dropped here, whereas Minecraft's builder stores it on the built
            // type.
            return this;
        }

        /** build: the id given here names the type until it is registered. */
        public EntityType<T> m_20712_(String id) {
            ResourceLocation location = id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id);
            return new EntityType<>(factory, category, dimensions, Objects.requireNonNull(location), attributes);
        }
    }
}
