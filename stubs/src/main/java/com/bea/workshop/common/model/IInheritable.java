/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * A model object that may come from a super class rather than the file itself.
 */
public interface IInheritable {

    boolean isInherited();
}
