// Stand-in for Forge's UnbakedGeometryHelper: bakes one face of a model element into a quad.
package net.minecraftforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class UnbakedGeometryHelper {
    private static final int WHITE = 0xFFFFFFFF;

    private UnbakedGeometryHelper() {
    }

    /**
     * The face's four corners (top-left, bottom-left, bottom-right, top-right as seen from outside),
     * turned by the model state about the block centre, with the face uv mapped onto the sprite.
     */
    public static BakedQuad bakeElementFace(BlockElement element, BlockElementFace face, TextureAtlasSprite sprite,
            Direction direction, ModelState state, ResourceLocation modelLocation) {
        // Unlike Forge, which bakes through the game's face baker, this ignores the element's own
        // rotation, uv lock and the model location; only the model state's rotation turns the
        // corners.
        Vector3f min = new Vector3f(element.from()).div(16.0F);
        Vector3f max = new Vector3f(element.to()).div(16.0F);
        Vector3f[] corners = corners(direction, min, max);
        BlockFaceUV uv = face.uv();
        float[] us = {uv.uvs()[0], uv.uvs()[0], uv.uvs()[2], uv.uvs()[2]};
        float[] vs = {uv.uvs()[1], uv.uvs()[3], uv.uvs()[3], uv.uvs()[1]};
        int shift = Math.floorMod(uv.rotation() / 90, 4);
        Matrix4f rotation = state.rotation();
        Vector3f normal = new Vector3f(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
        rotation.transformDirection(normal);
        int packedNormal = (int) (normal.x() * 127.0F) & 0xFF | ((int) (normal.y() * 127.0F) & 0xFF) << 8
                | ((int) (normal.z() * 127.0F) & 0xFF) << 16;
        int[] vertices = new int[4 * BakedQuad.VERTEX_SIZE];
        for (int i = 0; i < 4; i++) {
            Vector4f position = new Vector4f(corners[i].x() - 0.5F, corners[i].y() - 0.5F, corners[i].z() - 0.5F, 1.0F);
            rotation.transform(position);
            int offset = i * BakedQuad.VERTEX_SIZE;
            int uvIndex = (i + shift) % 4;
            vertices[offset] = Float.floatToRawIntBits(position.x() + 0.5F);
            vertices[offset + 1] = Float.floatToRawIntBits(position.y() + 0.5F);
            vertices[offset + 2] = Float.floatToRawIntBits(position.z() + 0.5F);
            vertices[offset + 3] = WHITE;
            vertices[offset + 4] = Float.floatToRawIntBits(sprite.m_118367_(us[uvIndex]));
            vertices[offset + 5] = Float.floatToRawIntBits(sprite.m_118393_(vs[uvIndex]));
            vertices[offset + BakedQuad.LIGHT_OFFSET] = 0;
            vertices[offset + 7] = packedNormal;
        }
        // The quad keeps the unrotated direction, whereas the game's baker takes the facing from
        // the rotated corners.
        return new BakedQuad(vertices, face.tintIndex(), direction, sprite, element.shade());
    }

    private static Vector3f[] corners(Direction direction, Vector3f min, Vector3f max) {
        return switch (direction) {
            case DOWN -> new Vector3f[] {
                new Vector3f(min.x(), min.y(), max.z()), new Vector3f(min.x(), min.y(), min.z()),
                new Vector3f(max.x(), min.y(), min.z()), new Vector3f(max.x(), min.y(), max.z())};
            case UP -> new Vector3f[] {
                new Vector3f(min.x(), max.y(), min.z()), new Vector3f(min.x(), max.y(), max.z()),
                new Vector3f(max.x(), max.y(), max.z()), new Vector3f(max.x(), max.y(), min.z())};
            case NORTH -> new Vector3f[] {
                new Vector3f(max.x(), max.y(), min.z()), new Vector3f(max.x(), min.y(), min.z()),
                new Vector3f(min.x(), min.y(), min.z()), new Vector3f(min.x(), max.y(), min.z())};
            case SOUTH -> new Vector3f[] {
                new Vector3f(min.x(), max.y(), max.z()), new Vector3f(min.x(), min.y(), max.z()),
                new Vector3f(max.x(), min.y(), max.z()), new Vector3f(max.x(), max.y(), max.z())};
            case WEST -> new Vector3f[] {
                new Vector3f(min.x(), max.y(), min.z()), new Vector3f(min.x(), min.y(), min.z()),
                new Vector3f(min.x(), min.y(), max.z()), new Vector3f(min.x(), max.y(), max.z())};
            case EAST -> new Vector3f[] {
                new Vector3f(max.x(), max.y(), max.z()), new Vector3f(max.x(), min.y(), max.z()),
                new Vector3f(max.x(), min.y(), min.z()), new Vector3f(max.x(), max.y(), min.z())};
        };
    }
}
