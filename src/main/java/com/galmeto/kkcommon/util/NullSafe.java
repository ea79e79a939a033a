/*
 * Null-check helpers that run a callback or action depending on whether a value is null, plus a
 * small Optional that pairs a value with a presence flag and supports filter and ifPresent
 * chaining.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.callback.Predicate;

public class NullSafe {

    public NullSafe() {
    }

    public static <T> void runIfNull(T block, com.galmeto.kkcommon.callback.Action action) {
        if (block == null)
            action.run();
    }

    /**
     * The flag is true exactly when obj is non-null; the value is stored either way.
     */
    public static <T> NullSafe.Optional<T> optionalOf(T obj) {
        return null != obj ? new NullSafe.Optional<T>(obj, true) : new NullSafe.Optional<T>(obj, false);
    }

    public static <T> void ifPresent(T obj, Consumer<T> consumer) {
        if (null != obj)
            consumer.accept(obj);
    }

    public static <T> void ifPresentOrElse(T obj, Consumer<T> consumer, com.galmeto.kkcommon.callback.Action action) {
        if (null != obj) {
            consumer.accept(obj);
        } else {
            action.run();
        }
    }

    /** ifPresent under the names some screens call it: the consumer runs with the object when it is there. */
    public static <T> void ifNotNull(T obj, Consumer<T> consumer) {
        ifPresent(obj, consumer);
    }

    /**
     * Delegates to ifPresent, so the consumer runs only when obj is non-null; the Action overload
     * below is the one that runs on null.
     */
    public static <T> void ifNull(T obj, Consumer<T> consumer) {
        ifPresent(obj, consumer);
    }

    /** Without an argument the action runs when the object is missing (see runIfNull). */
    public static <T> void ifNull(T obj, com.galmeto.kkcommon.callback.Action action) {
        runIfNull(obj, action);
    }

    /** A consumer written as apply. */
    public abstract static class Action<T> implements Consumer<T> {
        public abstract void apply(T value);

        @Override
        public void accept(T value) {
            apply(value);
        }
    }

    public static <T> boolean isNull(T obj) {
        return null == obj;
    }

    public static class Optional<T> {

        boolean present;
        T value;

        /**
         * present is unboxed on assignment, so passing a null Boolean throws NullPointerException.
         */
        public Optional(T value, Boolean present) {
            this.present = present;
            this.value = value;
        }

        /**
         * When present, the predicate runs once and its result becomes the new flag, with the
         * value kept. When absent, the predicate is not called and this instance is returned.
         */
        public NullSafe.Optional<T> filter(Predicate<T> predicate) {
            if (present) {
                return new NullSafe.Optional<T>(value, present && predicate.test(value));
            }
            return this;
        }

        /**
         * Returns this so calls can chain; nothing happens when absent.
         */
        public NullSafe.Optional ifPresent(Consumer<T> consumer) {
            if (present) {
                consumer.accept(value);
            }
            return this;
        }
    }
}
