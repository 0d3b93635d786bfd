/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * The controls seen from one project, read with JDT when first asked for and kept until a file
 * they were read from changes. A control is an interface annotated @ControlInterface (an
 * extension of another control: annotated @ControlExtension).
 */
class ControlModel extends AbstractComponentModel implements IControlModel {

    private final IProject _project;
    /** Read controls by the asked type name; null values are names that named no control. */
    private final Map<String, Control> _controls = new HashMap<String, Control>();

    ControlModel(IProject project) {
        _project = project;
    }

    /** Reads outside the lock, so the Java model's change events never wait for a read. */
    public IControl getControl(String fullyQualifiedType) {
        if (fullyQualifiedType == null) {
            return null;
        }
        synchronized (this) {
            if (_controls.containsKey(fullyQualifiedType)) {
                return _controls.get(fullyQualifiedType);
            }
        }
        Control control = null;
        try {
            control = read(fullyQualifiedType);
        } catch (JavaModelException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        synchronized (this) {
            if (!_controls.containsKey(fullyQualifiedType)) {
                _controls.put(fullyQualifiedType, control);
            }
            return _controls.get(fullyQualifiedType);
        }
    }

    /**
     * Forgets the controls read from the changed files (all when all is true) and the names that
     * named no control and may name one of the changed types now; tells the listeners when it
     * forgot something.
     */
    void sourceChanged(Set<IPath> paths, Set<String> typeNames, boolean all) {
        boolean changed = false;
        synchronized (this) {
            for (Iterator<Map.Entry<String, Control>> it = _controls.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Control> entry = it.next();
                Control control = entry.getValue();
                boolean drop = all;
                if (control != null) {
                    for (IPath path : paths) {
                        drop |= control.isReadFrom(path);
                    }
                } else {
                    String name = entry.getKey().substring(entry.getKey().lastIndexOf('.') + 1);
                    drop |= typeNames.contains(name) || typeNames.contains(stripBean(name));
                }
                if (drop) {
                    it.remove();
                    if (control != null) {
                        control.dispose();
                    }
                    changed = true;
                }
            }
        }
        if (changed && PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    fireModelChanged(ControlModel.this, ModelEvent.Type.ModelUpdateFinished);
                }
            });
        }
    }

    private Control read(String typeName) throws JavaModelException {
        IJavaProject javaProject = JavaCore.create(_project);
        if (!javaProject.exists()) {
            return null;
        }
        IType type = javaProject.findType(typeName.replace('$', '.'));
        String kind = type != null && type.isInterface() ? getControlKind(type) : null;
        if (kind == null && !typeName.equals(stripBean(typeName))) {
            // A control field may be typed by the bean class generated for the interface Foo: FooBean.
            return read(stripBean(typeName));
        }
        if (kind == null) {
            return null;
        }
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setProject(javaProject);
        parser.setResolveBindings(true);
        parser.setBindingsRecovery(true);
        IBinding[] bindings = parser.createBindings(new IJavaElement[] { type }, null);
        if (!(bindings[0] instanceof ITypeBinding)) {
            return null;
        }
        Set<IPath> readFrom = new HashSet<IPath>();
        IResource resource = type.getResource();
        Control control = new Control(type.getFullyQualifiedName('.'), kind.equals("ControlExtension"),
                resource != null ? resource.getFullPath() : null, readFrom);
        // The interface's own methods, then those of its super interfaces, each signature once.
        Set<String> signatures = new HashSet<String>();
        Set<ITypeBinding> seen = new HashSet<ITypeBinding>();
        LinkedList<ITypeBinding> queue = new LinkedList<ITypeBinding>();
        queue.add(((ITypeBinding) bindings[0]).getErasure());
        while (!queue.isEmpty()) {
            ITypeBinding declaring = queue.removeFirst();
            if (declaring.isRecovered() || !seen.add(declaring)) {
                continue;
            }
            IJavaElement element = declaring.getJavaElement();
            if (element != null && element.getResource() != null) {
                readFrom.add(element.getResource().getFullPath());
            }
            for (IMethodBinding method : declaring.getDeclaredMethods()) {
                ArrayList<String> types = new ArrayList<String>();
                boolean resolved = isResolved(method.getReturnType());
                for (ITypeBinding param : method.getParameterTypes()) {
                    types.add(param.getQualifiedName());
                    resolved &= isResolved(param);
                }
                if (Modifier.isStatic(method.getModifiers()) || method.getJavaElement() == null
                        || !signatures.add(method.getName() + types)) {
                    continue;
                }
                ArrayList<String> exceptions = new ArrayList<String>();
                for (ITypeBinding exception : method.getExceptionTypes()) {
                    exceptions.add(exception.getQualifiedName());
                    resolved &= isResolved(exception);
                }
                IMethod javaMethod = (IMethod) method.getJavaElement();
                ArrayList<String> names = new ArrayList<String>();
                for (String name : javaMethod.getParameterNames()) {
                    names.add(name);
                }
                control.addMethod(new ControlMethod(control, javaMethod, declaring.getQualifiedName(),
                        method.getReturnType().getQualifiedName(), types, names, exceptions, resolved));
            }
            for (ITypeBinding superInterface : declaring.getInterfaces()) {
                queue.add(superInterface.getErasure());
            }
        }
        return control;
    }

    /** "ControlInterface", "ControlExtension", or null when the type is no control. */
    private static String getControlKind(IType type) throws JavaModelException {
        for (IAnnotation annotation : type.getAnnotations()) {
            String name = annotation.getElementName();
            name = name.substring(name.lastIndexOf('.') + 1);
            if (name.equals("ControlInterface") || name.equals("ControlExtension")) {
                return name;
            }
        }
        return null;
    }

    private static boolean isResolved(ITypeBinding type) {
        if (type.isRecovered()) {
            return false;
        }
        if (type.isArray()) {
            return isResolved(type.getElementType());
        }
        for (ITypeBinding argument : type.getTypeArguments()) {
            if (!isResolved(argument)) {
                return false;
            }
        }
        return true;
    }

    private static String stripBean(String name) {
        return name.endsWith("Bean") ? name.substring(0, name.length() - 4) : name;
    }
}
