/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

/** Describes a new catch: an exception type handled by an exception handler method or a path. */
public class CatchBean {

    private String _exceptionType;
    private String _method;
    private String _path;
    private String _message;
    private String _messageKey;

    public String getExceptionType() {
        return _exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        _exceptionType = exceptionType;
    }

    /** The name of the exception handler method, or null when the catch has a path. */
    public String getMethod() {
        return _method;
    }

    public void setMethod(String method) {
        _method = method;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public String getMessageKey() {
        return _messageKey;
    }

    public void setMessageKey(String messageKey) {
        _messageKey = messageKey;
    }
}
