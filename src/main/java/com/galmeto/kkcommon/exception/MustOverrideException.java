package com.galmeto.kkcommon.exception;

/**
 * Thrown where a subclass left out a method that it must override.
 */
public class MustOverrideException extends RuntimeException {

    public MustOverrideException(String method, String owner) {
        super(owner + " must override " + method);
    }

    public MustOverrideException(String method, Class<?> owner) {
        this(method, owner.getSimpleName());
    }
}
