// Stand-in for Minecraft's EntityArgument: one entity or player, given by name, UUID or an @-selector (@p/@a/@r/@s/@e[type=…,name=…,limit=…,sort=…]).
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(new LiteralMessage("This selector can match several entities, but only one is accepted here"));
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(new LiteralMessage("This selector can match several players, but only one is accepted here"));
    public static final SimpleCommandExceptionType f_91438_ = new SimpleCommandExceptionType(new LiteralMessage("This selector can match non-player entities, but only players are accepted here"));
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Not a valid player name or UUID"));
    private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(option -> new LiteralMessage("Unknown selector option '" + option + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(selector -> new LiteralMessage("Unknown selector '" + selector + "'"));

    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument(true, false);
    }

    /** entities: any number of entities (/kill's targets). */
    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    /** The entities the selector finds; none is an error, as the game reports it. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
        if (found.isEmpty()) throw EntitySelector.NO_ENTITIES.create();
        return found;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = reader.canRead() && reader.peek() == '@' ? parseSelector(reader) : parseName(reader);
        if (selector.m_121138_() > 1 && single) {
            // Rewinds to where the argument began, unlike Minecraft's EntityArgument, which
            // rewinds to the start of the whole input.
            reader.setCursor(start);
            throw (playersOnly ? f_91437_ : f_91436_).createWithContext(reader);
        }
        if (selector.m_121159_() && playersOnly && !isSelf(selector, reader, start)) {
            reader.setCursor(start);
            throw f_91438_.createWithContext(reader);
        }
        return selector;
    }

    /** @s is allowed where only players are: it resolves to the running player. */
    private static boolean isSelf(EntitySelector selector, StringReader reader, int start) {
        return reader.getString().startsWith("@s", start);
    }

    private static EntitySelector parseName(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty() || text.length() > 36) {
            reader.setCursor(start);
            throw INVALID_NAME.createWithContext(reader);
        }
        try {
            return new EntitySelector(null, UUID.fromString(text), (char) 0, null, null, 1, null);
        } catch (IllegalArgumentException notUuid) {
            if (text.length() > 16) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            return new EntitySelector(text, null, (char) 0, null, null, 1, null);
        }
    }

    private static EntitySelector parseSelector(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        reader.skip();
        if (!reader.canRead()) throw UNKNOWN_SELECTOR.createWithContext(reader, "");
        char kind = reader.read();
        if ("parse".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
        }
        ResourceLocation type = null;
        String name = null;
        String order = null;
        int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                String option = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                switch (option) {
                    case "type" -> {
                        int typeStart = reader.getCursor();
                        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
                        // Only a plain id is taken here, unlike Minecraft, which also takes a
                        // leading ! to exclude a type and #tag ids.
                        type = new ResourceLocation(reader.getString().substring(typeStart, reader.getCursor()));
                    }
                    // Minecraft also takes a leading ! to exclude a name, which this stub does
                    // not.
                    case "name" -> name = reader.readString();
                    // Any integer is taken here, 0 and negatives too, unlike Minecraft, which
                    // refuses a limit below 1 and any limit on @s.
                    case "limit" -> limit = reader.readInt();
                    // Any word is kept here, unlike Minecraft, which accepts only nearest,
                    // furthest, random and arbitrary.
                    case "sort" -> order = reader.readUnquotedString();
                    // Only these four options exist here, unlike Minecraft, which also knows
                    // position, distance, volume, rotation, level, tag, team, gamemode, scores,
                    // nbt, advancements and predicate.
                    default -> {
                        reader.setCursor(optionStart);
                        throw UNKNOWN_OPTION.createWithContext(reader, option);
                    }
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                }
            }
            reader.expect(']');
        }
        return new EntitySelector(null, null, kind, type, name, limit, order);
    }

    @Override
    public String toString() {
        return "entity(" + (single ? "single" : "many") + (playersOnly ? ", players" : "") + ")";
    }
}
