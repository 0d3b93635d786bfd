/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A project seen as a web application. Its web content root is the folder "WebContent" at the
 * project's top, or else "web"; a project with neither holds no web module. (The page flow tools
 * need a folder there: they refuse the project's top as a place for pages and controllers.)
 */
public class WebProject {

    private static final String[] WEB_ROOT_NAMES = { "WebContent", "web" };

    private final IProject _project;

    public WebProject(IProject project) {
        _project = project;
    }

    /** True when the project holds a web module (it has a web content root). */
    public boolean containsWebModule() {
        return getWebAppRootContainer() != null;
    }

    /** The project-relative path of the web content root, or null when there is none. */
    public IPath getWebAppRoot() {
        IContainer root = getWebAppRootContainer();
        return root == null ? null : root.getProjectRelativePath();
    }

    /** The web content root folder, or null when there is none. */
    public IContainer getWebAppRootContainer() {
        for (String name : WEB_ROOT_NAMES) {
            IFolder folder = _project.getFolder(name);
            if (folder.exists()) {
                return folder;
            }
        }
        return null;
    }

    /** The resource's path relative to the web content root, or null when it is not under it. */
    public IPath getRelativePathFromWebAppRoot(IResource resource) {
        IContainer root = getWebAppRootContainer();
        if (root == null || !root.getFullPath().isPrefixOf(resource.getFullPath())) {
            return null;
        }
        return resource.getFullPath().removeFirstSegments(root.getFullPath().segmentCount()).makeRelative();
    }
}
