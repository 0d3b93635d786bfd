/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.filetemplate.core;

/**
 * Files could not be generated from their templates.
 */
public class FileTemplateGenerationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileTemplateGenerationFailedException(String message) {
        super(message);
    }

    public FileTemplateGenerationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
