/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/**
 * The controllers of one project: the Java files of its source folders that are page flows,
 * shared flows or the global app, abstract base classes left out. Listeners hear (on the UI
 * thread) when that set changes.
 */
public class PageFlowProject {

    /** The property of a page flow's content description that tells whether it is nested. */
    public static final QualifiedName NESTED = new QualifiedName("com.bea.workshop.netui.core", "nested");

    private final IProject _project;
    private final List<IPageFlowProjectListener> _listeners = new CopyOnWriteArrayList<IPageFlowProjectListener>();
    private List<IFile> _files;
    private List<IFile> _sharedFlows;

    PageFlowProject(IProject project) {
        _project = project;
    }

    public IProject getProject() {
        return _project;
    }

    public synchronized Collection<IFile> getPageFlowFiles() {
        scan();
        return new ArrayList<IFile>(_files);
    }

    /** The shared flow files, without the global app. */
    public synchronized List<IFile> getSharedFlowFiles() {
        scan();
        return new ArrayList<IFile>(_sharedFlows);
    }

    public synchronized Collection<IFile> getNonSharedFlows() {
        scan();
        List<IFile> flows = new ArrayList<IFile>();
        for (IFile file : _files) {
            if (!PageFlowDescriber.isSharedFlow(file)) {
                flows.add(file);
            }
        }
        return flows;
    }

    public void addListener(IPageFlowProjectListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(IPageFlowProjectListener listener) {
        _listeners.remove(listener);
    }

    private void scan() {
        if (_files != null) {
            return;
        }
        _files = new ArrayList<IFile>();
        _sharedFlows = new ArrayList<IFile>();
        if (!_project.isAccessible()) {
            return;
        }
        for (IContainer root : PathUtil.getSourceFolders(_project)) {
            try {
                root.accept(proxy -> {
                    if (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".java")) {
                        IFile file = (IFile) proxy.requestResource();
                        if (PageFlowDescriber.isPageFlow(file) && !PageFlowDescriber.isAbstract(file)) {
                            _files.add(file);
                            if (PageFlowDescriber.isSharedFlow(file) && !PageFlowDescriber.isGlobalApp(file)) {
                                _sharedFlows.add(file);
                            }
                        }
                    }
                    return true;
                }, IResource.NONE);
            } catch (CoreException e) {
                continue;
            }
        }
    }

    /** Scans the project again (its Java files changed) and tells the listeners when the controllers changed. */
    void refresh() {
        List<IFile> oldFiles;
        List<IFile> oldShared;
        List<IFile> files;
        List<IFile> shared;
        synchronized (this) {
            oldFiles = _files;
            oldShared = _sharedFlows;
            _files = null;
            if (_listeners.isEmpty() || oldFiles == null) {
                return;
            }
            scan();
            files = new ArrayList<IFile>(_files);
            shared = new ArrayList<IFile>(_sharedFlows);
        }
        boolean filesChanged = !files.equals(oldFiles);
        boolean sharedChanged = !shared.equals(oldShared);
        if (filesChanged || sharedChanged) {
            Runnable notify = () -> {
                for (IPageFlowProjectListener listener : _listeners) {
                    if (sharedChanged) {
                        listener.sharedFlowFilesChanged(oldShared, shared);
                    }
                    listener.pageFlowProjectChanged(this);
                }
            };
            Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
            if (display != null && Display.getCurrent() != display) {
                display.asyncExec(notify);
            } else {
                notify.run();
            }
        }
    }

    /** A description of the controller in the file (with the NESTED property), or null when it holds none. */
    public static IContentDescription getPageFlowContentDescription(IFile file) {
        return PageFlowDescriber.isPageFlow(file) ? new Description(PageFlowDescriber.isNested(file)) : null;
    }

    public static boolean isNested(IContentDescription description) {
        return Boolean.TRUE.equals(description.getProperty(NESTED));
    }

    /** The content description of a controller: Java source with the NESTED property. */
    private static final class Description implements IContentDescription {

        private final Map<QualifiedName, Object> _properties = new HashMap<QualifiedName, Object>();

        Description(boolean nested) {
            _properties.put(NESTED, nested);
        }

        public boolean isRequested(QualifiedName key) {
            return true;
        }

        public String getCharset() {
            return (String) _properties.get(CHARSET);
        }

        public IContentType getContentType() {
            return Platform.getContentTypeManager().getContentType("org.eclipse.jdt.core.javaSource");
        }

        public Object getProperty(QualifiedName key) {
            return _properties.get(key);
        }

        public void setProperty(QualifiedName key, Object value) {
            _properties.put(key, value);
        }
    }
}
