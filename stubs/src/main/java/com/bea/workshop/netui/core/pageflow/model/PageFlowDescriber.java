/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.common.util.jdt.ClassUtil;

/**
 * Tells from a Java file's source what kind of controller it holds: a page flow extends
 * PageFlowController, a shared flow SharedFlowController, the global app GlobalApp (directly or
 * through base classes); a page flow is nested when its @Jpf.Controller says nested = true.
 * Answers are kept per file until the file changes.
 */
public class PageFlowDescriber {

    public static final String PAGE_FLOW = "PageFlowController";
    public static final String SHARED_FLOW = "SharedFlowController";
    public static final String GLOBAL_APP = "GlobalApp";

    private static final Object[] NONE = { null, false, null, false };
    private static final Map<IFile, Object[]> CACHE = new ConcurrentHashMap<IFile, Object[]>();

    /** A controller of any kind: page flow, shared flow or global app. */
    public static boolean isPageFlow(IFile file) {
        return describe(file)[0] != null;
    }

    /** A shared flow or the global app. */
    public static boolean isSharedFlow(IFile file) {
        Object base = describe(file)[0];
        return SHARED_FLOW.equals(base) || GLOBAL_APP.equals(base);
    }

    public static boolean isGlobalApp(IFile file) {
        return GLOBAL_APP.equals(describe(file)[0]);
    }

    public static boolean isNested(IFile file) {
        return (Boolean) describe(file)[1];
    }

    /** An abstract class: a base of controllers, never its folder's page flow itself. */
    public static boolean isAbstract(IFile file) {
        return (Boolean) describe(file)[3];
    }

    /** A page flow that can be run by itself: not a shared flow, not nested. */
    public static boolean isRunnable(IFile file) {
        Object[] description = describe(file);
        return PAGE_FLOW.equals(description[0]) && !(Boolean) description[1];
    }

    /** The framework class (PAGE_FLOW, SHARED_FLOW or GLOBAL_APP) the type extends, or null. */
    public static String getFlowBase(IType type) {
        return (String) describe(type)[0];
    }

    private static Object[] describe(IFile file) {
        if (file == null || !"java".equals(file.getFileExtension()) || !file.exists()) {
            return NONE;
        }
        Object[] cached = CACHE.get(file);
        if (cached != null && (Long) cached[2] == file.getModificationStamp()) {
            return cached;
        }
        ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
        IType type = unit != null && unit.exists() ? unit.findPrimaryType() : null;
        Object[] description = type != null ? describe(type) : NONE;
        boolean isAbstract;
        try {
            isAbstract = type != null && Flags.isAbstract(type.getFlags());
        } catch (JavaModelException e) {
            isAbstract = false;
        }
        description = new Object[] { description[0], description[1], file.getModificationStamp(), isAbstract };
        CACHE.put(file, description);
        return description;
    }

    /** {framework base or null, nested}: walks the type's base classes (source or binary). */
    private static Object[] describe(IType type) {
        Boolean nested = null;
        try {
            for (int depth = 0; type != null && depth < 30; depth++) {
                if (nested == null) {
                    nested = nested(type);
                }
                String superName = type.getSuperclassName();
                if (superName == null) {
                    return NONE;
                }
                superName = superName.replaceAll("<.*", "");
                String simple = superName.substring(superName.lastIndexOf('.') + 1);
                if (simple.equals(PAGE_FLOW) || simple.equals(SHARED_FLOW) || simple.equals(GLOBAL_APP)) {
                    return new Object[] { simple, Boolean.TRUE.equals(nested) };
                }
                type = type.getJavaProject().findType(ClassUtil.resolve(type, superName));
            }
        } catch (JavaModelException e) {
            return NONE;
        }
        return NONE;
    }

    /** The nested value the type's own @Jpf.Controller sets, or null. */
    private static Boolean nested(IType type) throws JavaModelException {
        for (IAnnotation annotation : type.getAnnotations()) {
            String name = annotation.getElementName();
            if (name.equals("Jpf.Controller") || name.endsWith(".Jpf.Controller")) {
                for (IMemberValuePair pair : annotation.getMemberValuePairs()) {
                    if (pair.getMemberName().equals("nested") && pair.getValue() instanceof Boolean) {
                        return (Boolean) pair.getValue();
                    }
                }
            }
        }
        return null;
    }
}
