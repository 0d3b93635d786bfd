/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;

import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;

/**
 * Every edit of a page flow controller's source: the model objects' request and validate
 * methods call the method of the same name here, with the object first. An edit changes the
 * controller's source (and saves it); the model then re-reads it and sends its events.
 */
public class ControllerEditor {

    private static final String NOT_WRITTEN = "edit: not written yet";

    private ControllerEditor() {
    }

    // The model.

    /** Runs the request's edits as one change of the source. */
    public static void runRequest(IPageFlowModel model, ISingleEditRequest request) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddAction(IPageFlowModel model, ActionBean action) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddExceptionHandler(IPageFlowModel model, ExceptionHandlerBean handler) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddFormBean(IPageFlowModel model, FormBeanObject formBean) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddSharedFlowReference(IPageFlowModel model, String name, String type,
            boolean overriding) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddPageReference(IPageFlowModel model, NetUIJSPBaseBean page, String path,
            IForward forward) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Any object.

    /** Removes the object (action, forward, catch, handler, reference, output...) from the source. */
    public static IStatus requestRemove(IPageFlowModelObject object) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Forward origins: actions, exception handlers, the controller.

    public static void requestAddActionForward(IForwardOrigin origin, String actionName, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddPathForward(IForwardOrigin origin, String path, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddPathForward(IForwardOrigin origin, IFile file, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddForward(IForwardOrigin origin, IForwardDestination destination, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Actions.

    public static void requestAddCatch(IAction action, IExceptionHandler handler, String exceptionType,
            String messageKey) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddMethodCatch(IAction action, String exceptionType, String handlerName,
            String message, String messageKey) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddExit(IAction action, String returnAction, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddReturnTo(IAction action, String navigateTo) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestChangeForwardToCatch(IAction action, IForward forward, String exceptionType) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestChangeCatchToForward(IAction action, ICatch caught, String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestChangeForwardToValidationErrorForward(IAction action, IForward forward, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestChangeValidationErrorForwardToForward(IAction action, IForward forward,
            String forwardName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestChangeCatchToValidationForward(IAction action, ICatch caught, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestConvertToMethod(IAction action) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetFormClass(IAction action, String formClass) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetName(IAction action, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validateName(IAction action, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // The controller.

    public static void requestAddCatch(IController controller, IExceptionHandler handler, String message,
            String messageKey) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddCatch(IController controller, IPathDestination destination, String exceptionType,
            String message, String messageKey) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddCatch(IController controller, IFile file, String exceptionType, String message,
            String messageKey) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddValidatableBean(IController controller, String fullyQualifiedType,
            List<ValidatablePropertyStructure> properties) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Message bundles and validation rules (of actions, validatable beans, the controller).

    public static void requestAddMessageBundle(IMessageBundleContainer container, IFile bundleFile,
            String bundleName, boolean overriding) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddValidatableProperty(IValidatablePropertyContainer container, String propertyName,
            String displayName, String displayNameKey, List<ValidationRuleStructure> rules,
            List<ValidationLocaleRulesStructure> localeRules) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestRemove(IValidatableProperty property) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Exception handlers.

    public static void requestSetName(IExceptionHandler handler, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validateName(IExceptionHandler handler, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Links: forwards and catches.

    public static void requestSetDestination(ILink link, ILinkDestination destination) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetPath(ICatch caught, String path) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetName(IForward forward, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validateName(IForward forward, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetPath(IForward forward, String path) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetAction(IForward forward, String actionName) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetReturnAction(IForward forward, String returnAction) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetReturnTo(IForward forward, String navigateTo) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetDestination(IForward forward, IFile file) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestAddActionOutput(IForward forward, String name, String type, String typeHint,
            boolean required) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Destinations.

    public static void requestSetType(INavigateTo navigateTo, String type) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static void requestSetName(IReturnAction returnAction, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validateName(IReturnAction returnAction, String name) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static IStatus requestSetPath(IPageReference page, String path) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validatePath(IPageReference page, String path) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    /** Creates the missing page file the reference names (from the project's page template). */
    public static void createArtifactIfNecessary(IPageReference page, boolean isFaces) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    // Form bean references.

    public static void requestSetType(IFormBeanReference formBean, String type) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }

    public static ValidationResult<String> validateType(IFormBeanReference formBean, String type) {
        throw new UnsupportedOperationException(NOT_WRITTEN);
    }
}
