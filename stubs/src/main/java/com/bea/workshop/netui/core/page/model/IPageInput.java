/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import com.bea.workshop.common.model.IModelObject;

/** A page input the page declares (a value the forwarding action must hand on). */
public interface IPageInput extends IModelObject {

    IPageModel getModel();

    String getName();

    String getType();

    boolean isRequired();

    void requestRemove();
}
