/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * An edit was refused because the model's source can't be changed now (read-only, or not
 * saved to disk).
 */
public class UpdateBlockedException extends ModelEditException {

    private static final long serialVersionUID = 1L;
}
