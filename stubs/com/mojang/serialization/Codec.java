// Stand-in for DataFixerUpper's Codec: here only decoding from JSON, which is what data packs need.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Unlike DataFixerUpper's Codec, which decodes through DynamicOps into a DataResult, this reads
 * JSON directly and throws.
 */
@FunctionalInterface
public interface Codec<A> {
    /** Reads a value; throws JsonParseException when the JSON does not fit. */
    A decode(JsonElement json);

    /** The value stored under one field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
