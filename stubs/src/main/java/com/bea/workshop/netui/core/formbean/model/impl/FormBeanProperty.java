/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model.impl;

import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;
import com.bea.workshop.netui.core.formbean.model.IFormBeanProperty;

/** A readable bean property of a form bean; inherited when a super class declares its getter. */
public class FormBeanProperty extends ModelObject implements IFormBeanProperty {

    private final String _name;
    private final String _type;
    private final boolean _inherited;

    FormBeanProperty(FormBeanModel model, String name, String type, boolean inherited) {
        super(model, "property:" + name);
        _name = name;
        _type = type;
        _inherited = inherited;
    }

    public IFormBeanModel getModel() {
        return (IFormBeanModel) _model;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public boolean isInherited() {
        return _inherited;
    }

    protected String getState() {
        return _type + _inherited;
    }
}
