/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * The answer to a validation: its result, a message for the user and the value checked.
 */
public class ValidationResult<T> {

    public enum Result { Ok, Warning, Error }

    private final Result _type;
    private final String _message;
    private final T _value;

    public ValidationResult(Result type, String message, T value) {
        _type = type;
        _message = message;
        _value = value;
    }

    public Result getType() {
        return _type;
    }

    public String getMessage() {
        return _message;
    }

    public T getValue() {
        return _value;
    }
}
