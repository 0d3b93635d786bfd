/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.structure;

import java.util.List;

/** The validation rules of a property for one locale (or for every locale without its own rules). */
public class ValidationLocaleRulesStructure {

    private final String _language;
    private final String _country;
    private final String _variant;
    private final boolean _applyToUnhandledLocales;
    private final List<ValidationRuleStructure> _rules;

    public ValidationLocaleRulesStructure(String language, String country, String variant,
            boolean applyToUnhandledLocales, List<ValidationRuleStructure> rules) {
        _language = language;
        _country = country;
        _variant = variant;
        _applyToUnhandledLocales = applyToUnhandledLocales;
        _rules = rules;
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

    public boolean isApplyToUnhandledLocales() {
        return _applyToUnhandledLocales;
    }

    public List<ValidationRuleStructure> getValidationRules() {
        return _rules;
    }
}
