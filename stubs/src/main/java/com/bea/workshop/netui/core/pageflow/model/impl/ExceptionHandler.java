/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** An exception handler method, or one a catch names that the controller doesn't declare (ghost). */
public class ExceptionHandler extends ModelObject implements IExceptionHandler {

    private final String _name;
    private final String _exceptionType;
    private final boolean _exists;

    ExceptionHandler(PageFlowModel model, String name, String exceptionType, boolean exists) {
        super(model, IdUtil.makeId("handler", name));
        _name = name;
        _exceptionType = exceptionType;
        _exists = exists;
    }

    public String getName() {
        return _name;
    }

    public String getExceptionType() {
        return _exceptionType;
    }

    public boolean artifactExists() {
        return _exists;
    }

    public void requestAddForward(IPathDestination destination, String forwardName) {
        ControllerEditor.requestAddForward(this, destination, forwardName);
    }

    public void requestSetName(String name) {
        ControllerEditor.requestSetName(this, name);
    }

    public ValidationResult<String> validateName(String name) {
        return ControllerEditor.validateName(this, name);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_exceptionType).append(_exists);
    }
}
