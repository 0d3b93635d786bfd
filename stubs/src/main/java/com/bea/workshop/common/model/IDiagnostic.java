/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * A problem found in a model object's source, with its severity.
 */
public interface IDiagnostic {

    /** Severities, least severe first. */
    public enum Level { Warning, Error }

    Level getLevel();

    String getMessage();
}
