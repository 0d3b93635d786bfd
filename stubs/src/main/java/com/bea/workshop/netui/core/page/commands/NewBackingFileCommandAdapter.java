/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.commands;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.page.model.impl.PageModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/**
 * Generates the JSF backing file of a Faces page: a @Jpf.FacesBacking class named like the page in
 * the package of the page's folder, in the project's first Java source folder.
 */
public class NewBackingFileCommandAdapter {

    /** The context key of the bean with the properties package, className, file (its workspace path) and page. */
    public static final String BACKING_FILE = "backingFile";

    public static Map<String, IFileTemplateBean> getBackingFileContext(IProject project, IPageReference page) {
        String typeName = PageModel.getBackingTypeName(page.getFile());
        int dot = typeName.lastIndexOf('.');
        IFolder root = PathUtil.getSourcePathRootPreference(project);
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put("package", dot == -1 ? "" : typeName.substring(0, dot));
        properties.put("className", typeName.substring(dot + 1));
        properties.put("page", page.getFile().getFullPath().toString());
        properties.put("file", root == null ? null
                : root.getFullPath().append(typeName.replace('.', '/') + ".java").toString());
        Map<String, IFileTemplateBean> context = new HashMap<String, IFileTemplateBean>();
        context.put(BACKING_FILE, properties::get);
        return context;
    }

    public static void generateBackingFile(IProject project, Map<String, IFileTemplateBean> context)
            throws FileTemplateGenerationFailedException {
        IFileTemplateBean bean = context.get(BACKING_FILE);
        String pkg = bean.getProperty("package");
        String className = bean.getProperty("className");
        if (bean.getProperty("file") == null) {
            throw new FileTemplateGenerationFailedException("The project " + project.getName() + " has no Java source folder.");
        }
        if (JavaConventions.validateJavaTypeName(pkg.isEmpty() ? className : pkg + '.' + className,
                JavaCore.VERSION_11, JavaCore.VERSION_11).matches(IStatus.ERROR)) {
            throw new FileTemplateGenerationFailedException("The page's path gives no valid class name: " + className);
        }
        IFile file = project.getWorkspace().getRoot().getFile(new Path(bean.getProperty("file")));
        String source = (pkg.isEmpty() ? "" : "package " + pkg + ";\n\n")
                + "import org.apache.beehive.netui.pageflow.FacesBackingBean;\n"
                + "import org.apache.beehive.netui.pageflow.annotations.Jpf;\n\n"
                + "/**\n * The backing bean of " + bean.getProperty("page") + ".\n */\n"
                + "@Jpf.FacesBacking\npublic class " + className + " extends FacesBackingBean {\n}\n";
        try {
            if (file.exists()) {
                throw new FileTemplateGenerationFailedException(file.getFullPath() + " exists already.");
            }
            MessageBundleUtil.createResourceFile(file, project);
            file.setContents(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, false, null);
        } catch (CoreException e) {
            throw new FileTemplateGenerationFailedException(e.getMessage(), e);
        }
    }
}
