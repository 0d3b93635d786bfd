/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ISourceReference;

/** A shared flow reference of the controller's class annotation. */
public interface ISharedFlowReference extends IArtifactModelObject, ISourceReference<ASTNode>, IInheritable {

    String getName();

    /** The type attribute as written. */
    String getTypeAttributeValue();

    /** The shared flow's model, or null when its controller can't be found. */
    IPageFlowModel getSharedFlowModel();

    boolean isOverriding();
}
