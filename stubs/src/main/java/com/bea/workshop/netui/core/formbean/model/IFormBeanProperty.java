/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;

/** A bean property (getter/setter pair) of a form bean. */
public interface IFormBeanProperty extends IModelObject, IInheritable {

    IFormBeanModel getModel();

    String getName();

    /** The fully qualified type of the property. */
    String getType();
}
