/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.jsf.core.facet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/** Tells which projects use JavaServer Faces: those with WEB-INF/faces-config.xml in their web root. */
public class JSFProjectFacet {

    public static boolean isProjectJsfEnabled(IProject project) {
        WebProject webProject = WebProjectManager.getWebProject(project);
        IContainer root = webProject == null ? null : webProject.getWebAppRootContainer();
        return root != null && root.getFile(new Path("WEB-INF/faces-config.xml")).exists();
    }
}
