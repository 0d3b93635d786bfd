/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.filetemplate.core;

/**
 * A named value of a file template's context: a template refers to its properties as
 * ${contextKey.property}.
 */
public interface IFileTemplateBean {

    /** The property's text, or null when the bean has no such property. */
    String getProperty(String name);
}
