/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import org.eclipse.core.resources.IProject;

/** Describes a property of a new form bean: its name and type. */
public class FormBeanPropertyBean {

    private String _name;
    private String _type;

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

    /** The project the type is resolved in: nothing here needs it. */
    public void setProject(IProject project) {
    }
}
