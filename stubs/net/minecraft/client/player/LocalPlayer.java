// Stand-in for Minecraft's LocalPlayer: the client's own player, mirroring the server player it plays as and reading the movement keys.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** The movement keys held this tick. */
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source);
    }

    /**
     * One client tick: the position follows the server player, the movement keys are read,
     * Forge's MovementInputUpdateEvent may change them, and the resulting crouch goes to this
     * player and, as the game's movement packet would carry it, to the server player.
     */
    public void clientTick() {
        followSource();
        input.f_108573_ = Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        m_20260_(input.f_108573_);
        source().m_20260_(input.f_108573_);
    }
}
