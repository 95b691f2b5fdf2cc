// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec for a record from codecs of its fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonObject, F> decoder;

    public RecordCodecBuilder(Function<JsonObject, F> decoder) {
        this.decoder = decoder;
    }

    @SuppressWarnings("unchecked")
    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    /** The codec reading a JSON object into O through the builder's fields. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return json -> {
            // Anything but a JSON object throws here, where DataFixerUpper returns an error
            // DataResult.
            if (json == null || !json.isJsonObject()) {
                throw new JsonParseException("Not a JSON object: " + json);
            }
            return record.decoder.apply(json.getAsJsonObject());
        };
    }

    public static final class Mu<O> {
        private Mu() {
        }
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        /**
         * Only one field can be grouped here; DataFixerUpper's Instance groups up to sixteen
         * fields.
         */
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> function,
                App<RecordCodecBuilder.Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<>(json -> function.apply(field.decoder.apply(json)));
        }

        public static final class Mu<O> {
            private Mu() {
            }
        }
    }
}
