/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;

/** A rule annotation (@Jpf.ValidateRequired...) of a validatable property or of its locale rules. */
public class ValidationRule extends ModelObject implements IValidationRule<IComponentModel> {

    private final RuleType _type;
    private final Map<String, Object> _parameters;
    private final String _message;
    private final String _messageKey;
    private final List<MessageArg> _messageArgs;
    private final boolean _inherited;

    /** Adds the rule to its owner's rules: a ValidatableProperty or a ValidationLocaleRules. */
    public ValidationRule(ModelObject owner, boolean inherited, RuleType type, Map<String, Object> parameters,
            String message, String messageKey, List<MessageArg> messageArgs) {
        super(owner.getModel(), owner.getId() + '/' + type + '#' + ruleList(owner).size());
        _type = type;
        _parameters = parameters;
        _message = message;
        _messageKey = messageKey;
        _messageArgs = messageArgs;
        _inherited = inherited;
        ruleList(owner).add(this);
    }

    private static List<IValidationRule> ruleList(ModelObject owner) {
        return owner instanceof ValidatableProperty ? ((ValidatableProperty) owner)._rules
                : ((ValidationLocaleRules) owner)._rules;
    }

    public RuleType getType() {
        return _type;
    }

    /** A copy the caller may change. */
    public Map<String, Object> getParameters() {
        return new HashMap<String, Object>(_parameters);
    }

    public String getMessage() {
        return _message;
    }

    public String getMessageKey() {
        return _messageKey;
    }

    public List<MessageArg> getMessageArgs() {
        return _messageArgs;
    }

    public boolean isInherited() {
        return _inherited;
    }
}
