/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * The answer to a validation: its result and a message for the user.
 */
public class ValidationResult<T> {

    public enum Result { Ok, Error }

    private final Result _type;
    private final String _message;

    /** The value checked is not kept: nothing reads it. */
    public ValidationResult(Result type, String message, T value) {
        _type = type;
        _message = message;
    }

    public Result getType() {
        return _type;
    }

    public String getMessage() {
        return _message;
    }
}
