/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.commands;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;

/**
 * Generates new page flows and shared flows (controller, pages) from the project's preferred
 * templates. A context maps template variable names to beans; the generate methods write the
 * files, or with preview only tell which files they would write.
 */
public class NewPageFlowCommandAdapter {

    private NewPageFlowCommandAdapter() {
    }

    /** The Java package of a project-relative folder in a source folder ("" for the default package). */
    public static String calculatePackageName(IProject project, IPath folder) {
        throw new UnsupportedOperationException("generate: not written yet");
    }

    /** The variables templates of the project may use (web root, source folder...). */
    public static Map<String, String> getPageFlowProjectVariables(IProject project) {
        throw new UnsupportedOperationException("generate: not written yet");
    }

    /**
     * The context of a new page flow.
     * @param folder the project-relative folder of the controller
     * @param controllerName the controller class name without extension
     * @param pageFolder the page folder below the flow's web folder ("" for the same one)
     */
    public static Map<String, IFileTemplateBean> getPageFlowContext(IProject project, IPath folder,
            String controllerName, boolean isNested, String pageFolder, boolean isFaces) {
        throw new UnsupportedOperationException("generate: not written yet");
    }

    public static Map<String, IFileTemplateBean> getSharedFlowContext(IProject project, IPath folder,
            String className) {
        throw new UnsupportedOperationException("generate: not written yet");
    }

    public static void generatePreferredPageFlow(IProject project, Map<String, IFileTemplateBean> context)
            throws FileTemplateGenerationFailedException {
        generatePreferredPageFlow(project, context, false);
    }

    /** Writes (or with preview only lists) the files of a new page flow; returns their workspace paths. */
    public static List<IPath> generatePreferredPageFlow(IProject project, Map<String, IFileTemplateBean> context,
            boolean preview) throws FileTemplateGenerationFailedException {
        throw new UnsupportedOperationException("generate: not written yet");
    }

    public static void generatePreferredSharedFlow(IProject project, Map<String, IFileTemplateBean> context)
            throws FileTemplateGenerationFailedException {
        generatePreferredSharedFlow(project, context, false);
    }

    public static List<IPath> generatePreferredSharedFlow(IProject project, Map<String, IFileTemplateBean> context,
            boolean preview) throws FileTemplateGenerationFailedException {
        throw new UnsupportedOperationException("generate: not written yet");
    }
}
