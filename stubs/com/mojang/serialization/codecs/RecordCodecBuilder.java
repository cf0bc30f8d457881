// Stand-in for Mojang's RecordCodecBuilder: a record codec of named fields, encoded as a map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(O value, Map<String, Object> out) {
        out.put(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F read(Object data) {
        // A missing field throws here; DataFixerUpper's record codecs return an error DataResult
        // instead.
        if (!(data instanceof Map<?, ?> map) || !map.containsKey(field.name())) {
            throw new IllegalArgumentException("No key " + field.name() + " in " + data);
        }
        return field.codec().decode(map.get(field.name()));
    }

    public static final class Instance<O> {
        /**
         * Only two fields; DataFixerUpper's group takes up to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new P2<>(first, second);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                @Override
                public Object encode(O value) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    first.write(value, out);
                    second.write(value, out);
                    return out;
                }

                @Override
                public O decode(Object data) {
                    return constructor.apply(first.read(data), second.read(data));
                }
            };
        }
    }
}
