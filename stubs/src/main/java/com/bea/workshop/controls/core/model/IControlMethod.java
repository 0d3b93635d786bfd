/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import java.util.List;

import com.bea.workshop.common.model.IModelObject;

/** An operation of a control interface. */
public interface IControlMethod extends IModelObject {

    IControl getControl();

    /** The fully qualified name of the interface that declares it. */
    String getDeclaringType();

    String getMethodName();

    String getReturnType();

    List<String> getParameterTypes();

    List<String> getParameterNames();

    List<String> getExceptionTypes();

    /** False when a parameter or return type couldn't be resolved to a fully qualified name. */
    boolean areTypesResolved();
}
