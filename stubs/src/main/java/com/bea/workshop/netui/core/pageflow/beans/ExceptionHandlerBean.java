/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import java.util.ArrayList;
import java.util.List;

/** Describes a new exception handler method: its name, the exception type and its forwards. */
public class ExceptionHandlerBean {

    private String _name;
    private String _type;
    private boolean _overriding;
    private final List<ForwardBean> _forwards = new ArrayList<ForwardBean>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /** The fully qualified exception type. */
    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /** It overrides a handler of the base controller. */
    public boolean isOverriding() {
        return _overriding;
    }

    public void setOverriding(boolean overriding) {
        _overriding = overriding;
    }

    public List<ForwardBean> getAllForwards() {
        return _forwards;
    }

    public void addForward(ForwardBean forward) {
        _forwards.add(forward);
    }
}
