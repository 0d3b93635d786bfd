/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.beans;

import com.bea.workshop.netui.core.page.beans.netui.AnchorBean;

/** Describes a new page: JSP or Faces, an anchor, and how to treat action outputs. */
public class NetUIJSPBaseBean {

    /** What to do with the action outputs of the forward to the new page. */
    public enum ActionOutputConflictResolution {
        /** Add a page input for each action output. */
        Add,
        /** Leave the page's inputs alone. */
        NoOperation
    }

    private boolean _faces;
    private AnchorBean _anchorBean;
    private ActionOutputConflictResolution _actionOutputConflict = ActionOutputConflictResolution.NoOperation;

    public boolean isFaces() {
        return _faces;
    }

    public void setFaces(boolean faces) {
        _faces = faces;
    }

    /** Whether the page's flow is nested: nothing here needs it. */
    public void setControllerNested(boolean controllerNested) {
    }

    /** The anchor the page gets, or null. */
    public AnchorBean getAnchorBean() {
        return _anchorBean;
    }

    public void setAnchorBean(AnchorBean anchorBean) {
        _anchorBean = anchorBean;
    }

    public ActionOutputConflictResolution getActionOutputConflict() {
        return _actionOutputConflict;
    }

    public void setActionOutputConflict(ActionOutputConflictResolution actionOutputConflict) {
        _actionOutputConflict = actionOutputConflict;
    }
}
