/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.ModelEvent;

/**
 * A model read from workspace files. It reads on first use and again, on the UI thread, when one
 * of the files it read changes; then it tells its listeners what was removed, added and updated
 * (objects are matched by id), whether it became valid or invalid, and that the update finished.
 */
public abstract class ObjectModel extends AbstractComponentModel {

    private static final List<ObjectModel> MODELS = new CopyOnWriteArrayList<ObjectModel>();

    private Map<String, ModelObject> _objects = new LinkedHashMap<String, ModelObject>();
    private boolean _read;
    private boolean _valid;
    private boolean _pending;
    /** The workspace paths of the files the last read used (existing or not). */
    protected Set<IPath> _dependencies = new HashSet<IPath>();

    protected ObjectModel() {
        synchronized (MODELS) {
            if (MODELS.isEmpty()) {
                ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
                    public void resourceChanged(IResourceChangeEvent event) {
                        for (ObjectModel model : MODELS) {
                            if (model._read && model.affects(event.getDelta())) {
                                model.scheduleUpdate();
                            }
                        }
                    }
                }, IResourceChangeEvent.POST_CHANGE);
            }
            MODELS.add(this);
        }
    }

    /** Reads the objects and fills the dependencies; null when the sources can't be read. */
    protected abstract List<ModelObject> read();

    /** True when a file the model depends on was added, removed or changed (not only its markers). */
    protected boolean affects(IResourceDelta delta) {
        for (IPath path : _dependencies) {
            IResourceDelta member = delta.findMember(path);
            if (member != null && (member.getResource().getType() != IResource.FILE
                    || member.getKind() != IResourceDelta.CHANGED || (member.getFlags() & IResourceDelta.CONTENT) != 0)) {
                return true;
            }
        }
        return false;
    }

    public synchronized ModelObject get(String id) {
        ensureRead();
        return _objects.get(id);
    }

    public synchronized <T> List<T> getModelObjectsByClass(Class<T> type) {
        ensureRead();
        List<T> list = new ArrayList<T>();
        for (ModelObject object : _objects.values()) {
            if (type.isInstance(object)) {
                list.add(type.cast(object));
            }
        }
        return list;
    }

    public synchronized boolean isValidState() {
        ensureRead();
        return _valid;
    }

    public boolean waitForInitialUpdate() {
        return isValidState();
    }

    protected synchronized void ensureRead() {
        if (!_read) {
            update(false);
        }
    }

    private void scheduleUpdate() {
        synchronized (this) {
            if (_pending) {
                return;
            }
            _pending = true;
        }
        Runnable update = new Runnable() {
            public void run() {
                synchronized (ObjectModel.this) {
                    _pending = false;
                    update(true);
                }
            }
        };
        Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
        if (display != null) {
            display.asyncExec(update);
        } else {
            update.run();
        }
    }

    /** Reads the sources again now; with fire, tells the listeners what changed. */
    protected synchronized void update(boolean fire) {
        _read = true;
        _dependencies = new HashSet<IPath>();
        List<ModelObject> read = read();
        boolean wasValid = _valid;
        _valid = read != null;
        Map<String, ModelObject> objects = new LinkedHashMap<String, ModelObject>();
        List<ModelEvent> events = new ArrayList<ModelEvent>();
        List<ModelEvent> later = new ArrayList<ModelEvent>();
        for (ModelObject object : read != null ? read : new ArrayList<ModelObject>()) {
            ModelObject old = _objects.remove(object.getId());
            objects.put(object.getId(), object);
            if (old == null) {
                events.add(new ModelEvent(object, ModelEvent.Type.Added, this));
            } else {
                object.replace(old);
                old.dispose();
                if (!old.getState().equals(object.getState())) {
                    later.add(new ModelEvent(object, ModelEvent.Type.Updated, this));
                }
            }
        }
        for (ModelObject old : _objects.values()) {
            old.dispose();
            events.add(0, new ModelEvent(old, ModelEvent.Type.Removed, this));
        }
        _objects = objects;
        if (!fire) {
            return;
        }
        events.addAll(later);
        if (wasValid != _valid) {
            events.add(new ModelEvent(this, ModelEvent.Type.ValidState, this));
        }
        events.add(new ModelEvent(this, ModelEvent.Type.ModelUpdateFinished, this));
        for (ModelEvent event : events) {
            fireModelChanged(event);
        }
    }
}
