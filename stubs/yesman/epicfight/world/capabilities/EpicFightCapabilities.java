// Stand-in for Epic Fight's EpicFightCapabilities: each entity's patch, made on first lookup, and each item's weapon capability.
package yesman.epicfight.world.capabilities;

import com.google.common.collect.MapMaker;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.provider.EntityPatchProvider;
import yesman.epicfight.world.item.DaggerItem;

public class EpicFightCapabilities {
    /**
     * The weapon capability data the Waybound pack gives Epic Fight, keyed by item tag: its spears and
     * longswords are plain SwordItems, which would otherwise read as swords.
     */
    private static final List<Map.Entry<TagKey<Item>, CapabilityItem.WeaponCategories>> TAGGED_WEAPONS = List.of(
            Map.entry(itemTag("marshals_charge", "spear_style_weapons"), CapabilityItem.WeaponCategories.SPEAR),
            Map.entry(itemTag("marshals_charge", "longsword_style_weapons"), CapabilityItem.WeaponCategories.LONGSWORD));

    /** Weak and by identity: a client entity and its server twin may compare equal but get a patch each. */
    private static final Map<Entity, EntityPatch<?>> PATCHES = new MapMaker().weakKeys().makeMap();

    private EpicFightCapabilities() {
    }

    /** The entity's patch when it is of the asked class, else null. */
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        EntityPatch<?> patch;
        synchronized (PATCHES) {
            patch = PATCHES.get(entity);
            if (patch == null) {
                patch = EntityPatchProvider.createPatch(entity);
                if (patch != null) {
                    PATCHES.put(entity, patch);
                }
            }
        }
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) {
        return getEntityPatch(player, ServerPlayerPatch.class);
    }

    public static Optional<ServerPlayerPatch> getServerPlayerPatchAsOptional(ServerPlayer player) {
        return Optional.ofNullable(getServerPlayerPatch(player));
    }

    public static Optional<PlayerPatch<?>> getPlayerPatchAsOptional(Player player) {
        PlayerPatch<?> patch = getEntityPatch(player, PlayerPatch.class);
        return Optional.ofNullable(patch);
    }

    public static LocalPlayerPatch getLocalPlayerPatch(LocalPlayer player) {
        return getEntityPatch(player, LocalPlayerPatch.class);
    }

    /** Tagged weapons first, then by class: daggers, then swords; anything else is not a weapon. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack.m_41619_()) {
            return CapabilityItem.EMPTY;
        }
        for (Map.Entry<TagKey<Item>, CapabilityItem.WeaponCategories> tagged : TAGGED_WEAPONS) {
            if (stack.m_204117_(tagged.getKey())) {
                return CapabilityItem.of(tagged.getValue());
            }
        }
        Item item = stack.m_41720_();
        if (item instanceof DaggerItem) {
            return CapabilityItem.of(CapabilityItem.WeaponCategories.DAGGER);
        }
        if (item instanceof SwordItem) {
            return CapabilityItem.of(CapabilityItem.WeaponCategories.SWORD);
        }
        return CapabilityItem.EMPTY;
    }

    private static TagKey<Item> itemTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(namespace, path));
    }
}
