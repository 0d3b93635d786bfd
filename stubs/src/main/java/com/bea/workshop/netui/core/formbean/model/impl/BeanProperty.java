/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/** A JavaBeans property of a class (getX/isX and setX), read through JDT bindings. */
public class BeanProperty {

    private final String _name;
    private ITypeBinding _type;
    private IMethodBinding _getter;

    private BeanProperty(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public ITypeBinding getType() {
        return _type;
    }

    /** The getter, or null for a write-only property. */
    public IMethodBinding getGetter() {
        return _getter;
    }

    /** The binding of the type of that name in the project, or null when it can't be found. */
    public static ITypeBinding getBinding(IJavaProject project, String typeName) {
        try {
            IType type = project.findType(typeName);
            return type != null ? getBinding(type) : null;
        } catch (JavaModelException e) {
            return null;
        }
    }

    /**
     * The type's binding, or null when it no longer exists; an editor's working copy changed but not
     * yet reconciled is made consistent first.
     */
    public static ITypeBinding getBinding(IType type) {
        ICompilationUnit unit = type.getCompilationUnit();
        try {
            if (unit != null && unit.isWorkingCopy() && !unit.isConsistent()) {
                unit.makeConsistent(null);
            }
        } catch (JavaModelException e) {
            return null;
        }
        if (!type.exists()) {
            return null;
        }
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setProject(type.getJavaProject());
        IBinding[] bindings = parser.createBindings(new IJavaElement[] { type }, null);
        return bindings.length > 0 && bindings[0] instanceof ITypeBinding ? (ITypeBinding) bindings[0] : null;
    }

    /** The type's name as source writes it, without type arguments: "java.util.List", "int[]". */
    public static String getTypeName(ITypeBinding type) {
        return type.isArray() ? getTypeName(type.getElementType()) + "[]".repeat(type.getDimensions())
                : type.getErasure().getQualifiedName();
    }

    /** True when the type is or extends the type of that qualified name. */
    public static boolean isKindOf(ITypeBinding type, String name) {
        if (type == null) {
            return false;
        }
        if (type.getErasure().getQualifiedName().equals(name) || isKindOf(type.getSuperclass(), name)) {
            return true;
        }
        for (ITypeBinding superInterface : type.getInterfaces()) {
            if (isKindOf(superInterface, name)) {
                return true;
            }
        }
        return false;
    }

    /** The property of an accessor ("getFooBar", "isFooBar", "setFooBar" give "fooBar"; "getURL" gives "URL"). */
    public static String getPropertyName(String accessor) {
        String rest = accessor.substring(accessor.startsWith("is") ? 2 : 3);
        return rest.length() > 1 && Character.isUpperCase(rest.charAt(1)) ? rest
                : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /**
     * The source type's binding read afresh: one reached from another binding (a property's type, a
     * super class) has lost its lookup environment, and its members can't be read then.
     */
    private static ITypeBinding readable(ITypeBinding type) {
        IJavaElement element = type.getErasure().getJavaElement();
        ITypeBinding binding = element instanceof IType && !((IType) element).isBinary() ? getBinding((IType) element) : null;
        return binding != null ? binding : type;
    }

    /** The public instance properties of the class and its super classes but java.lang.Object. */
    public static List<BeanProperty> getProperties(ITypeBinding type) {
        Map<String, BeanProperty> properties = new LinkedHashMap<String, BeanProperty>();
        for (ITypeBinding t = type; t != null && !t.getErasure().getQualifiedName().equals("java.lang.Object");
                t = t.getSuperclass()) {
            t = readable(t);
            for (IMethodBinding method : t.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                String name = method.getName();
                int params = method.getParameterTypes().length;
                ITypeBinding returns = method.getReturnType();
                boolean getter = params == 0 && (name.startsWith("get") && name.length() > 3 && !returns.getName().equals("void")
                        || name.startsWith("is") && name.length() > 2 && returns.getName().equals("boolean"));
                boolean setter = params == 1 && name.startsWith("set") && name.length() > 3 && returns.getName().equals("void");
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.isConstructor()
                        || !getter && !setter) {
                    continue;
                }
                String propertyName = getPropertyName(name);
                BeanProperty property = properties.get(propertyName);
                if (property == null) {
                    properties.put(propertyName, property = new BeanProperty(propertyName));
                }
                if (getter && property._getter == null) {
                    property._getter = method;
                    property._type = returns;
                } else if (setter && property._type == null) {
                    property._type = method.getParameterTypes()[0];
                }
            }
        }
        return new ArrayList<BeanProperty>(properties.values());
    }
}
