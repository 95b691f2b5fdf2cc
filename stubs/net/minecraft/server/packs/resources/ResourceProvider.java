// Stand-in for Minecraft's ResourceProvider: looks up one pack file by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResource: the file {@code <root>/<namespace>/<path>}, if present. */
    Optional<Resource> m_213713_(ResourceLocation id);
}
