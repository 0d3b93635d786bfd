/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A return action the exit forwards of a nested flow name. */
public class ReturnAction extends ModelObject implements IReturnAction {

    private final String _name;

    ReturnAction(PageFlowModel model, String name) {
        super(model, IdUtil.makeId("return", name));
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void requestSetName(String name) {
        ControllerEditor.requestSetName(this, name);
    }

    public ValidationResult<String> validateName(String name) {
        return ControllerEditor.validateName(this, name);
    }
}
