/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IMethod;

/** An operation of a control, with fully qualified type names ("int", "java.lang.String[]"). */
class ControlMethod extends ControlObject implements IControlMethod {

    private final IControl _control;
    private final IMethod _method;
    private final String _declaringType;
    private final String _returnType;
    private final ArrayList<String> _parameterTypes;
    private final ArrayList<String> _parameterNames;
    private final ArrayList<String> _exceptionTypes;
    private final boolean _resolved;

    ControlMethod(IControl control, IMethod method, String declaringType, String returnType,
            ArrayList<String> parameterTypes, ArrayList<String> parameterNames,
            ArrayList<String> exceptionTypes, boolean resolved) {
        _control = control;
        _method = method;
        _declaringType = declaringType;
        _returnType = returnType;
        _parameterTypes = parameterTypes;
        _parameterNames = parameterNames;
        _exceptionTypes = exceptionTypes;
        _resolved = resolved;
    }

    public IControl getControl() {
        return _control;
    }

    public String getDeclaringType() {
        return _declaringType;
    }

    public String getMethodName() {
        return _method.getElementName();
    }

    public String getReturnType() {
        return _returnType;
    }

    public List<String> getParameterTypes() {
        return new ArrayList<String>(_parameterTypes);
    }

    public List<String> getParameterNames() {
        return new ArrayList<String>(_parameterNames);
    }

    public List<String> getExceptionTypes() {
        return new ArrayList<String>(_exceptionTypes);
    }

    public boolean areTypesResolved() {
        return _resolved;
    }

    /** Also adapts to the method's Java element (IMethod, IJavaElement). */
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(_method) ? adapter.cast(_method) : super.getAdapter(adapter);
    }
}
