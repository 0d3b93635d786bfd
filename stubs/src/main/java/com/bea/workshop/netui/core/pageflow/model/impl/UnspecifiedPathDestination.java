/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** The destination of a forward (or catch) without a path, action, return action... */
public class UnspecifiedPathDestination extends ModelObject implements IUnspecifiedPathDestination {

    private final IForward _forward;

    UnspecifiedPathDestination(PageFlowModel model, Link link) {
        super(model, IdUtil.makeId("unspecified", link.getObjectId()));
        _forward = link instanceof IForward ? (IForward) link : null;
    }

    /** The forward, or null when a catch leads here. */
    public IForward getForward() {
        return _forward;
    }

    public String getPath() {
        return "";
    }

    public String getForwardPath() {
        return "";
    }
}
