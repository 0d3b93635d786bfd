/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

import com.bea.workshop.common.model.IModelObject;

/** A control: its interface (or control extension) and its implementation class. */
public interface IControl extends IModelObject {

    /** The fully qualified name of the control's interface. */
    String getInterfaceType();

    /** The fully qualified name of the implementation class, or null for a control extension. */
    String getImplementationClassName();

    /** True when the interface is a control extension (it extends another control interface). */
    boolean isControlExtension();

    /** Where the interface is: a workspace path, or null when it is in no source of the workspace. */
    IPath getLocation();

    /** The operations of the control, its own and inherited ones. */
    Collection<IControlMethod> getMethods();
}
