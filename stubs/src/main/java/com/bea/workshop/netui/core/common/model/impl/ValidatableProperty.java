/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.formbean.model.impl.FormBeanModel;
import com.bea.workshop.netui.core.pageflow.model.impl.ControllerEditor;

/**
 * A @Jpf.ValidatableProperty read from source: in an action's or validatable bean's annotation
 * (the model is the page flow model) or on a form bean's getter (the model is the form bean model).
 */
public class ValidatableProperty extends ModelObject implements IValidatableProperty {

    private final Annotation _annotation;
    private final String _propertyName;
    private final String _displayName;
    private final String _displayNameKey;
    private final boolean _inherited;
    final List<IValidationRule> _rules = new ArrayList<IValidationRule>();
    final List<IValidationLocaleRules> _localeRules = new ArrayList<IValidationLocaleRules>();

    public ValidatableProperty(IComponentModel model, Annotation annotation, String propertyName, String displayName,
            String displayNameKey, boolean inherited) {
        super(model, "validatableProperty:" + propertyName);
        _annotation = annotation;
        _propertyName = propertyName;
        _displayName = displayName;
        _displayNameKey = displayNameKey;
        _inherited = inherited;
    }

    /** The @Jpf.ValidatableProperty annotation, in the parse of the source the model read. */
    public Annotation getAnnotation() {
        return _annotation;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getDisplayNameKey() {
        return _displayNameKey;
    }

    public List<IValidationRule> getValidationRules() {
        return new ArrayList<IValidationRule>(_rules);
    }

    public List<IValidationLocaleRules> getValidationLocaleRules() {
        return new ArrayList<IValidationLocaleRules>(_localeRules);
    }

    public boolean isInherited() {
        return _inherited;
    }

    public void requestRemove() {
        if (_model instanceof FormBeanModel) {
            ((FormBeanModel) _model).requestRemove(this);
        } else {
            ControllerEditor.requestRemove(this);
        }
    }

    protected String getState() {
        return String.valueOf(_annotation) + _inherited;
    }
}
