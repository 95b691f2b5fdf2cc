// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, position, permission level) and where its success and failure messages go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType ENTITY_REQUIRED = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, int permissionLevel, MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    /** withPermission: the same source at another permission level. */
    public CommandSourceStack m_81325_(int permission) {
        if (permission == permissionLevel) return this;
        return new CommandSourceStack(source, worldPosition, permission, server, entity);
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity: may be null (console, command blocks). */
    public Entity m_81373_() {
        return entity;
    }

    /** The running entity, for commands whose target defaults to it (/kill). */
    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ENTITY_REQUIRED.create();
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw f_81286_.create();
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return worldPosition;
    }

    /** sendSuccess: to the source when it accepts success messages. Admin broadcast is not modelled. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // The supplier is always called here, unlike Minecraft, which calls it only when the
        // message will go somewhere.
        Component text = message.get();
        if (source.m_6999_()) source.m_213846_(text);
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Sent unstyled here, unlike Minecraft, which shows failure messages in red.
        if (source.m_7028_()) source.m_213846_(message);
    }
}
