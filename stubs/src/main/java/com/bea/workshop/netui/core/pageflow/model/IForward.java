/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ValidationResult;

/** A forward: a link from an action, exception handler or the controller to a destination. */
public interface IForward extends ILink, IInheritable {

    String getName();

    IForwardOrigin getOrigin();

    IForwardDestination getDestination();

    List<IActionOutput> getActionOutputs();

    boolean isOverriding();

    /** The action's validation error forward. */
    boolean isValidationErrorForward();

    void requestSetName(String name);

    ValidationResult<String> validateName(String name);

    void requestSetPath(String path);

    void requestSetAction(String actionName);

    void requestSetReturnAction(String returnAction);

    void requestSetReturnTo(String navigateTo);

    void requestSetDestination(IFile file);

    void requestAddActionOutput(String name, String type, String typeHint, boolean required);
}
