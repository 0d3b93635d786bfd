/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/** A control read from its interface; it knows the files it was read from. */
class Control extends ControlObject implements IControl {

    private final String _interfaceType;
    private final boolean _extension;
    private final IPath _location;
    private final Set<IPath> _readFrom;
    private final List<IControlMethod> _methods = new ArrayList<IControlMethod>();

    Control(String interfaceType, boolean extension, IPath location, Set<IPath> readFrom) {
        _interfaceType = interfaceType;
        _extension = extension;
        _location = location;
        _readFrom = readFrom;
    }

    public String getInterfaceType() {
        return _interfaceType;
    }

    /** By the controls convention, the implementation of interface Foo is the class FooImpl. */
    public String getImplementationClassName() {
        return _extension ? null : _interfaceType + "Impl";
    }

    public boolean isControlExtension() {
        return _extension;
    }

    public IPath getLocation() {
        return _location;
    }

    public Collection<IControlMethod> getMethods() {
        return Collections.unmodifiableList(_methods);
    }

    void addMethod(IControlMethod method) {
        _methods.add(method);
    }

    /** True when the control was read (in part) from the file at that workspace path. */
    boolean isReadFrom(IPath path) {
        return _readFrom.contains(path);
    }

    void dispose() {
        super.dispose();
        for (IControlMethod method : _methods) {
            ((ControlMethod) method).dispose();
        }
    }
}
