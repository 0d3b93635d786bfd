/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

/** Entry point to the web view of projects. */
public class WebProjectManager {

    /** The project as a web project, or null when the project is not accessible. */
    public static WebProject getWebProject(IProject project) {
        return project != null && project.isAccessible() ? new WebProject(project) : null;
    }
}
