/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;

/** The controller class: its class annotation's forwards, catches, message bundles and beans. */
public interface IController extends IForwardOrigin, ICatchOrigin, IMessageBundleContainer,
        ISourceReference<ASTNode> {

    boolean isSharedFlow();

    boolean isNested();

    /** The validatable bean of that type in the class annotation, or null. */
    IValidatableBean getValidatableBean(String fullyQualifiedType);

    void requestAddValidatableBean(String fullyQualifiedType, List<ValidatablePropertyStructure> properties);

    void requestAddForward(IForwardDestination destination, String forwardName);

    void requestAddCatch(IExceptionHandler handler, String message, String messageKey);

    void requestAddCatch(IPathDestination destination, String exceptionType, String message, String messageKey);

    void requestAddCatch(IFile file, String exceptionType, String message, String messageKey);
}
