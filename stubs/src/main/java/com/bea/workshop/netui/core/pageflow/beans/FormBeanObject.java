/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a form bean: an existing type (fully qualified) or a new inner class of the
 * controller (its name, with the properties to generate).
 */
public class FormBeanObject {

    private String _name;
    private String _fullyQualifiedType;
    private final List<FormBeanPropertyBean> _properties = new ArrayList<FormBeanPropertyBean>();

    /** The simple name of the bean class. */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getFullyQualifiedType() {
        return _fullyQualifiedType;
    }

    public void setFullyQualifiedType(String fullyQualifiedType) {
        _fullyQualifiedType = fullyQualifiedType;
    }

    public List<FormBeanPropertyBean> getProperties() {
        return _properties;
    }

    public void addProperty(FormBeanPropertyBean property) {
        _properties.add(property);
    }
}
