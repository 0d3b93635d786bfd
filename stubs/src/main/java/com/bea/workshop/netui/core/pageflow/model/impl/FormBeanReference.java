/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.formbean.model.FormBeanManager;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A form bean type: an inner class of the controller, or a type an action takes. */
public class FormBeanReference extends ModelObject implements IFormBeanReference {

    private final String _fullyQualifiedType;
    private final String _type;
    private final boolean _inner;
    private final boolean _exists;

    FormBeanReference(PageFlowModel model, String fullyQualifiedType, String type, boolean inner, boolean exists) {
        super(model, IdUtil.makeId("formbean", fullyQualifiedType));
        _fullyQualifiedType = fullyQualifiedType;
        _type = type;
        _inner = inner;
        _exists = exists;
    }

    public String getFullyQualifiedType() {
        return _fullyQualifiedType;
    }

    public String getType() {
        return _type;
    }

    public boolean isExternal() {
        return !_inner;
    }

    public boolean artifactExists() {
        return _exists;
    }

    public IFormBeanModel getFormBeanModel() {
        return _exists ? FormBeanManager.getFormBeanModel(_fullyQualifiedType, getModel().getProject()) : null;
    }

    public void requestSetType(String type) {
        ControllerEditor.requestSetType(this, type);
    }

    public ValidationResult<String> validateType(String type) {
        return ControllerEditor.validateType(this, type);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_inner).append(_exists);
    }
}
