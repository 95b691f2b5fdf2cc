// Stand-in for Minecraft's EntitySelector: a parsed player name, UUID or @-selector, resolved against the command source when the command runs.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final String playerName;
    private final UUID entityUUID;
    private final char kind;
    private final ResourceLocation type;
    private final String name;
    private final int maxResults;
    private final String order;

    /** A plain name or UUID ({@code kind} 0), or @p/@a/@r/@s/@e with its options. */
    public EntitySelector(String playerName, UUID entityUUID, char kind, ResourceLocation type, String name, int maxResults, String order) {
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.kind = kind;
        this.type = type;
        this.name = name;
        this.maxResults = maxResults;
        this.order = order;
    }

    public int m_121138_() {
        return maxResults;
    }

    /** includesEntities: whether non-players may match. */
    public boolean m_121159_() {
        if (playerName != null) return false;
        if (entityUUID != null) return true;
        return kind == 'e' || kind == 's';
    }

    /** findSingleEntity */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = m_121160_(source);
        // When several entities match, the first is returned here, where Minecraft's
        // findSingleEntity throws its "only one entity is allowed" error instead.
        if (found.isEmpty()) throw NO_ENTITIES.create();
        return found.get(0);
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = m_121166_(source);
        // Both no match and several matches give NO_PLAYERS here, while Minecraft's
        // findSinglePlayer reports several players with a separate "only one player is allowed"
        // error.
        if (found.size() != 1) throw NO_PLAYERS.create();
        return found.get(0);
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : m_121160_(source)) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** findEntities */
    public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> candidates = new ArrayList<>();
        if (playerName != null) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                if (player.m_7755_().getString().equalsIgnoreCase(playerName)) candidates.add(player);
            }
            return candidates.isEmpty() ? candidates : candidates.subList(0, 1);
        }
        if (entityUUID != null) {
            for (ServerLevel level : source.m_81377_().m_129785_()) {
                Entity entity = level.m_8791_(entityUUID);
                if (entity != null) return List.of(entity);
            }
            return List.of();
        }
        switch (kind) {
            case 's' -> {
                if (source.m_81373_() != null) candidates.add(source.m_81373_());
            }
            case 'e' -> {
                // @e, unlike @a, passes over the dead and dying.
                for (ServerLevel level : source.m_81377_().m_129785_()) {
                    for (Entity entity : level.m_8583_()) {
                        if (entity.m_6084_()) candidates.add(entity);
                    }
                }
            }
            default -> candidates.addAll(source.m_81377_().m_6846_().m_11314_());
        }
        candidates.removeIf(entity -> !matches(entity));
        String sort = order != null ? order : kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        Entity origin = source.m_81373_();
        switch (sort) {
            case "nearest" -> {
                // Sorting here needs an entity behind the source, so from a console or command
                // block the order stays unsorted; Minecraft sorts by distance from the source's
                // position whether or not an entity is present.
                if (origin != null) candidates.sort(Comparator.comparingDouble(origin::m_20280_));
            }
            case "furthest" -> {
                if (origin != null) candidates.sort(Comparator.comparingDouble((Entity entity) -> origin.m_20280_(entity)).reversed());
            }
            case "random" -> Collections.shuffle(candidates);
            default -> {
            }
        }
        return candidates.size() > maxResults ? new ArrayList<>(candidates.subList(0, maxResults)) : candidates;
    }

    private boolean matches(Entity entity) {
        if (type != null && !type.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))) return false;
        return name == null || entity.m_7755_().getString().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT));
    }
}
