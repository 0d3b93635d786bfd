/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model;

import java.util.List;

import org.eclipse.jdt.core.IType;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;

/** A form bean class: its properties, validation rules and message bundles. */
public interface IFormBean extends IModelObject, IValidatablePropertyContainer, IMessageBundleContainer {

    IFormBeanModel getModel();

    String getFullyQualifiedType();

    /** The class; null when it can't be found. */
    IType getDeclaringType();

    /** Its bean properties, its own and inherited ones. */
    List<IFormBeanProperty> getFormBeanProperties();
}
