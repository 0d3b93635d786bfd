/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IModelObject;

/**
 * Base of the model objects (of page flow, page and form bean models, and validation rules). Two
 * objects are equal when they belong to the same model and have the same id.
 */
public abstract class ModelObject implements IModelObject {

    protected final IComponentModel _model;
    private final String _id;
    private Map<Object, Object> _userObjects;
    private boolean _disposed;

    protected ModelObject(IComponentModel model, String id) {
        _model = model;
        _id = id;
    }

    public IComponentModel getModel() {
        return _model;
    }

    public String getId() {
        return _id;
    }

    /** What a re-read compares to tell whether the object changed. */
    protected String getState() {
        return _id;
    }

    public Object getUserObject(Object key) {
        return _userObjects != null ? _userObjects.get(key) : null;
    }

    public void setUserObject(Object key, Object value) {
        if (_userObjects == null) {
            _userObjects = new HashMap<Object, Object>();
        }
        if (value == null) {
            _userObjects.remove(key);
        } else {
            _userObjects.put(key, value);
        }
    }

    void replace(ModelObject old) {
        if (_userObjects == null) {
            _userObjects = old._userObjects;
        }
    }

    public boolean isDisposed() {
        return _disposed;
    }

    /** Called by the model when a re-read replaced or removed the object. */
    public void dispose() {
        _disposed = true;
    }

    public boolean isContainedInModel() {
        return !_disposed && (!(_model instanceof ObjectModel) || ((ObjectModel) _model).get(_id) == this);
    }

    public <T> T getAdapter(Class<T> adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    public boolean equals(Object obj) {
        return obj instanceof ModelObject && ((ModelObject) obj)._model == _model && ((ModelObject) obj)._id.equals(_id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return _id;
    }
}
