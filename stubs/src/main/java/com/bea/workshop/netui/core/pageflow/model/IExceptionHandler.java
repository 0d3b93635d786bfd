/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ValidationResult;

/** An exception handler method of the controller, or one a catch names that doesn't exist. */
public interface IExceptionHandler extends IArtifactModelObject, IForwardOrigin, ILinkDestination,
        ISourceReference<ASTNode>, IInheritable {

    String getName();

    /** The fully qualified type of the exception it handles. */
    String getExceptionType();

    boolean isOverriding();

    void requestAddForward(IPathDestination destination, String forwardName);

    void requestSetName(String name);

    ValidationResult<String> validateName(String name);
}
