/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;

/**
 * Tells which projects are page flow (NetUI) projects: open Java projects whose build path holds
 * the page flow framework (the type org.apache.beehive.netui.pageflow.PageFlowController, from
 * its jar or its source), or whose source folders already hold a page flow controller.
 */
public class NetuiProjectFacet {

    /** The framework type whose presence on the build path makes a page flow project. */
    public static final String FRAMEWORK_TYPE = "org.apache.beehive.netui.pageflow.PageFlowController";

    public static boolean isProjectNetuiEnabled(IProject project) {
        if (project == null || !project.isAccessible()) {
            return false;
        }
        IJavaProject javaProject = JavaCore.create(project);
        try {
            if (!javaProject.exists()) {
                return false;
            }
            if (javaProject.findType(FRAMEWORK_TYPE) != null) {
                return true;
            }
        } catch (JavaModelException e) {
            return false;
        }
        return !PageFlowManager.getPageFlowProject(project).getPageFlowFiles().isEmpty();
    }
}
