/*
 * Loads a fixed triangle mesh from a JSON resource, checks it against hard-coded metadata and
 * counts, and draws it part by part with animated rotations. load reads a flat float array of 156
 * triangles and a 13-entry part table whose ranges must tile those triangles in order with no
 * gaps. render applies a body offset once, then gives each part its own rotations about pivots
 * from the part table, taking angles from a RenwaldAnimationPose. Every triangle is sent to the
 * consumer as four vertices. Every loading failure reaches the caller as an IllegalStateException
 * naming the resource.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.EnumSet;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

final class RenwaldMesh {
	static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("marshals_charge", "models/entity/renwald_mesh.json");
	/**
	 * load compares the file's source_sha256 field to this exact string and rejects the mesh if
	 * they differ.
	 */
	static final String SOURCE_SHA256 = "3ED7B99B36E2BF1254F504A73F225DC92F982F277D7AA5E1773ABB3D335EA984";
	/**
	 * Vertex layout as read by emitVertex: offsets 0 to 2 are position, 3 and 4 are texture
	 * coordinates, and 5 to 7 are the normal.
	 */
	static final int FLOATS_PER_VERTEX = 8;
	static final int VERTICES_PER_TRIANGLE = 3;
	static final int VERTICES_PER_QUAD = 4;
	static final int EXPECTED_TRIANGLES = 156;
	/**
	 * With the triangle count, this fixes the vertex array at 156 * 3 * 8 = 3744 floats.
	 */
	static final int EXPECTED_PARTS = 13;

	private final float[] vertices;
	private final MeshPart[] parts;
	/**
	 * applyAnimation uses this to rotate a part about another part's pivot. loadParts rejects
	 * repeated kinds, so each kind maps to exactly one part.
	 */
	private final EnumMap<PartKind, MeshPart> partsByKind;

	private RenwaldMesh(float[] vertices, MeshPart[] parts) {
		this.vertices = vertices;
		this.parts = parts;
		this.partsByKind = new EnumMap<>(PartKind.class);
		for (MeshPart part : parts) {
			this.partsByKind.put(part.kind(), part);
		}
	}

	/**
	 * Every metadata field must match before any vertex is read. Missing or wrongly typed fields
	 * throw inside the try block and are rewrapped below.
	 */
	static RenwaldMesh load(ResourceManager resourceManager) {
		Resource resource = resourceManager.m_213713_(LOCATION).orElseThrow(() ->
			new IllegalStateException("Missing Renwald mesh " + LOCATION));
		try (Reader reader = resource.m_215508_()) {
			JsonObject root = GsonHelper.m_13859_(reader);
			int format = GsonHelper.m_13927_(root, "format");
			String sourceHash = GsonHelper.m_13906_(root, "source_sha256");
			String license = GsonHelper.m_13906_(root, "license");
			int floatsPerVertex = GsonHelper.m_13927_(root, "floats_per_vertex");
			int triangleCount = GsonHelper.m_13927_(root, "triangle_count");
			if (format != 2 || !SOURCE_SHA256.equals(sourceHash) || !"CC-BY-4.0".equals(license)
					|| floatsPerVertex != FLOATS_PER_VERTEX || triangleCount != EXPECTED_TRIANGLES) {
				throw new IllegalStateException("Renwald mesh metadata is incompatible");
			}
			JsonArray encoded = GsonHelper.m_13933_(root, "vertices");
			// 156 triangles * 3 vertices * 8 floats = 3744 values. Any other array length is
			// rejected before parsing.
			int expectedValues = EXPECTED_TRIANGLES * VERTICES_PER_TRIANGLE * FLOATS_PER_VERTEX;
			if (encoded.size() != expectedValues) {
				throw new IllegalStateException("Renwald mesh contains " + encoded.size()
					+ " values; expected " + expectedValues);
			}
			float[] vertices = new float[expectedValues];
			for (int index = 0; index < encoded.size(); index++) {
				float value = encoded.get(index).getAsFloat();
				// Rejects NaN and infinities so no bad coordinate can reach the vertex consumer.
				if (!Float.isFinite(value)) {
					throw new IllegalStateException("Renwald mesh contains a non-finite value");
				}
				vertices[index] = value;
			}
			return new RenwaldMesh(vertices, loadParts(GsonHelper.m_13933_(root, "parts")));
		} catch (IOException | RuntimeException error) {
			throw new IllegalStateException("Could not load Renwald mesh " + LOCATION, error);
		}
	}

	/**
	 * Entries must be contiguous: each first_triangle equals the sum of the earlier counts. For
	 * example, if the first part has count 20, the second must start at 20.
	 */
	private static MeshPart[] loadParts(JsonArray encoded) {
		if (encoded.size() != EXPECTED_PARTS) {
			throw new IllegalStateException("Renwald mesh contains " + encoded.size()
				+ " parts; expected " + EXPECTED_PARTS);
		}
		MeshPart[] parts = new MeshPart[encoded.size()];
		EnumSet<PartKind> seen = EnumSet.noneOf(PartKind.class);
		int nextTriangle = 0;
		for (int index = 0; index < encoded.size(); index++) {
			JsonObject part = encoded.get(index).getAsJsonObject();
			PartKind kind = PartKind.fromSerializedName(GsonHelper.m_13906_(part, "name"));
			int firstTriangle = GsonHelper.m_13927_(part, "first_triangle");
			int triangleCount = GsonHelper.m_13927_(part, "triangle_count");
			JsonArray pivot = GsonHelper.m_13933_(part, "pivot");
			// seen.add returns false for a repeated kind. A zero or negative count is also
			// rejected, so every part draws at least one triangle.
			if (!seen.add(kind) || firstTriangle != nextTriangle || triangleCount <= 0 || pivot.size() != 3) {
				throw new IllegalStateException("Renwald mesh part table is incompatible");
			}
			float pivotX = pivot.get(0).getAsFloat();
			float pivotY = pivot.get(1).getAsFloat();
			float pivotZ = pivot.get(2).getAsFloat();
			if (!Float.isFinite(pivotX) || !Float.isFinite(pivotY) || !Float.isFinite(pivotZ)) {
				throw new IllegalStateException("Renwald mesh contains a non-finite part pivot");
			}
			parts[index] = new MeshPart(kind, firstTriangle, triangleCount, pivotX, pivotY, pivotZ);
			nextTriangle += triangleCount;
		}
		// The running total must end exactly at 156, so the parts cover every triangle.
		if (nextTriangle != EXPECTED_TRIANGLES || seen.size() != EXPECTED_PARTS) {
			throw new IllegalStateException("Renwald mesh parts do not cover every source triangle");
		}
		return parts;
	}

	/**
	 * The outer push and pop pair wraps the whole mesh, so the bodyBob offset moves every part and
	 * leaves the caller's stack unchanged.
	 */
	void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, RenwaldAnimationPose animation) {
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, animation.bodyBob(), 0.0F);
		for (MeshPart part : this.parts) {
			// Each part gets its own push and pop pair, so one part's rotations never carry over
			// to the next part.
			poseStack.m_85836_();
			applyAnimation(poseStack, part, animation);
			renderPart(poseStack.m_85850_(), consumer, packedLight, part);
			poseStack.m_85849_();
		}
		poseStack.m_85849_();
	}

	/**
	 * Works in two stages. Head, ears and nose first turn by head pitch and yaw about HEAD's
	 * pivot, so they follow the head. The second switch then adds the part's own motion, such as
	 * each ear's roll about its own pivot. Both rear-leg segments use the upper segment's pivot
	 * and pitch, so they swing as one limb.
	 */
	private void applyAnimation(PoseStack poseStack, MeshPart part, RenwaldAnimationPose animation) {
		switch (part.kind()) {
			case HEAD, RIGHT_EAR, LEFT_EAR, NOSE -> rotateAround(
				poseStack, this.partsByKind.get(PartKind.HEAD), animation.headPitch(), animation.headYaw(), 0.0F);
			default -> {
			}
		}
		switch (part.kind()) {
			case RIGHT_EAR -> rotateAround(poseStack, part, 0.0F, 0.0F, animation.rightEarRoll());
			case LEFT_EAR -> rotateAround(poseStack, part, 0.0F, 0.0F, animation.leftEarRoll());
			case TAIL -> rotateAround(poseStack, part, animation.tailPitch(), animation.tailYaw(), 0.0F);
			case REAR_RIGHT_UPPER, REAR_RIGHT_LOWER -> rotateAround(
				poseStack, this.partsByKind.get(PartKind.REAR_RIGHT_UPPER), animation.rearRightLegPitch(), 0.0F, 0.0F);
			case REAR_LEFT_UPPER, REAR_LEFT_LOWER -> rotateAround(
				poseStack, this.partsByKind.get(PartKind.REAR_LEFT_UPPER), animation.rearLeftLegPitch(), 0.0F, 0.0F);
			case FRONT_RIGHT -> rotateAround(poseStack, part, animation.frontRightLegPitch(), 0.0F, 0.0F);
			case FRONT_LEFT -> rotateAround(poseStack, part, animation.frontLeftLegPitch(), 0.0F, 0.0F);
			default -> {
			}
		}
	}

	/**
	 * The pivot offset is added before the rotations and subtracted after them, so the part turns
	 * about the pivot rather than the origin. Rotations are applied X, then Y, then Z, and a zero
	 * angle is skipped.
	 */
	private static void rotateAround(PoseStack poseStack, MeshPart pivot, float xDegrees, float yDegrees, float zDegrees) {
		poseStack.m_252880_(pivot.pivotX(), pivot.pivotY(), pivot.pivotZ());
		if (xDegrees != 0.0F) {
			poseStack.m_252781_(Axis.f_252529_.m_252977_(xDegrees));
		}
		if (yDegrees != 0.0F) {
			poseStack.m_252781_(Axis.f_252436_.m_252977_(yDegrees));
		}
		if (zDegrees != 0.0F) {
			poseStack.m_252781_(Axis.f_252403_.m_252977_(zDegrees));
		}
		poseStack.m_252880_(-pivot.pivotX(), -pivot.pivotY(), -pivot.pivotZ());
	}

	/**
	 * Converts the part's triangle range into float offsets. For firstTriangle 10 and
	 * triangleCount 4, start is 240 and end is 336. That gives four triangles and 16 emitted
	 * vertices.
	 */
	private void renderPart(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, MeshPart part) {
		int floatsPerTriangle = FLOATS_PER_VERTEX * VERTICES_PER_TRIANGLE;
		int start = part.firstTriangle() * floatsPerTriangle;
		int end = (part.firstTriangle() + part.triangleCount()) * floatsPerTriangle;
		for (int triangleOffset = start; triangleOffset < end; triangleOffset += floatsPerTriangle) {
			for (int quadVertex = 0; quadVertex < VERTICES_PER_QUAD; quadVertex++) {
				emitVertex(pose, consumer, packedLight, quadSourceOffset(triangleOffset, quadVertex));
			}
		}
	}

	/**
	 * For triangleOffset 240, quad vertices 0 to 3 map to offsets 240, 248, 256 and 256. Any index
	 * outside 0 to 3 throws.
	 */
	static int quadSourceOffset(int triangleOffset, int quadVertex) {
		if (quadVertex < 0 || quadVertex >= VERTICES_PER_QUAD) {
			throw new IllegalArgumentException("Quad vertex index must be between 0 and 3");
		}
		// Each triangle is emitted as a degenerate quad by repeating its third vertex.
		return triangleOffset + Math.min(quadVertex, 2) * FLOATS_PER_VERTEX;
	}

	/**
	 * Colour is fixed at opaque white, so the texture is shown unchanged. The pose's two matrices
	 * go with the position and the normal.
	 */
	private void emitVertex(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int offset) {
		consumer.m_252986_(pose.m_252922_(), this.vertices[offset], this.vertices[offset + 1], this.vertices[offset + 2])
			.m_6122_(255, 255, 255, 255)
			.m_7421_(this.vertices[offset + 3], this.vertices[offset + 4])
			.m_86008_(OverlayTexture.f_118083_)
			.m_85969_(packedLight)
			.m_252939_(pose.m_252943_(), this.vertices[offset + 5], this.vertices[offset + 6], this.vertices[offset + 7])
			.m_5752_();
	}

	private record MeshPart(PartKind kind, int firstTriangle, int triangleCount, float pivotX, float pivotY, float pivotZ) {}

	/**
	 * Each constant pairs with the object name used in the JSON part table. Draw order follows the
	 * file's table, not this enum's order.
	 */
	private enum PartKind {
		BODY_REAR("Object_8"),
		REAR_RIGHT_UPPER("Object_13"),
		REAR_RIGHT_LOWER("Object_16"),
		REAR_LEFT_UPPER("Object_20"),
		REAR_LEFT_LOWER("Object_23"),
		BODY_FRONT("Object_26"),
		HEAD("Object_29"),
		RIGHT_EAR("Object_33"),
		LEFT_EAR("Object_36"),
		NOSE("Object_39"),
		FRONT_RIGHT("Object_43"),
		FRONT_LEFT("Object_46"),
		TAIL("Object_49");

		private final String serializedName;

		PartKind(String serializedName) {
			this.serializedName = serializedName;
		}

		/**
		 * Linear search over the constants. An unknown name throws, and load rewraps the error
		 * with the resource location.
		 */
		private static PartKind fromSerializedName(String name) {
			for (PartKind value : values()) {
				if (value.serializedName.equals(name)) {
					return value;
				}
			}
			throw new IllegalStateException("Unknown Renwald mesh part " + name);
		}
	}
}
