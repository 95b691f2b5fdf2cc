// Stand-in for Minecraft's MinecraftServer: the overworld and the Nether, player list, scoreboard, managers, the tick counter, and the world's save.
package net.minecraft.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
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
    /**
     * Every level gets the fixed seed 0 here; the game takes the seed from the world's options.
     */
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
        // Only the overworld and the Nether are made in this stub; the game's server also creates
        // the End.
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
     * saveWorld: the world as the game writes it when it closes, in the binary NBT of its files:
     * each level's save by dimension, and the operators, whom a server started again knows again.
     */
    public byte[] saveWorld() {
        CompoundTag savedLevels = new CompoundTag();
        levels.forEach((dimension, level) -> savedLevels.m_128365_(dimension.m_135782_().toString(), level.save()));
        CompoundTag operators = new CompoundTag();
        permissionLevels.forEach((id, level) -> operators.m_128405_(id.toString(), level));
        CompoundTag world = new CompoundTag();
        world.m_128365_("Levels", savedLevels);
        world.m_128365_("Operators", operators);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(file)) {
            NbtIo.write(world, output);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return file.toByteArray();
    }

    /**
     * Opens the world saveWorld wrote in this new server: each level from its save, and the
     * operators. The host calls it once the data pack is loaded, which the game loads before the
     * levels.
     */
    public void loadWorld(byte[] file) {
        CompoundTag world;
        try {
            world = NbtIo.read(new DataInputStream(new ByteArrayInputStream(file)));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        CompoundTag savedLevels = world.m_128469_("Levels");
        levels.forEach((dimension, level) -> level.load(savedLevels.m_128469_(dimension.m_135782_().toString())));
        CompoundTag operators = world.m_128469_("Operators");
        operators.m_128431_().forEach(id -> permissionLevels.put(UUID.fromString(id), operators.m_128451_(id)));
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
