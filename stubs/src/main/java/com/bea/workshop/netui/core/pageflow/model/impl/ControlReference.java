/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A field of the controller annotated @Control. */
public class ControlReference extends ModelObject implements IControlReference {

    private final String _fieldName;
    private final String _fullyQualifiedType;

    ControlReference(PageFlowModel model, String fieldName, String fullyQualifiedType) {
        super(model, IdUtil.makeId("control", fieldName));
        _fieldName = fieldName;
        _fullyQualifiedType = fullyQualifiedType;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public String getFullyQualifiedType() {
        return _fullyQualifiedType;
    }

    public IControl getControl() {
        IControlModel controls = ControlManager.getControlModel(getModel().getProject());
        return controls != null ? controls.getControl(_fullyQualifiedType) : null;
    }
}
