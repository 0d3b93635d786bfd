/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** The navigateTo destination of forwards: one node per kind (currentPage, previousPage, previousAction). */
public class NavigateTo extends ModelObject implements INavigateTo {

    private final String _type;

    NavigateTo(PageFlowModel model, String type) {
        super(model, IdUtil.makeId("navigate", type));
        _type = type;
    }

    public String getType() {
        return _type;
    }

    public void requestSetType(String type) {
        ControllerEditor.requestSetType(this, type);
    }
}
