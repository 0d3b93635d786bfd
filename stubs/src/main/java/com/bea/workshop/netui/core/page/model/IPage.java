/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import java.util.List;

import com.bea.workshop.common.model.IModelObject;

/** A page: its page inputs and the actions it raises. */
public interface IPage extends IModelObject {

    IPageModel getModel();

    List<IPageInput> getPageInputs();

    /** The raised action of that action name and form bean type (null: none), or null. */
    IRaisedAction getRaisedAction(String actionName, String formBeanType);

    void requestAddPageInput(String name, String type, boolean required);

    /** Adds an anchor (or, with a form bean type, a form) that raises the action. */
    void requestAddRaisedAction(String actionName, String formBeanType);
}
