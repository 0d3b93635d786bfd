/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;

/**
 * A node or link of a page flow model. After the model re-reads its source an object is replaced
 * (the old one is disposed) and found again by its id.
 */
public interface IPageFlowModelObject extends IModelObject {

    IPageFlowModel getModel();

    /** An id that stays the same when the model re-reads the object's source. */
    String getObjectId();

    /** The problems found in the object's source; empty when there are none. */
    List<IDiagnostic> getDiagnostics();

    /** False for objects the user can't change here (inherited, shared, read-only). */
    boolean isEditable();

    boolean canDelete();

    /** Removes the object from the source. */
    IStatus requestRemove();
}
