/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Describes a new forward: its name and its destination, a path or an action of this flow
 * (written as "action.do"), with the action outputs it hands on.
 */
public class ForwardBean {

    private String _name;
    private String _path;
    private String _action;
    private Collection<ActionOutputBean> _actionOutputs = new ArrayList<ActionOutputBean>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    /** The name of the action of this flow the forward leads to, or null when it has a path. */
    public String getAction() {
        return _action;
    }

    public void setAction(String action) {
        _action = action;
    }

    public Collection<ActionOutputBean> getAllActionOutputs() {
        return _actionOutputs;
    }

    public void setActionOutputs(Collection<ActionOutputBean> actionOutputs) {
        _actionOutputs = new ArrayList<ActionOutputBean>(actionOutputs);
    }

    public boolean hasActionOutputs() {
        return !_actionOutputs.isEmpty();
    }

    public void removeActionOutputs() {
        _actionOutputs.clear();
    }
}
