/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import java.util.List;

import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;

/** The page of a page model. */
public class Page extends ModelObject implements IPage {

    Page(PageModel model) {
        super(model, "page");
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public List<IPageInput> getPageInputs() {
        return getModel().getModelObjectsByClass(IPageInput.class);
    }

    /** The first place raising the action of that name (a page doesn't tell the form bean type). */
    public IRaisedAction getRaisedAction(String actionName, String formBeanType) {
        List<IRaisedAction> actions = getModel().getRaisedActions(actionName);
        return actions.isEmpty() ? null : actions.get(0);
    }

    public void requestAddPageInput(String name, String type, boolean required) {
        ((PageModel) _model).addPageInput(name, type, required);
    }

    public void requestAddRaisedAction(String actionName, String formBeanType) {
        ((PageModel) _model).addRaisedAction(actionName, formBeanType);
    }
}
