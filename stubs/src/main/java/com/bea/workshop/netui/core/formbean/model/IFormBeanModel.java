/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model;

import org.eclipse.jdt.core.IType;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.UpdateBlockedException;

/** The model of a form bean class, read from its source or class file. */
public interface IFormBeanModel extends IComponentModel {

    /** The form bean class. */
    IType getArtifact();

    /** The form bean, or null when the class can't be read. */
    IFormBean getFormBean();

    boolean isValidState();

    /**
     * Blocks until the model has been read once; false when it could not be read.
     * @throws UpdateBlockedException when the read is blocked (the workspace is locked by the caller)
     */
    boolean waitForInitialUpdate() throws UpdateBlockedException;
}
