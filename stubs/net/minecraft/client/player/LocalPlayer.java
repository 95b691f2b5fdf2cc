// Stand-in for Minecraft's LocalPlayer: the client's own player, mirroring the server player it plays as and reading the movement keys.
package net.minecraft.client.player;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Client and server share one JVM, so instead of receiving the player's state in packets this
 * player reads it from the server player: id, vitals, food, armour and worn items on every call,
 * position and rotation at each client tick. Until the constructor has stored the server player
 * (while Player's own constructor runs) each answer is this player's own.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** The movement keys held this tick. */
    public final Input input = new Input();
    private final Player source;

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.m_36316_());
        this.source = Objects.requireNonNull(source, "source");
        followSource();
    }

    /** The server player this client player mirrors. */
    public Player source() {
        return source;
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
        source.m_20260_(input.f_108573_);
    }

    /** Takes the server player's position and facing. */
    public void followSource() {
        m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
    }

    /** getId: the server player's, so ids in packets find this player. */
    @Override
    public int m_19879_() {
        return source != null ? source.m_19879_() : super.m_19879_();
    }

    @Override
    public float m_21223_() {
        return source != null ? source.m_21223_() : super.m_21223_();
    }

    @Override
    public float m_6103_() {
        return source != null ? source.m_6103_() : super.m_6103_();
    }

    @Override
    public float m_21233_() {
        return source != null ? source.m_21233_() : super.m_21233_();
    }

    @Override
    public int m_21230_() {
        return source != null ? source.m_21230_() : super.m_21230_();
    }

    @Override
    public boolean m_6084_() {
        return source != null ? source.m_6084_() : super.m_6084_();
    }

    @Override
    public FoodData m_36324_() {
        return source != null ? source.m_36324_() : super.m_36324_();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return source != null ? source.m_6844_(slot) : super.m_6844_(slot);
    }

    @Override
    public boolean m_7500_() {
        return source != null && source.m_7500_();
    }

    @Override
    public boolean m_5833_() {
        return source != null && source.m_5833_();
    }
}
