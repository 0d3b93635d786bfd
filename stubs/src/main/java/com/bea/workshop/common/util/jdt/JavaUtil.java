/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util.jdt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Helpers over the source folders of Java projects.
 */
public class JavaUtil {

    /** Where a folder stands to the source folders: inside (or one of) them, above one, or apart. */
    public enum ClassPathContainment { NONE, CHILDOF, PARENTOF }

    /** Whether the text is a Java identifier and no keyword. */
    public static boolean isIdentifier(String name) {
        return name != null && JavaConventions.validateIdentifier(name, JavaCore.VERSION_11,
                JavaCore.VERSION_11).getSeverity() != IStatus.ERROR;
    }

    /** The workspace paths of the source folders of the resource's project. */
    public static List<IPath> getFullSourcePaths(IResource resource) {
        List<IPath> paths = new ArrayList<IPath>();
        for (IClasspathEntry entry : getSourceEntries(resource.getProject())) {
            paths.add(entry.getPath());
        }
        return paths;
    }

    /** The workspace paths of the project's source folders that are not derived. */
    public static List<IPath> getNonDerivedSourcePaths(IProject project) {
        List<IPath> paths = new ArrayList<IPath>();
        for (IClasspathEntry entry : getSourceEntries(project)) {
            IResource folder = project.getWorkspace().getRoot().findMember(entry.getPath());
            if (folder == null || !folder.isDerived()) {
                paths.add(entry.getPath());
            }
        }
        return paths;
    }

    /** The project's source folders, relative to the project. */
    public static List<IPath> getProjectRelativeSourcePaths(IProject project) {
        List<IPath> paths = new ArrayList<IPath>();
        for (IClasspathEntry entry : getSourceEntries(project)) {
            paths.add(entry.getPath().removeFirstSegments(1));
        }
        return paths;
    }

    /** The folder's path below its source folder (its package path), or null when in none. */
    public static IPath getRelativeClasspathPath(IFolder folder) {
        Pair<ClassPathContainment, IPath> containment = isOnClasspathTree(folder, getFullSourcePaths(folder));
        if (containment.getFirst() != ClassPathContainment.CHILDOF) {
            return null;
        }
        return folder.getFullPath().removeFirstSegments(containment.getSecond().segmentCount());
    }

    /**
     * Where the container stands to the given source folder paths (workspace paths), with the
     * source folder that decided it: CHILDOF when the container is one of them or inside one,
     * PARENTOF when one is inside the container, else NONE with a null path.
     */
    public static Pair<ClassPathContainment, IPath> isOnClasspathTree(IContainer container, List<IPath> sourcePaths) {
        IPath path = container.getFullPath();
        for (IPath sourcePath : sourcePaths) {
            if (sourcePath.isPrefixOf(path)) {
                return new Pair<ClassPathContainment, IPath>(ClassPathContainment.CHILDOF, sourcePath);
            }
        }
        for (IPath sourcePath : sourcePaths) {
            if (path.isPrefixOf(sourcePath)) {
                return new Pair<ClassPathContainment, IPath>(ClassPathContainment.PARENTOF, sourcePath);
            }
        }
        return new Pair<ClassPathContainment, IPath>(ClassPathContainment.NONE, null);
    }

    private static List<IClasspathEntry> getSourceEntries(IProject project) {
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null || !javaProject.exists()) {
            return entries;
        }
        try {
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    entries.add(entry);
                }
            }
        } catch (JavaModelException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        return entries;
    }
}
