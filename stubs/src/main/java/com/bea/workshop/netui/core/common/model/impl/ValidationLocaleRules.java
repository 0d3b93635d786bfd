/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.ArrayList;
import java.util.List;

import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;

/** A @Jpf.ValidationLocaleRules of a validatable property: its locale and its rules. */
public class ValidationLocaleRules extends ModelObject implements IValidationLocaleRules {

    private final String _language;
    private final String _country;
    private final String _variant;
    private final boolean _inherited;
    final List<IValidationRule> _rules = new ArrayList<IValidationRule>();

    public ValidationLocaleRules(ValidatableProperty property, String language, String country, String variant) {
        super(property.getModel(), property.getId() + '/' + language + '_' + country + '_' + variant);
        _language = language;
        _country = country;
        _variant = variant;
        _inherited = property.isInherited();
        property._localeRules.add(this);
    }

    public String getLanguage() {
        return _language;
    }

    public String getCountry() {
        return _country;
    }

    public String getVariant() {
        return _variant;
    }

    public List<IValidationRule> getValidationRules() {
        return new ArrayList<IValidationRule>(_rules);
    }

    public boolean isInherited() {
        return _inherited;
    }
}
