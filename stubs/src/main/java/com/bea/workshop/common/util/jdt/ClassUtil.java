/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util.jdt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Helpers for type names, and for types looked up in a project's Java model.
 */
public class ClassUtil {

    private static final List<String> PRIMITIVES = Arrays.asList(
            "boolean", "byte", "char", "short", "int", "long", "float", "double");
    private static final List<String> WRAPPERS = Arrays.asList(
            "Boolean", "Byte", "Character", "Short", "Integer", "Long", "Float", "Double");
    private static final List<String> SIMPLE = Arrays.asList("java.lang.String", "java.math.BigDecimal",
            "java.math.BigInteger", "java.util.Date", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp");

    /** Binary names to source names: "a.Outer$Inner" gives "a.Outer.Inner". */
    public static String $toDot(String name) {
        return name == null ? null : name.replace('$', '.');
    }

    /** Drops every package qualifier: "java.util.List<a.B>[]" gives "List<B>[]". */
    public static String getClassName(String typeName) {
        return typeName == null ? null : typeName.replaceAll("\\p{javaJavaIdentifierPart}+\\.", "");
    }

    /** The package of a qualified name, or null for a name in the default package. */
    public static String getPackageName(String typeName) {
        int dot = stripTypeParameters(typeName).lastIndexOf('.');
        return dot == -1 ? null : typeName.substring(0, dot);
    }

    public static boolean isPrimitiveType(String typeName) {
        return PRIMITIVES.contains(typeName);
    }

    /** "int" gives "java.lang.Integer"; other names give null. */
    public static String getPrimitiveWrapper(String primitive) {
        int i = PRIMITIVES.indexOf(primitive);
        return i == -1 ? null : "java.lang." + WRAPPERS.get(i);
    }

    public static boolean isArrayType(String typeName) {
        return typeName != null && typeName.trim().endsWith("]");
    }

    /** "int[][]" gives "int". */
    public static String stripArrayDimensions(String typeName) {
        if (typeName == null) {
            return null;
        }
        String s = typeName.trim();
        while (s.endsWith("]") && s.lastIndexOf('[') != -1) {
            s = s.substring(0, s.lastIndexOf('[')).trim();
        }
        return s;
    }

    /** "java.util.Map<K, V>" gives "java.util.Map"; array dimensions are kept. */
    public static String stripTypeParameters(String typeName) {
        if (typeName == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        int depth = 0;
        for (char c : typeName.toCharArray()) {
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (depth == 0) {
                buf.append(c);
            }
        }
        return buf.toString().trim();
    }

    /**
     * Types with no nested properties: primitives, their wrappers, String, the big numbers and
     * the dates. Names of java.lang may be given without their package.
     */
    public static boolean isSimpleType(String typeName) {
        if (typeName == null) {
            return false;
        }
        String name = typeName.startsWith("java.lang.") ? typeName.substring(10) : typeName;
        return isPrimitiveType(name) || WRAPPERS.contains(name) || name.equals("String")
                || SIMPLE.contains(typeName);
    }

    /** The type of that name (binary or source form) seen from the project, or null. */
    public static IType getType(String typeName, IProject project) {
        if (typeName == null || project == null || typeName.trim().length() == 0 || !project.isOpen()) {
            return null;
        }
        try {
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return null;
            }
            String name = typeName.trim();
            IType type = javaProject.findType(name);
            return type != null ? type : javaProject.findType($toDot(name));
        } catch (JavaModelException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return null;
        }
    }

    /**
     * The fully qualified name of a type as written in the scope's source: resolved in its
     * project, else through the source's single-type imports, else as written.
     */
    public static String resolve(IType scope, String written) {
        if (written == null) {
            return null;
        }
        String name = written.replaceAll("<.*", "");
        if (scope == null || scope.isBinary() || name.indexOf('.') == -1 && Character.isLowerCase(name.charAt(0))) {
            return name;
        }
        try {
            String[][] resolved = scope.resolveType(name);
            if (resolved != null && resolved.length > 0) {
                return resolved[0][0].isEmpty() ? resolved[0][1] : resolved[0][0] + '.' + resolved[0][1];
            }
            ICompilationUnit unit = scope.getCompilationUnit();
            String first = name.replaceAll("\\..*", "");
            for (IImportDeclaration imported : unit != null ? unit.getImports() : new IImportDeclaration[0]) {
                String importName = imported.getElementName();
                if (!imported.isOnDemand() && importName.endsWith("." + first)) {
                    return importName + name.substring(first.length());
                }
            }
        } catch (JavaModelException e) {
            return name;
        }
        return name;
    }

    /**
     * Whether a value of the first type can be assigned to the second, i.e. the second is the
     * first or one of its super types. Both are looked up in the project; a super type that is not
     * there (a framework class without its jar) is matched against the super class names the
     * sources write.
     */
    public static boolean isAssignableFrom(String subType, String superType, IProject project) {
        IType sub = getType(subType, project);
        IType sup = getType(superType, project);
        if (sub == null) {
            return false;
        }
        if (sup == null) {
            String name = $toDot(stripTypeParameters(superType.trim()));
            Set<String> seen = new HashSet<String>();
            try {
                for (IType t = sub; t != null && t.getSuperclassName() != null;) {
                    String written = resolve(t, t.getSuperclassName());
                    if (written.equals(name)) {
                        return true;
                    }
                    t = seen.add(written) ? getType(written, project) : null;
                }
            } catch (JavaModelException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
            return false;
        }
        String supName = sup.getFullyQualifiedName();
        if (sub.getFullyQualifiedName().equals(supName) || supName.equals("java.lang.Object")) {
            return true;
        }
        try {
            for (IType t : sub.newSupertypeHierarchy(null).getAllSupertypes(sub)) {
                if (t.getFullyQualifiedName().equals(supName)) {
                    return true;
                }
            }
        } catch (JavaModelException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        return false;
    }

    /**
     * Whether the type does not tell by itself what its values are: an interface, an abstract
     * class or java.lang.Object.
     */
    public static boolean isAmbiguousType(String typeName, IProject project) {
        IType type = getType(typeName, project);
        if (type == null) {
            return false;
        }
        try {
            return type.isInterface() || Flags.isAbstract(type.getFlags())
                    || type.getFullyQualifiedName().equals("java.lang.Object");
        } catch (JavaModelException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return false;
        }
    }
}
