// Stand-in for Epic Fight's EpicFightCapabilities: each entity's patch, made on first lookup, and each item's weapon capability from the data pack, named on its tooltip.
package yesman.epicfight.world.capabilities;

import com.google.common.collect.MapMaker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.provider.EntityPatchProvider;
import yesman.epicfight.world.item.DaggerItem;

public class EpicFightCapabilities {
    private static final Logger LOGGER = LoggerFactory.getLogger(EpicFightCapabilities.class);

    /** Item id to the category its data-pack file names; replaced whole at each reload. */
    private static volatile Map<ResourceLocation, CapabilityItem.WeaponCategories> weaponData = Collections.emptyMap();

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
        // Patches live only in this map and are made on the first lookup; Epic Fight instead
        // attaches an entity's patch as a Forge capability when the entity is constructed.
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

    /** The item's data-pack file first, then by class: daggers, then swords; anything else is not a weapon. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack.m_41619_()) {
            return CapabilityItem.EMPTY;
        }
        Item item = stack.m_41720_();
        CapabilityItem.WeaponCategories listed = weaponData.get(ForgeRegistries.ITEMS.getKey(item));
        if (listed != null) {
            return CapabilityItem.of(listed);
        }
        if (item instanceof DaggerItem) {
            return CapabilityItem.of(CapabilityItem.WeaponCategories.DAGGER);
        }
        if (item instanceof SwordItem) {
            return CapabilityItem.of(CapabilityItem.WeaponCategories.SWORD);
        }
        return CapabilityItem.EMPTY;
    }

    /** Epic Fight adds its weapon data reader to every server data reload. */
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new WeaponDataListener());
    }

    /**
     * Epic Fight's client adds a weapon's style line ({@code epicfight.style.two_hand}) to its
     * tooltip, before the listeners of lower priority see the lines; a stack with no weapon
     * capability gets none.
     */
    public static void addStyleLine(ItemTooltipEvent event) {
        CapabilityItem capability = getItemStackCapability(event.getItemStack());
        if (!capability.isEmpty()) {
            event.getToolTip().add(Component.m_237115_(
                    "epicfight.style." + capability.tooltipStyle().name().toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Reads {@code data/<item namespace>/capabilities/weapons/<item path>.json}; its {@code type}
     * ({@code epicfight:spear}) names the item's category.
     */
    private static final class WeaponDataListener extends SimpleJsonResourceReloadListener {
        WeaponDataListener() {
            super(new Gson(), "capabilities/weapons");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, CapabilityItem.WeaponCategories> loaded = new HashMap<>();
            jsonById.forEach((itemId, json) -> {
                String type = json.getAsJsonObject().get("type").getAsString();
                try {
                    loaded.put(itemId, CapabilityItem.WeaponCategories.valueOf(
                            new ResourceLocation(type).m_135815_().toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException unknown) {
                    LOGGER.warn("Weapon capability {}: unknown type {}", itemId, type);
                }
            });
            weaponData = loaded;
            LOGGER.info("Loaded {} weapon capabilities", loaded.size());
        }
    }
}
