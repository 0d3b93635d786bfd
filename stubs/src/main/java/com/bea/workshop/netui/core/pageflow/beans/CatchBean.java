/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

/** Describes a new catch: an exception type handled by an exception handler method. */
public class CatchBean {

    private String _exceptionType;
    private String _method;

    public String getExceptionType() {
        return _exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        _exceptionType = exceptionType;
    }

    /** The name of the exception handler method. */
    public String getMethod() {
        return _method;
    }

    public void setMethod(String method) {
        _method = method;
    }
}
