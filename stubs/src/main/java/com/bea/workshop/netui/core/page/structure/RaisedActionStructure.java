/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.structure;

/** An action a new command handler raises: its name and the form bean type it passes (or null). */
public class RaisedActionStructure {

    private final String _actionName;
    private final String _formBeanType;

    public RaisedActionStructure(String actionName, String formBeanType) {
        _actionName = actionName;
        _formBeanType = formBeanType;
    }

    public String getActionName() {
        return _actionName;
    }

    public String getFormBeanType() {
        return _formBeanType;
    }
}
