/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.TypeLiteral;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.common.model.impl.ValidatableProperty;
import com.bea.workshop.netui.core.common.model.impl.ValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.impl.ValidationRule;

/**
 * Reads validation rules from source: the validatableProperties of an action's @Jpf.Action or of a
 * @Jpf.ValidatableBean of the class annotation, and the @Jpf.ValidatableProperty of a form bean getter.
 * A rule's parameters are its members other than message, messageKey, bundleName, messageArgs and
 * enabled: strings, Booleans, type names (for type=int.class, "int"), lists of strings, and other
 * values as written ("3"); a custom rule's variables are a List of name/value Pairs under
 * "customValidatorConfigs".
 */
public class ValidationReader {

    /**
     * The validatable properties the annotation declares (empty when it declares none).
     * @param model the model the properties belong to
     * @param annotation the @Jpf.Action or @Jpf.ValidatableBean annotation
     * @param inherited the annotation is in a base class of the controller
     */
    public static List<IValidatableProperty> readValidatableProperties(IComponentModel model, Annotation annotation,
            boolean inherited) {
        List<IValidatableProperty> properties = new ArrayList<IValidatableProperty>();
        for (Annotation property : Annotations.list(annotation, "validatableProperties")) {
            ValidatableProperty read = readValidatableProperty(model, property, null, inherited);
            if (read != null) {
                properties.add(read);
            }
        }
        return properties;
    }

    /**
     * Reads a @Jpf.ValidatableProperty.
     * @param propertyName the property of the getter the annotation is on; null to read its propertyName
     * @return the property, or null when it names none
     */
    public static ValidatableProperty readValidatableProperty(IComponentModel model, Annotation annotation,
            String propertyName, boolean inherited) {
        String name = propertyName != null ? propertyName : Annotations.string(annotation, "propertyName");
        if (name == null) {
            return null;
        }
        ValidatableProperty property = new ValidatableProperty(model, annotation, name,
                Annotations.string(annotation, "displayName"), Annotations.string(annotation, "displayNameKey"),
                inherited);
        readRules(property, annotation, inherited);
        for (Annotation locale : Annotations.list(annotation, "localeRules")) {
            readRules(new ValidationLocaleRules(property, localePart(locale, "language"), localePart(locale, "country"),
                    localePart(locale, "variant")), locale, inherited);
        }
        return property;
    }

    /** A locale's language, country or variant; "" (the annotation's default) when not written. */
    private static String localePart(Annotation locale, String member) {
        String value = Annotations.string(locale, member);
        return value != null ? value : "";
    }

    private static void readRules(ModelObject owner, Annotation annotation, boolean inherited) {
        for (RuleType type : RuleType.values()) {
            String member = type == RuleType.Custom ? "validateCustomRules" : "v" + type.getAnnotationName().substring(1);
            for (Annotation rule : Annotations.list(annotation, member)) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                List<MessageArg> args = new ArrayList<MessageArg>();
                if (type == RuleType.Custom) {
                    parameters.put("customValidatorConfigs", new ArrayList<Pair<String, String>>());
                }
                List<?> pairs = rule instanceof NormalAnnotation ? ((NormalAnnotation) rule).values() : new ArrayList<Object>();
                for (Object pair : pairs) {
                    String name = ((MemberValuePair) pair).getName().getIdentifier();
                    Expression value = ((MemberValuePair) pair).getValue();
                    if (name.equals("messageArgs")) {
                        for (Annotation arg : Annotations.list(rule, name)) {
                            Expression position = Annotations.value(arg, "position");
                            args.add(new MessageArg(Annotations.string(arg, "arg"), Annotations.string(arg, "argKey"),
                                    Annotations.string(arg, "bundleName"), position instanceof NumberLiteral
                                            ? Integer.parseInt(((NumberLiteral) position).getToken()) : args.size()));
                        }
                    } else if (name.equals("variables")) {
                        List<Pair<String, String>> variables = new ArrayList<Pair<String, String>>();
                        for (Annotation variable : Annotations.list(rule, name)) {
                            variables.add(new Pair<String, String>(Annotations.string(variable, "name"),
                                    Annotations.string(variable, "value")));
                        }
                        parameters.put("customValidatorConfigs", variables);
                    } else if (!name.startsWith("message") && !name.equals("bundleName") && !name.equals("enabled")) {
                        String text = Annotations.string(rule, name);
                        parameters.put(name, value instanceof BooleanLiteral ? Boolean.valueOf(((BooleanLiteral) value).booleanValue())
                                : value instanceof TypeLiteral ? ((TypeLiteral) value).getType().toString()
                                : value instanceof ArrayInitializer || name.equals("schemes") ? Annotations.strings(rule, name)
                                : text != null ? text : value.toString());
                    }
                }
                new ValidationRule(owner, inherited, type, parameters, Annotations.string(rule, "message"),
                        Annotations.string(rule, "messageKey"), args);
            }
        }
    }
}
