/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/**
 * Paths of page flows: forward paths (web paths a forward writes, "/dir/page.jsp", "action.do",
 * "/dir/Controller.jpf") and the Java source folders controllers live in.
 */
public class PathUtil {

    public static final String ACTION_EXTENSION = "do";
    public static final String PAGE_FLOW_EXTENSION = "jpf";

    private static final String INVALID_CHARS = "\\:*?\"<>|";

    /** "name" gives "name.do", the path of the action of that name. */
    public static String makeDo(String actionName) {
        return actionName + '.' + ACTION_EXTENSION;
    }

    /** The path without the extension of its last segment ("a/b.jsp" gives "a/b"). */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') && dot > path.lastIndexOf('\\') ? path.substring(0, dot) : path;
    }

    /** The extension of the path's last segment, without a query string; null when it has none. */
    public static String getExtension(String path) {
        int query = path.indexOf('?');
        String plain = query != -1 ? path.substring(0, query) : path;
        int dot = plain.lastIndexOf('.');
        return dot > plain.lastIndexOf('/') ? plain.substring(dot + 1) : null;
    }

    public static boolean hasFileExtension(String path, String extension) {
        return path != null && extension.equalsIgnoreCase(getExtension(path));
    }

    /** True when the text holds a character no file name may hold. */
    public static boolean hasInvalidChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (INVALID_CHARS.indexOf(text.charAt(i)) != -1 || Character.isISOControl(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String encodeSpaces(String path) {
        return path.replace(" ", "%20");
    }

    /** True when the (space-encoded) path is no valid relative URI path. */
    public static boolean isBadPath(String path) {
        try {
            URI uri = new URI(path);
            return uri.isAbsolute() || uri.getRawPath() == null || uri.getRawPath().length() == 0
                    || uri.getRawPath().contains("//");
        } catch (URISyntaxException e) {
            return true;
        }
    }

    /** True for a URI with a scheme ("http://host/x.jsp"), which names no file of the project. */
    public static boolean isAbsoluteURI(String path) {
        try {
            return path != null && new URI(path).isAbsolute();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The absolute forward path of a file: for a controller in a Java source folder its page flow
     * URL "/pkg/dir/Controller.jpf"; for a file under the web content root its path from there
     * ("/dir/page.jsp"); else its project-relative path.
     */
    public static String getForwardPathForFile(IProject project, IFile file) {
        IPath sourceRelative = getJavaSourceRelativePath(project, file);
        if (sourceRelative != null) {
            return '/' + sourceRelative.removeFileExtension().addFileExtension(PAGE_FLOW_EXTENSION).toString();
        }
        WebProject webProject = WebProjectManager.getWebProject(project);
        IPath webRelative = webProject != null ? webProject.getRelativePathFromWebAppRoot(file) : null;
        if (webRelative != null) {
            return '/' + webRelative.makeRelative().toString();
        }
        return '/' + file.getProjectRelativePath().toString();
    }

    /** The resource's path relative to the Java source folder that holds it, or null. */
    public static IPath getJavaSourceRelativePath(IProject project, IResource resource) {
        for (IContainer root : getSourceFolders(project)) {
            if (root.getFullPath().isPrefixOf(resource.getFullPath())) {
                return resource.getFullPath().removeFirstSegments(root.getFullPath().segmentCount()).makeRelative();
            }
        }
        return null;
    }

    /** The source folder new controllers go to: the project's first Java source folder, or null. */
    public static IFolder getSourcePathRootPreference(IProject project) {
        for (IContainer root : getSourceFolders(project)) {
            if (root instanceof IFolder) {
                return (IFolder) root;
            }
        }
        return null;
    }

    public static IFolder getProjectPreferredControllerSourcePath(IProject project) {
        return getSourcePathRootPreference(project);
    }

    /** The container when it is in a Java source folder, else the project's preferred source folder. */
    public static IContainer getProjectPreferredControllerSourcePath(IProject project, IContainer container) {
        if (container != null && getJavaSourceRelativePath(project, container) != null) {
            return container;
        }
        return getProjectPreferredControllerSourcePath(project);
    }

    /** The Java source folders of the project (the project itself when it is one), in classpath order. */
    public static List<IContainer> getSourceFolders(IProject project) {
        List<IContainer> folders = new ArrayList<IContainer>();
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null || !javaProject.exists()) {
            return folders;
        }
        try {
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    IPath path = entry.getPath();
                    folders.add(path.segmentCount() == 1 ? project
                            : project.getWorkspace().getRoot().getFolder(path));
                }
            }
        } catch (JavaModelException e) {
            return folders;
        }
        return folders;
    }
}
