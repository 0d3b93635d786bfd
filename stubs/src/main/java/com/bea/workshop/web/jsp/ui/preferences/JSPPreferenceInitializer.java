/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.jsp.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The preferences of new JSP pages: the text they start from (the default page template). The
 * workspace sets it; a project may set its own (project preferences, .settings). Both are edited
 * on {@link DefaultJSPTemplatePage}.
 */
public class JSPPreferenceInitializer {

    /** Where the default page template of a project is set. */
    public interface ITemplatePropertyHandler {

        /** True when the project sets its own template (project properties), not the workspace. */
        boolean usesProjectProperties(IProject project);

        /** The text new pages of the project start from. */
        String getTemplate(IProject project);
    }

    static final String QUALIFIER = "com.bea.workshop.web.jsp.ui";
    static final String TEMPLATE = "defaultJSPTemplate";
    static final String USE_PROJECT = "useProjectTemplate";
    static final String DEFAULT_TEMPLATE =
            "<%@ page language=\"java\" contentType=\"text/html;charset=UTF-8\"%>\n"
            + "<%@ taglib uri=\"http://beehive.apache.org/netui/tags-html-1.0\" prefix=\"netui\"%>\n"
            + "<netui:html>\n    <head>\n        <title></title>\n        <netui:base/>\n    </head>\n"
            + "    <netui:body>\n    </netui:body>\n</netui:html>\n";

    private static final ITemplatePropertyHandler HANDLER = new ITemplatePropertyHandler() {
        public boolean usesProjectProperties(IProject project) {
            return projectNode(project).getBoolean(USE_PROJECT, false);
        }

        public String getTemplate(IProject project) {
            String template = getWorkspaceTemplate();
            return usesProjectProperties(project) ? projectNode(project).get(TEMPLATE, template) : template;
        }
    };

    public static ITemplatePropertyHandler getPreferredTemplatePropertyHandler() {
        return HANDLER;
    }

    static String getWorkspaceTemplate() {
        return workspaceNode().get(TEMPLATE, DEFAULT_TEMPLATE);
    }

    static IEclipsePreferences workspaceNode() {
        return InstanceScope.INSTANCE.getNode(QUALIFIER);
    }

    static IEclipsePreferences projectNode(IProject project) {
        return new ProjectScope(project).getNode(QUALIFIER);
    }
}
