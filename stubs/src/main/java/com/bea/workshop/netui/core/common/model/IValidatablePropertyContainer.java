/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.List;

import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;

/** What holds validation rules for bean properties: an action, a form bean or a validatable bean. */
public interface IValidatablePropertyContainer {

    List<IValidatableProperty> getValidatableProperties();

    /** The property of that name (a dotted path for nested properties), or null. */
    default IValidatableProperty getValidatableProperty(String propertyName) {
        for (IValidatableProperty property : getValidatableProperties()) {
            if (property.getPropertyName().equals(propertyName)) {
                return property;
            }
        }
        return null;
    }

    boolean isInherited();

    /** Adds (or replaces) the property's validation rules. */
    void requestAddValidatableProperty(String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules);
}
