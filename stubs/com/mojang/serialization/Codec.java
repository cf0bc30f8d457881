// Stand-in for Mojang's DataFixerUpper Codec: encodes a value to a plain tree (numbers and
// string-keyed maps) and decodes it back, which is how the host saves attachments.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = primitive(Number::floatValue);
    Codec<Integer> INT = primitive(Number::intValue);

    Object encode(A value);

    /** @throws IllegalArgumentException when the data does not hold a value of this codec */
    A decode(Object data);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    private static <N extends Number> Codec<N> primitive(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public Object encode(N value) {
                return value;
            }

            @Override
            public N decode(Object data) {
                // Throws on data that is not a number, unlike Mojang's codecs, which report the
                // error in a DataResult.
                if (!(data instanceof Number n)) throw new IllegalArgumentException("Not a number: " + data);
                return convert.apply(n);
            }
        };
    }
}
