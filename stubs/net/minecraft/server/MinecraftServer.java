// Stand-in for Minecraft's MinecraftServer: the overworld and the Nether, player list, scoreboard, managers and the tick counter.
package net.minecraft.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.TickEvent;

/**
 * One server with a flat overworld and the Nether as a second plain level. The host constructs
 * it, then calls {@link #tickServer()} once per game tick.
 */
public class MinecraftServer {
    private static final long WORLD_SEED = 0L;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess;
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final LootModifierManager lootModifierManager = new LootModifierManager();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    /** PvP is on, as on a default server; nothing here turns it off. */
    private boolean pvp = true;
    private int tickCount;

    /** A server over the given registries (damage types and the other data-driven registries). */
    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, WORLD_SEED));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, WORLD_SEED));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel: the level of that dimension, or null when this server has none. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_129921_() {
        return tickCount;
    }

    public Commands m_129892_() {
        return commands;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public StructureTemplateManager m_236738_() {
        return structureManager;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** Forge's global loot modifiers, filled by the host's data reload like the recipe manager. */
    public LootModifierManager getLootModifierManager() {
        return lootModifierManager;
    }

    /** getProfilePermissions: the operator level of the profile (0 unless raised). */
    public int m_129944_(GameProfile profile) {
        return permissionLevels.getOrDefault(profile.getId(), 0);
    }

    /** The host's op action: gives the profile this operator level (4 = full). */
    public void setPermissionLevel(GameProfile profile, int level) {
        permissionLevels.put(profile.getId(), level);
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public boolean m_129799_() {
        return pvp;
    }

    /**
     * One server tick: the Forge START event, the tick counter, every level's tick (clocks,
     * entities, players), then the END event.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
