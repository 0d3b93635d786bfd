/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import org.eclipse.core.resources.IMarker;

import com.bea.workshop.common.model.IModelObject;

/** A place of a page that raises an action (a form's or an anchor's action attribute). */
public interface IRaisedAction extends IModelObject {

    IPageModel getModel();

    String getActionName();

    /** What tells the place apart on the page (the tag's id or text), or null. */
    String getLinkId();

    /** A marker at the place in the page's source, to go to it. */
    IMarker getSourceMarker();

    void requestSetName(String actionName);
}
