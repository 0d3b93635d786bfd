/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

/**
 * The outcome of checking a wizard page's fields: whether the page may finish, and a message of
 * some kind to show.
 */
public class ValidationMarker {

    public enum MarkerType { ERROR_TYPE, WARNING_TYPE, MESSAGE_TYPE }

    private final boolean _valid;
    private final String _message;
    private final MarkerType _type;

    public ValidationMarker(boolean valid, String message, MarkerType type) {
        _valid = valid;
        _message = message;
        _type = type;
    }

    public boolean isValid() {
        return _valid;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isError() {
        return _type == MarkerType.ERROR_TYPE;
    }

    public boolean isWarning() {
        return _type == MarkerType.WARNING_TYPE;
    }
}
