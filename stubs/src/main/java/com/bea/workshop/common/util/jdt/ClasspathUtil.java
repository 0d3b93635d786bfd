/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util.jdt;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

import com.bea.workshop.common.util.Pair;

/**
 * Classpath helpers.
 */
public class ClasspathUtil {

    /** Where the container stands to its project's source folders; see {@link JavaUtil#isOnClasspathTree}. */
    public static Pair<JavaUtil.ClassPathContainment, IPath> getContainerClasspathContainment(IContainer container) {
        return JavaUtil.isOnClasspathTree(container, JavaUtil.getFullSourcePaths(container));
    }
}
