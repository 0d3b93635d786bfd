/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.SortedMap;
import java.util.TreeMap;

/** The kinds of validation rules, with the annotation each is written as and its description. */
public class ValidationRuleTypeUtil {

    /** A kind of validation rule. */
    public enum RuleType {
        Required("ValidateRequired", "Required"),
        CreditCard("ValidateCreditCard", "Credit Card"),
        Email("ValidateEmail", "Email"),
        MinLength("ValidateMinLength", "Minimum Length"),
        MaxLength("ValidateMaxLength", "Maximum Length"),
        Range("ValidateRange", "Range"),
        Date("ValidateDate", "Date"),
        Type("ValidateType", "Data Type"),
        Mask("ValidateMask", "Mask"),
        ValidWhen("ValidateValidWhen", "Valid When"),
        URL("ValidateURL", "URL"),
        Custom("ValidateCustomRule", "Custom");

        private final String _annotationName;
        private final String _description;

        RuleType(String annotationName, String description) {
            _annotationName = annotationName;
            _description = description;
        }

        /** The simple name of the rule's annotation, nested in Jpf. */
        public String getAnnotationName() {
            return _annotationName;
        }
    }

    public static String getTypeDescription(RuleType type) {
        return type._description;
    }

    /** Every kind with its description, in the kinds' order. */
    public static SortedMap<RuleType, String> getRuleTypes() {
        SortedMap<RuleType, String> types = new TreeMap<RuleType, String>();
        for (RuleType type : RuleType.values()) {
            types.put(type, type._description);
        }
        return types;
    }
}
