// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public A decode(JsonObject json) {
        if (!json.has(name)) {
            // A missing key throws here, where DataFixerUpper gives an error result.
            throw new JsonParseException("No key " + name + " in " + json);
        }
        return codec.decode(json.get(name));
    }

    /** This field as part of a record codec for O (the getter serves encoding, which is not needed here). */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decode);
    }
}
