/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;

/** A form bean type the actions use: an inner class of the controller or another class. */
public interface IFormBeanReference extends IArtifactModelObject {

    String getFullyQualifiedType();

    /** The type as the source writes it (the simple name of an inner class). */
    String getType();

    /** Not an inner class of the controller. */
    boolean isExternal();

    IFormBeanModel getFormBeanModel();

    void requestSetType(String type);

    ValidationResult<String> validateType(String type);
}
