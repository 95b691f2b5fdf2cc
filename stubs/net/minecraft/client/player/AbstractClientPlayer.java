// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, mirroring the server player it stands for, with the skin from the server's player list.
package net.minecraft.client.player;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

/**
 * Client and server share one JVM, so instead of receiving the player's state in packets this
 * player reads it from the server player: id, vitals, food, armour, worn items and sleep on every
 * call, position and rotation when it follows. Until the constructor has stored the server player
 * (while Player's own constructor runs) each answer is this player's own.
 */
public abstract class AbstractClientPlayer extends Player {
    private final Player source;

    protected AbstractClientPlayer(ClientLevel level, Player source) {
        super(level, BlockPos.f_121853_, 0.0F, source.m_36316_());
        this.source = Objects.requireNonNull(source, "source");
        followSource();
    }

    /** The server player this client player mirrors. */
    public Player source() {
        return source;
    }

    /** Takes the server player's position and facing. */
    public void followSource() {
        // The place is taken at once, while the game's remote players glide to a received place
        // over a few ticks.
        m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
    }

    /** getSkinTextureLocation: the listed player's skin, otherwise the default skin for this id. */
    public ResourceLocation m_108560_() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        PlayerInfo info = connection == null ? null : connection.m_104949_(m_20148_());
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(m_20148_());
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
    public boolean m_5803_() {
        return source != null ? source.m_5803_() : super.m_5803_();
    }

    /**
     * The game reads creative and spectator mode from the player list; here they come from the
     * server player and are false until it is stored.
     */
    @Override
    public boolean m_7500_() {
        return source != null && source.m_7500_();
    }

    @Override
    public boolean m_5833_() {
        return source != null && source.m_5833_();
    }
}
