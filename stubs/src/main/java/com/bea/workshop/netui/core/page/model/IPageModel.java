/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import java.util.List;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.UpdateBlockedException;

/** The model of a page (JSP or Faces page) and of its JSF backing file. */
public interface IPageModel extends IComponentModel {

    /** The page file. */
    IFile getArtifact();

    /** The page, or null when the model is not valid. */
    IPage getPage();

    /** The JSF backing file of a Faces page, or null. */
    IBackingFile getBackingFile();

    /** The page's places (forms, anchors, buttons) that raise the action of that name. */
    List<IRaisedAction> getRaisedActions(String actionName);

    /** Every object of the model that is an instance of the given type. */
    <T> List<T> getModelObjectsByClass(Class<T> type);

    boolean isValidState();

    /**
     * Blocks until the model has been read once; false when it could not be read.
     * @throws UpdateBlockedException when the read is blocked (the workspace is locked by the caller)
     */
    boolean waitForInitialUpdate() throws UpdateBlockedException;

    /** Runs the request's edits as one change of the page. */
    void runRequest(ISingleEditRequest request);
}
