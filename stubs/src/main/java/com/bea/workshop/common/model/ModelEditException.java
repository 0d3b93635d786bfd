/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * An edit of a model's source failed.
 */
public class ModelEditException extends Exception {

    private static final long serialVersionUID = 1L;
}
