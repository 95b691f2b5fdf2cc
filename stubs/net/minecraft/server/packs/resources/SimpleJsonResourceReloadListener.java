// Stand-in for Minecraft's SimpleJsonResourceReloadListener.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener {
}
