/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

/** Describes an action output of a new forward: its name, type and whether it is required. */
public class ActionOutputBean {

    private String _name;
    private String _type;
    private String _typeHint;
    private boolean _required;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getTypeHint() {
        return _typeHint;
    }

    public void setTypeHint(String typeHint) {
        _typeHint = typeHint;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        _required = required;
    }
}
