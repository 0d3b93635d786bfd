/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.common.model.IDiagnostic;

/** A problem the reader found in a controller's source. */
public class Diagnostic implements IDiagnostic {

    private final Level _level;
    private final String _message;

    public Diagnostic(Level level, String message) {
        _level = level;
        _message = message;
    }

    public Level getLevel() {
        return _level;
    }

    public String getMessage() {
        return _message;
    }
}
