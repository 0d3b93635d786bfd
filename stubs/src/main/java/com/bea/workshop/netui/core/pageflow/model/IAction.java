/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;

/**
 * A page flow action: an annotated action method, or a simple action of the controller's class
 * annotation. Also stands for actions this flow names but doesn't declare (shared, global,
 * external or missing ones).
 */
public interface IAction extends IArtifactModelObject, IForwardOrigin, ICatchOrigin, IPathDestination,
        IValidatablePropertyContainer, ISourceReference<ASTNode>, IInheritable {

    String getName();

    /** The fully qualified type of the action's form bean, or null. */
    String getFormClass();

    /** The reference to the action's form bean, or null. */
    IFormBeanReference getFormBeanReference();

    boolean isSimple();

    boolean isBegin();

    /** An action of another flow, raised by a page of this one. */
    boolean isExternal();

    /** The model of the flow an external action belongs to, or null. */
    IPageFlowModel getExternalModel();

    /** An action of a shared flow, named "sharedFlowName.action". */
    boolean isShared();

    /** The reference to the shared flow of a shared action, or null. */
    ISharedFlowReference getSharedFlowReference();

    /** An action of the global app. */
    boolean isGlobal();

    boolean isOverriding();

    /** Another action of this flow has the same name. */
    boolean isOverloaded();

    boolean isReadOnly();

    boolean hasValidationErrorForward();

    void requestAddForward(IPathDestination destination, String forwardName);

    void requestAddCatch(IExceptionHandler handler, String exceptionType, String messageKey);

    void requestAddMethodCatch(String exceptionType, String handlerName, String message, String messageKey);

    /** Adds a forward that leaves a nested flow by the given return action. */
    void requestAddExit(String returnAction, String forwardName);

    /** Adds a forward that navigates to the current page, previous page or previous action. */
    void requestAddReturnTo(String navigateTo);

    void requestChangeForwardToCatch(IForward forward, String exceptionType);

    void requestChangeCatchToForward(ICatch caught, String forwardName);

    void requestChangeForwardToValidationErrorForward(IForward forward, String name);

    void requestChangeValidationErrorForwardToForward(IForward forward, String forwardName);

    void requestChangeCatchToValidationForward(ICatch caught, String name);

    /** Turns a simple action into an action method. */
    void requestConvertToMethod();

    void requestSetFormClass(String formClass);

    void requestSetName(String name);

    ValidationResult<String> validateName(String name);
}
