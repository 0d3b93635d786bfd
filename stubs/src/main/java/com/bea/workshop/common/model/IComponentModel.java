/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

/**
 * A model that tells its listeners of every change.
 */
public interface IComponentModel {

    void addListener(IModelListener listener);

    void removeListener(IModelListener listener);
}
