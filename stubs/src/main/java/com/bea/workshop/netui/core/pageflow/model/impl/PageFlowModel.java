/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;

/**
 * The model of one controller file. {@link #update()} reads the source again and tells the
 * listeners what changed: Removed (the old objects, disposed), Added and Updated (the new ones),
 * ValidState when the validity changed, then ModelUpdateFinished. The model watches the models
 * it read from (shared flows, the global app, nested flows, pages) and reads again when they
 * change; the files it depends on are checked by {@link #isAffectedBy}.
 */
public class PageFlowModel extends AbstractComponentModel implements IPageFlowModel {

    private final IFile _file;
    private List<ModelObject> _objects = new ArrayList<ModelObject>();
    private Map<String, ModelObject> _byId = new HashMap<String, ModelObject>();
    private Controller _controller;
    private boolean _updated;
    private boolean _valid;
    private boolean _disposed;
    private boolean _changed;
    private Set<IPath> _dependencies = new HashSet<IPath>();
    private IPath _webDir;
    private final Set<IComponentModel> _watched = new HashSet<IComponentModel>();
    private final IModelListener _watcher = new IModelListener() {
        public void modelChanged(ModelEvent event) {
            if (event.getType() == ModelEvent.Type.ModelUpdateFinished && !_disposed
                    && (!(event.getModel() instanceof PageFlowModel) || ((PageFlowModel) event.getModel())._changed)) {
                ModelUpdater.schedule(PageFlowModel.this);
            }
        }
    };

    public PageFlowModel(IFile file) {
        _file = file;
    }

    /** Reads the controller again and sends the events; drops the model when its file is gone. */
    public void update() {
        if (_file != null && !_file.exists()) {
            dispose();
        } else if (!_disposed) {
            ControllerReader reader = new ControllerReader(this);
            boolean valid;
            try {
                valid = reader.read();
            } catch (RuntimeException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
                reader = new ControllerReader(this);
                valid = false;
            }
            apply(reader, valid);
        }
    }

    /** Installs what the reader read (nothing when it failed) and sends the events. */
    void apply(ControllerReader reader, boolean valid) {
        List<ModelObject> read = valid ? reader.getObjects() : new ArrayList<ModelObject>();
        // An object read again (same id and class) stays the instance read before, with the new state.
        Map<ModelObject, ModelObject> kept = new IdentityHashMap<ModelObject, ModelObject>();
        List<ModelObject> added = new ArrayList<ModelObject>();
        List<ModelObject> updated = new ArrayList<ModelObject>();
        for (ModelObject now : read) {
            ModelObject old = _byId.get(now.getObjectId());
            if (old != null && old.getClass() == now.getClass()) {
                kept.put(now, old);
                if (!now.getState().equals(old.getState())) {
                    updated.add(old);
                }
            } else {
                added.add(now);
            }
        }
        List<ModelObject> removed = new ArrayList<ModelObject>();
        for (ModelObject old : _objects) {
            if (!kept.containsValue(old)) {
                removed.add(old);
                old.dispose();
            }
        }
        List<ModelObject> objects = new ArrayList<ModelObject>();
        Map<String, ModelObject> byId = new HashMap<String, ModelObject>();
        for (ModelObject now : read) {
            ModelObject object = kept.containsKey(now) ? kept.get(now) : now;
            object.adopt(now, kept);
            objects.add(object);
            byId.put(object.getObjectId(), object);
        }
        boolean validChanged = valid != _valid;
        _objects = objects;
        _byId = byId;
        _controller = valid ? (Controller) byId.get(reader.getController().getObjectId()) : null;
        _valid = valid;
        _updated = true;
        _changed = validChanged || !removed.isEmpty() || !added.isEmpty() || !updated.isEmpty();
        _dependencies = reader._dependencies;
        if (_file != null) {
            _dependencies.add(_file.getFullPath());
        }
        IContainer webDir = reader.getWebDir();
        _webDir = webDir != null ? webDir.getFullPath() : null;
        watch(reader._models);
        fire(removed, ModelEvent.Type.Removed);
        fire(added, ModelEvent.Type.Added);
        fire(updated, ModelEvent.Type.Updated);
        if (validChanged) {
            fireModelChanged(this, ModelEvent.Type.ValidState);
        }
        fireModelChanged(this, ModelEvent.Type.ModelUpdateFinished);
    }

    private void fire(List<ModelObject> objects, ModelEvent.Type type) {
        for (ModelObject object : objects) {
            fireModelChanged(object, type);
        }
    }

    private void watch(Set<IComponentModel> models) {
        for (IComponentModel model : new ArrayList<IComponentModel>(_watched)) {
            if (!models.contains(model)) {
                model.removeListener(_watcher);
                _watched.remove(model);
            }
        }
        for (IComponentModel model : models) {
            if (_watched.add(model)) {
                model.addListener(_watcher);
            }
        }
    }

    /** Drops the model: its file is gone. The listeners hear it become invalid. */
    public void dispose() {
        if (!_disposed) {
            apply(new ControllerReader(this), false);
            _disposed = true;
            watch(Collections.<IComponentModel>emptySet());
        }
    }

