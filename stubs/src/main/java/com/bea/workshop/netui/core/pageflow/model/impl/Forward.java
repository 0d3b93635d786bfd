/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.Forward (or the target of a simple action, which has no name) and its action outputs. */
public class Forward extends Link implements IForward {

    private final String _name;
    private final boolean _validationErrorForward;
    final List<IActionOutput> _actionOutputs = new ArrayList<IActionOutput>();

    Forward(PageFlowModel model, ModelObject origin, String name, boolean validationErrorForward) {
        super(model, IdUtil.makeId("forward", origin.getObjectId(), name, validationErrorForward ? "validation" : ""),
                origin);
        _name = name;
        _validationErrorForward = validationErrorForward;
    }

    public String getName() {
        return _name;
    }

    public IForwardOrigin getOrigin() {
        return (IForwardOrigin) origin();
    }

    public IForwardDestination getDestination() {
        return (IForwardDestination) destination();
    }

    public List<IActionOutput> getActionOutputs() {
        return new ArrayList<IActionOutput>(_actionOutputs);
    }

    public boolean isValidationErrorForward() {
        return _validationErrorForward;
    }

    public void requestSetName(String name) {
        ControllerEditor.requestSetName(this, name);
    }

    public ValidationResult<String> validateName(String name) {
        return ControllerEditor.validateName(this, name);
    }

    public void requestSetPath(String path) {
        ControllerEditor.requestSetPath(this, path);
    }

    public void requestSetAction(String actionName) {
        ControllerEditor.requestSetAction(this, actionName);
    }

    public void requestSetReturnAction(String returnAction) {
        ControllerEditor.requestSetReturnAction(this, returnAction);
    }

    public void requestSetReturnTo(String navigateTo) {
        ControllerEditor.requestSetReturnTo(this, navigateTo);
    }

    public void requestSetDestination(IFile file) {
        ControllerEditor.requestSetDestination(this, file);
    }

    public void requestAddActionOutput(String name, String type, String typeHint, boolean required) {
        ControllerEditor.requestAddActionOutput(this, name, type, typeHint, required);
    }
}
