// Stand-in for Minecraft's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance implements net.minecraft.client.resources.sounds.SoundInstance {
}
