// Stand-in for Minecraft's PreparableReloadListener: a data-pack reload step, run here in one pass on the calling thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads this listener's files from {@code manager} and applies them; exceptions propagate. */
    void reloadFrom(ResourceManager manager);
}
