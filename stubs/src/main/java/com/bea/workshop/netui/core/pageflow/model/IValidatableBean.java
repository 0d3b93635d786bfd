/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;

/** A validatable bean of the controller's class annotation. */
public interface IValidatableBean extends IPageFlowModelObject, IValidatablePropertyContainer {

    String getType();
}
