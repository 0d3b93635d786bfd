/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.Catch of an action or of the controller. */
public class Catch extends Link implements ICatch {

    private final String _exceptionType;
    private final String _message;
    private final String _messageKey;

    Catch(PageFlowModel model, ModelObject origin, String exceptionType, String message, String messageKey) {
        super(model, IdUtil.makeId("catch", origin.getObjectId(), exceptionType), origin);
        _exceptionType = exceptionType;
        _message = message;
        _messageKey = messageKey;
    }

    public ICatchOrigin getOrigin() {
        return (ICatchOrigin) origin();
    }

    public String getExceptionType() {
        return _exceptionType;
    }

    public String getMessage() {
        return _message;
    }

    public String getMessageKey() {
        return _messageKey;
    }

    public void requestSetPath(String path) {
        ControllerEditor.requestSetPath(this, path);
    }
}
