/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;

/** A declarePageInput tag of a page. */
public class PageInput extends ModelObject implements IPageInput {

    private final String _name;
    private final String _type;
    private final boolean _required;

    PageInput(PageModel model, String name, String type, boolean required) {
        super(model, "pageInput:" + name);
        _name = name;
        _type = type;
        _required = required;
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public boolean isRequired() {
        return _required;
    }

    public void requestRemove() {
        ((PageModel) _model).removePageInput(_name);
    }

    protected String getState() {
        return _type + _required;
    }
}
