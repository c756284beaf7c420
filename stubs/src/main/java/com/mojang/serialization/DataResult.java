// Stand-in for Mojang's DataFixerUpper DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

/** The outcome of a codec run. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> error() {
        return Optional.ofNullable(error);
    }
}
