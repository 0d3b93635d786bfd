/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.model.impl.ModelUpdater;
import com.bea.workshop.netui.core.pageflow.model.impl.PageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/**
 * Entry point to the page flow models: one shared model per controller file, one
 * {@link PageFlowProject} per project. Once asked for, they follow the workspace: a model reads its
 * controller again when the controller, a file it names or a page of its directory changes (or
 * the controller's working copy is reconciled), and is dropped when its file goes away (a model
 * whose file no longer extends a flow controller stays, invalid).
 */
public class PageFlowManager {

    /** The type of the global app of a project. */
    public static final String GLOBAL_APP_TYPE = "global.Global";

    private static final Map<IFile, PageFlowModel> MODELS = new HashMap<IFile, PageFlowModel>();
    private static final Map<IProject, PageFlowProject> PROJECTS = new HashMap<IProject, PageFlowProject>();
    private static boolean _listening;

    /**
     * The model of the controller in the file; for another file (a page), the model of the page
     * flow of its directory. Null when there is none.
     */
    public static IPageFlowModel getPageFlowModel(IFile file) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (!"java".equals(file.getFileExtension())) {
            IType flowType = getFlowType(file.getParent());
            return flowType != null ? getPageFlowModel((IFile) flowType.getResource()) : null;
        }
        PageFlowModel model;
        synchronized (MODELS) {
            model = MODELS.get(file);
            if (model != null || !PageFlowDescriber.isPageFlow(file)) {
                return model;
            }
            listen();
            model = new PageFlowModel(file);
            MODELS.put(file, model);
        }
        model.update();
        return model;
    }

    /** The model of the project's global app (global.Global), or null. */
    public static IPageFlowModel getGlobalAppModel(IProject project) {
        IType type = findType(project, GLOBAL_APP_TYPE);
        IResource resource = type != null ? type.getResource() : null;
        return resource instanceof IFile && PageFlowDescriber.isGlobalApp((IFile) resource)
                ? getPageFlowModel((IFile) resource) : null;
    }

    public static PageFlowProject getPageFlowProject(IProject project) {
        synchronized (PROJECTS) {
            listen();
            PageFlowProject pageFlowProject = PROJECTS.get(project);
            if (pageFlowProject == null) {
                pageFlowProject = new PageFlowProject(project);
                PROJECTS.put(project, pageFlowProject);
            }
            return pageFlowProject;
        }
    }

    /**
     * The page flow controller of the Java package a folder stands for (a folder of a source
     * folder, or of the web content root), or null.
     */
    public static IType getFlowType(IContainer folder) {
        return findController(folder, false);
    }

    /** The shared flow controller of the Java package a folder stands for, or null. */
    public static IType getSharedFlowType(IContainer folder) {
        return findController(folder, true);
    }

    private static IType findController(IContainer folder, boolean shared) {
        IProject project = folder.getProject();
        IPath packagePath = PathUtil.getJavaSourceRelativePath(project, folder);
        if (packagePath == null) {
            WebProject webProject = WebProjectManager.getWebProject(project);
            packagePath = webProject != null ? webProject.getRelativePathFromWebAppRoot(folder) : null;
        }
        if (packagePath == null) {
            return null;
        }
        for (IContainer root : PathUtil.getSourceFolders(project)) {
            IContainer dir = packagePath.isEmpty() ? root : root.getFolder(packagePath);
            try {
                for (IResource member : dir.exists() ? dir.members() : new IResource[0]) {
                    if (member instanceof IFile && PageFlowDescriber.isPageFlow((IFile) member)
                            && !PageFlowDescriber.isAbstract((IFile) member)
                            && PageFlowDescriber.isSharedFlow((IFile) member) == shared
                            && !PageFlowDescriber.isGlobalApp((IFile) member)) {
                        return JavaCore.createCompilationUnitFrom((IFile) member).findPrimaryType();
                    }
                }
            } catch (CoreException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
        return null;
    }

    private static IType findType(IProject project, String name) {
        IJavaProject javaProject = JavaCore.create(project);
        try {
            return javaProject.exists() ? javaProject.findType(name) : null;
        } catch (JavaModelException e) {
            return null;
        }
    }

    private static void listen() {
        if (!_listening) {
            _listening = true;
            ResourcesPlugin.getWorkspace().addResourceChangeListener(PageFlowManager::resourceChanged,
                    IResourceChangeEvent.POST_CHANGE);
            JavaCore.addElementChangedListener(PageFlowManager::reconciled, ElementChangedEvent.POST_RECONCILE);
        }
    }

    private static void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta root = event.getDelta();
        if (root == null) {
            return;
        }
        Set<IPath> changed = new HashSet<IPath>();
        Set<IPath> addedOrRemoved = new HashSet<IPath>();
        Set<IProject> projects = new HashSet<IProject>();
        try {
            root.accept(delta -> {
                IResource resource = delta.getResource();
                boolean content = (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0;
                boolean membership = delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED;
                if (resource.getType() == IResource.PROJECT && (membership || (delta.getFlags() & IResourceDelta.OPEN) != 0)) {
                    projects.add((IProject) resource);
                } else if (resource.getType() == IResource.FILE && (content || membership)) {
                    (membership ? addedOrRemoved : changed).add(resource.getFullPath());
                    if ("java".equals(resource.getFileExtension())) {
                        projects.add(resource.getProject());
                    }
                }
                return true;
            });
        } catch (CoreException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        for (PageFlowModel model : models()) {
            IFile file = model.getFile();
            if (!file.exists()) {
                synchronized (MODELS) {
                    MODELS.remove(file);
                }
                ModelUpdater.schedule(model);
            } else if (model.isAffectedBy(changed, addedOrRemoved)) {
                ModelUpdater.schedule(model);
            }
        }
        for (IProject project : projects) {
            PageFlowProject pageFlowProject;
            synchronized (PROJECTS) {
                pageFlowProject = project.isAccessible() ? PROJECTS.get(project) : PROJECTS.remove(project);
            }
            if (pageFlowProject != null) {
                pageFlowProject.refresh();
            }
        }
    }

    private static void reconciled(ElementChangedEvent event) {
        IResource resource = event.getDelta().getElement().getResource();
        if (resource != null) {
            Set<IPath> changed = Collections.singleton(resource.getFullPath());
            for (PageFlowModel model : models()) {
                if (model.isAffectedBy(changed, Collections.<IPath>emptySet())) {
                    ModelUpdater.schedule(model);
                }
            }
        }
    }

    private static ArrayList<PageFlowModel> models() {
        synchronized (MODELS) {
            return new ArrayList<PageFlowModel>(MODELS.values());
        }
    }
}
