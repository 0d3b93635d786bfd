/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An object of a component model. Adapters come from the platform's adapter manager, so the
 * factories that plug-ins register (menu and label providers) answer for it.
 */
public interface IModelObject extends IAdaptable {

    /** The value stored under the key by {@link #setUserObject}, or null. */
    Object getUserObject(Object key);

    /** Stores a value under a key for as long as this object lives; a null value removes it. */
    void setUserObject(Object key, Object value);

    /** True once the model has re-read its source and this object was replaced or removed. */
    boolean isDisposed();

    /** True while the object is part of its model, false once removed or disposed. */
    boolean isContainedInModel();
}
