// Stand-in for Minecraft's ModelResourceLocation: a model id with its variant, written "ns:path#variant".
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        // The variant is kept as given, unlike Minecraft, which lower-cases it.
        this.variant = variant;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ModelResourceLocation location && super.equals(location)
                && variant.equals(location.variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "#" + variant;
    }
}
