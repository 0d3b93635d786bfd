/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the component models: keeps the listeners and sends them the model's events.
 */
public abstract class AbstractComponentModel implements IComponentModel {

    private final List<IModelListener> _listeners = new CopyOnWriteArrayList<IModelListener>();

    public void addListener(IModelListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(IModelListener listener) {
        _listeners.remove(listener);
    }

    /** Sends the event to every listener, in the order they were added. */
    protected void fireModelChanged(ModelEvent event) {
        for (IModelListener listener : _listeners) {
            listener.modelChanged(event);
        }
    }

    protected void fireModelChanged(Object source, ModelEvent.Type type) {
        fireModelChanged(new ModelEvent(source, type, this));
    }
}
