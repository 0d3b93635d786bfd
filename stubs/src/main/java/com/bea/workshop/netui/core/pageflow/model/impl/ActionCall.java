/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/**
 * A link from a page to an action it raises, or from a nested flow to the action of this flow
 * its return action raises.
 */
public class ActionCall extends Link implements IActionCall {

    private final String _rawActionName;
    private final String _linkId;

    ActionCall(PageFlowModel model, ModelObject origin, String rawActionName, String linkId) {
        super(model, IdUtil.makeId("call", origin.getObjectId(), rawActionName, linkId), origin);
        _rawActionName = rawActionName;
        _linkId = linkId;
    }

    public IFileDestination getOrigin() {
        return (IFileDestination) origin();
    }

    public IAction getDestination() {
        return (IAction) destination();
    }

    public String getRawActionName() {
        return _rawActionName;
    }

    public String getLinkId() {
        return _linkId;
    }
}
