/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

import com.bea.workshop.common.model.IModelObject;

/** Base of the control model's objects: user objects, disposal, adapters. */
abstract class ControlObject implements IModelObject {

    private final Map<Object, Object> _userObjects = new HashMap<Object, Object>();
    private boolean _disposed;

    public synchronized Object getUserObject(Object key) {
        return _userObjects.get(key);
    }

    public synchronized void setUserObject(Object key, Object value) {
        if (value == null) {
            _userObjects.remove(key);
        } else {
            _userObjects.put(key, value);
        }
    }

    public boolean isDisposed() {
        return _disposed;
    }

    public boolean isContainedInModel() {
        return !_disposed;
    }

    void dispose() {
        _disposed = true;
    }

    public <T> T getAdapter(Class<T> adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
