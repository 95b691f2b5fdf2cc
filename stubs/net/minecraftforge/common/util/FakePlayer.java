// Stand-in for Forge's FakePlayer: a server player for automation — connected, invulnerable, never ticked, no menus or chat.
package net.minecraftforge.common.util;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
        // This installs an ordinary packet listener, whereas Forge gives fake players its own
        // listener that discards every packet sent to them.
        this.f_8906_ = new ServerGamePacketListenerImpl(level.m_7654_(), this);
    }

    /** A fake player does nothing on its own. */
    @Override
    public void m_8119_() {
    }

    /** isInvulnerableTo: a fake player takes no damage from any source. */
    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public void die(DamageSource source) {
    }

    /** Fake players cannot open menus. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Nobody reads a fake player's chat. */
    @Override
    public void showMessage(Component message, boolean overlay) {
    }
}
