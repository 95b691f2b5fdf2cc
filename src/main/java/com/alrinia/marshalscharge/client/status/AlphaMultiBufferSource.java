/*
 * Hands out vertex consumers from a delegate buffer source, each wrapped in an AlphaVertexConsumer
 * that carries a fixed alpha multiplier. It first swaps opaque entity render types for translucent
 * ones so the lowered alpha can blend. m_6299_ sends each requested type through
 * translucentEntityType, which uses opaqueEntityTexture to pull the texture out of the type's
 * string form. If no texture can be found, the original type is used unchanged.
 */
package com.alrinia.marshalscharge.client.status;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.client.renderer.EpicFightRenderTypes;

final class AlphaMultiBufferSource implements MultiBufferSource {
    /**
     * Matches a namespace:path resource location printed inside "Optional[...]" in a render type's
     * toString output; group 1 is the location without the wrapper.
     */
    private static final Pattern TEXTURE_IN_DESCRIPTOR =
            Pattern.compile("Optional\\[([a-z0-9_.-]+:[a-z0-9_./-]+)]");

    private final MultiBufferSource delegate;
    private final float alphaMultiplier;

    AlphaMultiBufferSource(MultiBufferSource delegate, float alphaMultiplier) {
        this.delegate = delegate;
        this.alphaMultiplier = alphaMultiplier;
    }

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        return new AlphaVertexConsumer(this.delegate.m_6299_(translucentEntityType(renderType)), this.alphaMultiplier);
    }

    static RenderType translucentEntityType(RenderType renderType) {
        String descriptor = renderType.toString();
        ResourceLocation texture = opaqueEntityTexture(descriptor);
        // A null texture means the type is kept as is, whether it was already translucent, of
        // another kind, or had no parseable texture.
        if (texture == null) {
            return renderType;
        }

        RenderType translucent = RenderType.m_110473_(texture);
        // A triangle-mode source type gets Epic Fight's triangulated form of the translucent type,
        // so the vertex mode the caller writes for still matches.
        return renderType.m_173186_() == VertexFormat.Mode.TRIANGLES
                ? EpicFightRenderTypes.getTriangulated(translucent)
                : translucent;
    }

    static ResourceLocation opaqueEntityTexture(String descriptor) {
        // The translucent check comes first, so a descriptor that also mentions a solid or cutout
        // name is still left unchanged.
        if (descriptor.contains("entity_translucent")) {
            return null;
        }
        if (!descriptor.contains("entity_solid")
                && !descriptor.contains("entity_cutout")
                && !descriptor.contains("armor_cutout_no_cull")) {
            return null;
        }
        Matcher textureMatch = TEXTURE_IN_DESCRIPTOR.matcher(descriptor);
        if (!textureMatch.find()) {
            return null;
        }
        return ResourceLocation.m_135820_(textureMatch.group(1));
    }
}
