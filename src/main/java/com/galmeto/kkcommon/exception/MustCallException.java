package com.galmeto.kkcommon.exception;

/**
 * Thrown when a class is used before the method that sets it up has been called.
 */
public class MustCallException extends RuntimeException {

    public MustCallException(String method, Class<?> cls) {
        super(method + " must be called on " + cls.getSimpleName() + " first");
    }
}
