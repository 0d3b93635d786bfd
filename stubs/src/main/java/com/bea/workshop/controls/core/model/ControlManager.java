/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.JavaCore;

/**
 * Entry point to the control models: one per project. Saved changes of Java files (the Java
 * model's POST_CHANGE deltas) make the models forget what they read from those files.
 */
public class ControlManager {

    private static final Map<IProject, ControlModel> _models = new HashMap<IProject, ControlModel>();

    private static final int CLASSPATH_CHANGES = IJavaElementDelta.F_CLASSPATH_CHANGED
            | IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED | IJavaElementDelta.F_ARCHIVE_CONTENT_CHANGED;

    private static final IElementChangedListener LISTENER = new IElementChangedListener() {
        public void elementChanged(ElementChangedEvent event) {
            Set<IPath> paths = new HashSet<IPath>();
            Set<String> typeNames = new HashSet<String>();
            boolean all = collect(event.getDelta(), paths, typeNames);
            if (all || !paths.isEmpty()) {
                List<ControlModel> models;
                synchronized (ControlManager.class) {
                    models = new ArrayList<ControlModel>(_models.values());
                }
                for (ControlModel model : models) {
                    model.sourceChanged(paths, typeNames, all);
                }
            }
        }
    };

    public static synchronized IControlModel getControlModel(IProject project) {
        ControlModel model = _models.get(project);
        if (model == null) {
            if (_models.isEmpty()) {
                JavaCore.addElementChangedListener(LISTENER, ElementChangedEvent.POST_CHANGE);
            }
            model = new ControlModel(project);
            _models.put(project, model);
        }
        return model;
    }

    /**
     * Gathers the paths and type names of the compilation units whose content changed, or which
     * came or went; true when a classpath changed or a project, source folder or package came or
     * went.
     */
    private static boolean collect(IJavaElementDelta delta, Set<IPath> paths, Set<String> typeNames) {
        IJavaElement element = delta.getElement();
        if (element instanceof ICompilationUnit) {
            if (delta.getKind() != IJavaElementDelta.CHANGED || (delta.getFlags()
                    & (IJavaElementDelta.F_CONTENT | IJavaElementDelta.F_PRIMARY_RESOURCE)) != 0) {
                paths.add(element.getPath());
                typeNames.add(element.getElementName().replaceFirst("\\.java$", ""));
            }
            return false;
        }
        boolean all = (delta.getFlags() & CLASSPATH_CHANGES) != 0
                || delta.getKind() != IJavaElementDelta.CHANGED;
        for (IJavaElementDelta child : delta.getAffectedChildren()) {
            all |= collect(child, paths, typeNames);
        }
        return all;
    }
}
