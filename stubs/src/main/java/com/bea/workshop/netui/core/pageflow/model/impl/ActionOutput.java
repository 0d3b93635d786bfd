/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.ActionOutput of a forward. */
public class ActionOutput extends ModelObject implements IActionOutput {

    private final String _name;
    private final String _type;
    private final String _typeHint;
    private final boolean _required;

    ActionOutput(PageFlowModel model, Forward forward, String name, String type, String typeHint, boolean required) {
        super(model, IdUtil.makeId("output", forward.getObjectId(), name));
        _name = name;
        _type = type;
        _typeHint = typeHint;
        _required = required;
        forward._actionOutputs.add(this);
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public String getTypeHint() {
        return _typeHint;
    }

    public boolean isRequired() {
        return _required;
    }
}
