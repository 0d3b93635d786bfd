/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.dom.ITypeBinding;

import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;

/**
 * Writes validation rules as annotation source (the reverse of ValidationReader): the text of a
 * @Jpf.ValidatableProperty or a @Jpf.ValidatableBean, for an ASTRewrite string placeholder.
 */
public class ValidationSource {

    /** "@Jpf.ValidatableBean(type = a.B.class, validatableProperties = {...})". */
    public static String toValidatableBean(String typeName, List<ValidatablePropertyStructure> properties) {
        List<String> list = new ArrayList<String>();
        for (ValidatablePropertyStructure property : properties) {
            list.add(toSource(property, true));
        }
        return "@Jpf.ValidatableBean(type = " + typeName + ".class, validatableProperties = {\n    "
                + String.join(",\n", list).replace("\n", "\n    ") + "\n})";
    }

    /**
     * "@Jpf.ValidatableProperty(...)".
     * @param withName write the propertyName (not for an annotation on the property's getter)
     */
    public static String toSource(ValidatablePropertyStructure property, boolean withName) {
        List<String> members = new ArrayList<String>();
        add(members, "propertyName", withName ? property.getPropertyName() : null);
        add(members, "displayName", property.getDisplayName());
        add(members, "displayNameKey", property.getDisplayNameKey());
        addRules(members, property.getValidationRules());
        List<String> locales = new ArrayList<String>();
        for (ValidationLocaleRulesStructure locale : nonNull(property.getValidationLocaleRules())) {
            List<String> localeMembers = new ArrayList<String>();
            add(localeMembers, "language", locale.getLanguage());
            add(localeMembers, "country", locale.getCountry());
            add(localeMembers, "variant", locale.getVariant());
            if (locale.isApplyToUnhandledLocales()) {
                localeMembers.add("applyToUnhandledLocales = true");
            }
            addRules(localeMembers, locale.getValidationRules());
            locales.add("@Jpf.ValidationLocaleRules(" + String.join(", ", localeMembers) + ")");
        }
        if (!locales.isEmpty()) {
            members.add("localeRules = {\n    " + String.join(",\n", locales).replace("\n", "\n    ") + "\n}");
        }
        return "@Jpf.ValidatableProperty(\n    " + String.join(",\n", members).replace("\n", "\n    ") + ")";
    }

    private static void addRules(List<String> members, List<ValidationRuleStructure> rules) {
        List<String> custom = new ArrayList<String>();
        for (ValidationRuleStructure rule : nonNull(rules)) {
            String text = toSource(rule);
            if (rule.getType() == RuleType.Custom) {
                custom.add(text);
            } else {
                members.add("v" + rule.getType().getAnnotationName().substring(1) + " = " + text);
            }
        }
        if (!custom.isEmpty()) {
            members.add("validateCustomRules = {" + String.join(", ", custom) + "}");
        }
    }

    private static String toSource(ValidationRuleStructure rule) {
        List<String> members = new ArrayList<String>();
        Map<String, Object> parameters = rule.getParameters() != null ? rule.getParameters() : new TreeMap<String, Object>();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(parameters).entrySet()) {
            String value = value(entry.getKey(), entry.getValue());
            if (value != null) {
                members.add(entry.getKey() + " = " + value);
            }
        }
        if (rule.getVariables() != null && !rule.getVariables().isEmpty()) {
            List<String> variables = new ArrayList<String>();
            for (Map.Entry<String, String> variable : new TreeMap<String, String>(rule.getVariables()).entrySet()) {
                variables.add("@Jpf.ValidateCustomVariable(name = " + JavaEdit.quote(variable.getKey()) + ", value = "
                        + JavaEdit.quote(variable.getValue()) + ")");
            }
            members.add("variables = {" + String.join(", ", variables) + "}");
        }
        add(members, "message", rule.getMessage());
        add(members, "messageKey", rule.getMessageKey());
        add(members, "bundleName", rule.getBundleName());
        List<String> args = new ArrayList<String>();
        for (MessageArg arg : nonNull(rule.getMessageArgs())) {
            List<String> argMembers = new ArrayList<String>();
            add(argMembers, "arg", arg.getArg());
            add(argMembers, "argKey", arg.getArgKey());
            add(argMembers, "bundleName", arg.getBundleName());
            argMembers.add("position = " + arg.getPosition());
            args.add("@Jpf.MessageArg(" + String.join(", ", argMembers) + ")");
        }
        if (!args.isEmpty()) {
            members.add("messageArgs = {" + String.join(", ", args) + "}");
        }
        return "@Jpf." + rule.getType().getAnnotationName() + "(" + String.join(", ", members) + ")";
    }

    private static String value(String name, Object value) {
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<String>();
            for (Object item : (List<?>) value) {
                items.add(JavaEdit.quote(String.valueOf(item)));
            }
            return "{" + String.join(", ", items) + "}";
        }
        String text = value instanceof ITypeBinding ? ((ITypeBinding) value).getQualifiedName()
                : value != null ? value.toString().trim() : "";
        if (text.isEmpty() || name.equals("variables")) {
            return null;
        }
        if (name.equals("type")) {
            return text.endsWith(".class") ? text : text + ".class";
        }
        return name.equals("chars") || name.startsWith("min") || name.startsWith("max") ? text : JavaEdit.quote(text);
    }

    private static void add(List<String> members, String name, String value) {
        if (value != null && !value.isEmpty()) {
            members.add(name + " = " + JavaEdit.quote(value));
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
}