    /**
     * True when a change of these files concerns the model: one it was read from or names, or a
     * file added to or removed from the flow's web directory.
     */
    public boolean isAffectedBy(Set<IPath> changed, Set<IPath> addedOrRemoved) {
        for (IPath path : changed) {
            if (_dependencies.contains(path)) {
                return true;
            }
        }
        for (IPath path : addedOrRemoved) {
            if (_dependencies.contains(path) || path.removeLastSegments(1).equals(_webDir)) {
                return true;
            }
        }
        return false;
    }

    public IFile getFile() {
        return _file;
    }

    public IProject getProject() {
        return _file != null ? _file.getProject() : null;
    }

    /** The controller class (also while the model is invalid), or null. */
    public IType getArtifact() {
        if (_controller != null && _controller.getDeclaringType() != null) {
            return _controller.getDeclaringType();
        }
        return _file != null && _file.exists() ? JavaCore.createCompilationUnitFrom(_file).findPrimaryType() : null;
    }

    public String getPageFlowName() {
        IType type = getArtifact();
        return type != null ? type.getElementName() : _file.getFullPath().removeFileExtension().lastSegment();
    }

    public IController getController() {
        return _controller;
    }

    public boolean hasBeenUpdated() {
        return _updated;
    }

    public boolean isValidState() {
        return _valid;
    }

    public boolean isDisposed() {
        return _disposed;
    }

    public List<IPageFlowModelObject> getModelObjects() {
        return new ArrayList<IPageFlowModelObject>(_objects);
    }

    public <T> List<T> getModelObjectsByClass(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (ModelObject object : _objects) {
            if (type.isInstance(object)) {
                list.add(type.cast(object));
            }
        }
        return list;
    }

    public IPageFlowModelObject getModelObjectById(String id) {
        return _byId.get(id);
    }

    public List<IAction> getActions() {
        return getModelObjectsByClass(IAction.class);
    }

    public IAction getAction(String name, String formClass) {
        for (IAction action : getActions()) {
            if (action.getName().equals(name) && ObjectUtil.areEqual(action.getFormClass(), formClass)) {
                return action;
            }
        }
        return null;
    }

    /** Of the local actions with that path, the one declared in the controller itself before inherited ones. */
    public IAction getDominantLocalAction(String path) {
        Action dominant = null;
        for (Action action : getModelObjectsByClass(Action.class)) {
            if (action.getKind() == Action.Kind.LOCAL && action.getPath().equals(path)
                    && (dominant == null || dominant.isInherited() && !action.isInherited())) {
                dominant = action;
            }
        }
        return dominant;
    }

    public List<IExceptionHandler> getExceptionHandlers() {
        return getModelObjectsByClass(IExceptionHandler.class);
    }

    public IExceptionHandler getExceptionHandler(String name) {
        for (IExceptionHandler handler : getExceptionHandlers()) {
            if (handler.getName().equals(name)) {
                return handler;
            }
        }
        return null;
    }

    public List<IPageReference> getPageReferences() {
        return getModelObjectsByClass(IPageReference.class);
    }

    /** The page a forward path (as written, or relative to the flow's directory) or a file name names. */
    public IPageReference getPageReference(String path) {
        for (IPageReference page : getPageReferences()) {
            if (path.equals(page.getPath()) || path.equals(page.getForwardPath())
                    || page.getFile() != null && !page.isExternal() && path.equals(page.getFile().getName())) {
                return page;
            }
        }
        return null;
    }

    public List<IReturnAction> getReturnActions() {
        return getModelObjectsByClass(IReturnAction.class);
    }

    public IReturnAction getReturnAction(String name) {
        for (IReturnAction action : getReturnActions()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    public List<ISharedFlowReference> getSharedFlowReferences() {
        return getModelObjectsByClass(ISharedFlowReference.class);
    }

    public ISharedFlowReference getSharedFlowReference(String name) {
        for (ISharedFlowReference ref : getSharedFlowReferences()) {
            if (ref.getName().equals(name)) {
                return ref;
            }
        }
        return null;
    }

    public List<IFormBeanReference> getFormBeanReferences() {
        return getModelObjectsByClass(IFormBeanReference.class);
    }

    public IFormBeanReference getFormBeanReference(String fullyQualifiedType) {
        for (IFormBeanReference bean : getFormBeanReferences()) {
            if (bean.getFullyQualifiedType().equals(fullyQualifiedType)) {
                return bean;
            }
        }
        return null;
    }

    public List<IControlReference> getControlReferences() {
        return getModelObjectsByClass(IControlReference.class);
    }

    public void runRequest(ISingleEditRequest request) {
        ControllerEditor.runRequest(this, request);
    }

    public void requestAddAction(ActionBean action) {
        ControllerEditor.requestAddAction(this, action);
    }

    public void requestAddExceptionHandler(ExceptionHandlerBean handler) {
        ControllerEditor.requestAddExceptionHandler(this, handler);
    }

    public void requestAddFormBean(FormBeanObject formBean) {
        ControllerEditor.requestAddFormBean(this, formBean);
    }

    public void requestAddSharedFlowReference(String name, String type, boolean withField) {
        ControllerEditor.requestAddSharedFlowReference(this, name, type, withField);
    }

    public void requestAddPageReference(NetUIJSPBaseBean page, String path, IForward forward) {
        ControllerEditor.requestAddPageReference(this, page, path, forward);
    }

    public String toString() {
        return "PageFlowModel " + _file;
    }
}
