// Stand-in for Forge's PlayMessages: the spawn message of a modded entity.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    private PlayMessages() {
    }

    /** Tells a client to create the entity; the client level here reads the server's entities. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        /**
         * Keeps nothing of the entity, unlike Forge's message.
         */
        public SpawnEntity(Entity entity) {
        }
    }
}
