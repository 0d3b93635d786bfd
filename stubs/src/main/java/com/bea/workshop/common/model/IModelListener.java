/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * Hears the events of a component model.
 */
public interface IModelListener {

    void modelChanged(ModelEvent event);
}
