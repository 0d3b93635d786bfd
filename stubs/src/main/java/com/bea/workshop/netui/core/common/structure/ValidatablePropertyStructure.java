/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.structure;

import java.util.List;

/** The validation rules of a bean property to write. */
public class ValidatablePropertyStructure {

    private final String _propertyName;
    private final String _displayName;
    private final String _displayNameKey;
    private final List<ValidationRuleStructure> _rules;
    private final List<ValidationLocaleRulesStructure> _localeRules;

    public ValidatablePropertyStructure(String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        _propertyName = propertyName;
        _displayName = displayName;
        _displayNameKey = displayNameKey;
        _rules = rules;
        _localeRules = localeRules;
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

    public List<ValidationRuleStructure> getValidationRules() {
        return _rules;
    }

    public List<ValidationLocaleRulesStructure> getValidationLocaleRules() {
        return _localeRules;
    }
}
