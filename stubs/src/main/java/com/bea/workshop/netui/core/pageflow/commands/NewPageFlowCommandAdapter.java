/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;
import com.bea.workshop.netui.core.pageflow.model.impl.SourceTemplates;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/**
 * Generates new page flows and shared flows. A context holds one bean, "flow", whose properties
 * describe the new flow (controllerName, folder, package, sharedFlow, nested, pageFolder, faces,
 * and the project variables); the generate methods write the controller (in the folder when it
 * is in a source folder, else in the package's folder of the preferred source folder) and, for a
 * page flow, its index page in the package's folder of the web content root, or with preview
 * only tell which files they would write (the controller first).
 */
public class NewPageFlowCommandAdapter {

    private static final String FLOW = "flow";

    /**
     * The Java package of a project-relative folder: its path in its source folder, else below
     * the web content root ("" for the default package or a folder in neither).
     */
    public static String calculatePackageName(IProject project, IPath folder) {
        IContainer container = container(project, folder);
        IPath path = PathUtil.getJavaSourceRelativePath(project, container);
        WebProject web = path == null ? WebProjectManager.getWebProject(project) : null;
        path = web != null ? web.getRelativePathFromWebAppRoot(container) : path;
        return path != null ? path.makeRelative().toString().replace('/', '.') : "";
    }

    private static IContainer container(IProject project, IPath folder) {
        return folder.segmentCount() == 0 ? project : project.getFolder(folder);
    }

    /** The variables templates of the project may use: projectName, sourceFolder, webContentFolder. */
    public static Map<String, String> getPageFlowProjectVariables(IProject project) {
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("projectName", project.getName());
        IFolder source = PathUtil.getSourcePathRootPreference(project);
        if (source != null) {
            variables.put("sourceFolder", source.getProjectRelativePath().toString());
        }
        WebProject web = WebProjectManager.getWebProject(project);
        IContainer root = web != null ? web.getWebAppRootContainer() : null;
        if (root != null) {
            variables.put("webContentFolder", root.getProjectRelativePath().toString());
        }
        return variables;
    }

    /**
     * The context of a new page flow.
     * @param folder the project-relative folder of the controller
     * @param controllerName the controller class name without extension
     * @param pageFolder the page folder below the flow's web folder ("" for the same one)
     */
    public static Map<String, IFileTemplateBean> getPageFlowContext(IProject project, IPath folder,
            String controllerName, boolean isNested, String pageFolder, boolean isFaces) {
        return context(project, folder, controllerName, false, isNested, pageFolder, isFaces);
    }

    public static Map<String, IFileTemplateBean> getSharedFlowContext(IProject project, IPath folder,
            String className) {
        return context(project, folder, className, true, false, "", false);
    }

    private static Map<String, IFileTemplateBean> context(IProject project, IPath folder, String name,
            boolean sharedFlow, boolean nested, String pageFolder, boolean faces) {
        final Map<String, String> properties = getPageFlowProjectVariables(project);
        properties.put("controllerName", name);
        properties.put("folder", folder.toString());
        properties.put("package", calculatePackageName(project, folder));
        properties.put("sharedFlow", String.valueOf(sharedFlow));
        properties.put("nested", String.valueOf(nested));
        properties.put("pageFolder", pageFolder);
        properties.put("faces", String.valueOf(faces));
        Map<String, IFileTemplateBean> context = new HashMap<String, IFileTemplateBean>();
        context.put(FLOW, properties::get);
        return context;
    }

    public static void generatePreferredPageFlow(IProject project, Map<String, IFileTemplateBean> context)
            throws FileTemplateGenerationFailedException {
        generatePreferredPageFlow(project, context, false);
    }

    /** Writes (or with preview only lists) the files of a new page flow; returns their workspace paths. */
    public static List<IPath> generatePreferredPageFlow(IProject project, Map<String, IFileTemplateBean> context,
            boolean preview) throws FileTemplateGenerationFailedException {
        return generate(project, context.get(FLOW), preview);
    }

    public static void generatePreferredSharedFlow(IProject project, Map<String, IFileTemplateBean> context)
            throws FileTemplateGenerationFailedException {
        generatePreferredSharedFlow(project, context, false);
    }

    public static List<IPath> generatePreferredSharedFlow(IProject project, Map<String, IFileTemplateBean> context,
            boolean preview) throws FileTemplateGenerationFailedException {
        return generate(project, context.get(FLOW), preview);
    }

    private static List<IPath> generate(IProject project, IFileTemplateBean flow, boolean preview)
            throws FileTemplateGenerationFailedException {
        String name = flow.getProperty("controllerName");
        String pkg = flow.getProperty("package");
        boolean sharedFlow = Boolean.parseBoolean(flow.getProperty("sharedFlow"));
        IContainer folder = container(project, new Path(flow.getProperty("folder")));
        if (PathUtil.getJavaSourceRelativePath(project, folder) == null) {
            folder = PathUtil.getSourcePathRootPreference(project);
            if (folder == null) {
                throw new FileTemplateGenerationFailedException("The project " + project.getName()
                        + " has no source folder.");
            }
            folder = pkg.isEmpty() ? folder : ((IFolder) folder).getFolder(pkg.replace('.', '/'));
        }
        IFile controller = folder.getFile(new Path(name + ".java"));
        List<IPath> paths = new ArrayList<IPath>();
        paths.add(controller.getFullPath());
        IFile page = null;
        String pageText = null;
        String text = SourceTemplates.controller(pkg, name, true, false, null);
        if (!sharedFlow) {
            WebProject web = WebProjectManager.getWebProject(project);
            IContainer root = web != null ? web.getWebAppRootContainer() : null;
            if (root == null) {
                throw new FileTemplateGenerationFailedException("The project " + project.getName()
                        + " has no web content folder.");
            }
            String pageFolder = flow.getProperty("pageFolder");
            boolean faces = Boolean.parseBoolean(flow.getProperty("faces"));
            page = root.getFile(new Path(pkg.replace('.', '/')).append(pageFolder).append("index.jsp"));
            String begin = (pageFolder.isEmpty() ? "" : pageFolder + '/')
                    + (faces ? FacesUtil.makeFacesPath(project, "index.jsp") : "index.jsp");
            boolean nested = Boolean.parseBoolean(flow.getProperty("nested"));
            text = SourceTemplates.controller(pkg, name, false, nested, begin);
            paths.add(page.getFullPath());
            pageText = SourceTemplates.page(project, name, faces, null, null, Collections.<String[]>emptyList());
        }
        if (!preview) {
            create(controller, text);
            if (page != null && !page.exists()) {
                create(page, pageText);
            }
        }
        return paths;
    }

    private static void create(IFile file, String text) throws FileTemplateGenerationFailedException {
        try {
            SourceTemplates.create(file, text);
        } catch (CoreException e) {
            throw new FileTemplateGenerationFailedException(e.getMessage(), e);
        }
    }
}
