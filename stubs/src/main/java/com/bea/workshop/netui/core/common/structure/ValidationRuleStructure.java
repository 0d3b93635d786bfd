/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.structure;

import java.util.List;
import java.util.Map;

import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;

/** The content of a validation rule to write. */
public class ValidationRuleStructure {

    private final Map<String, Object> _parameters;
    private final RuleType _type;
    private final String _message;
    private final String _messageKey;
    private final String _bundleName;
    private final List<MessageArg> _messageArgs;
    private final Map<String, String> _variables;

    /**
     * @param bundleName the bundle of the message key, null for the default bundle
     * @param variables the variables of a custom rule, or null
     */
    public ValidationRuleStructure(Map<String, Object> parameters, RuleType type, String message, String messageKey,
            String bundleName, List<MessageArg> messageArgs, Map<String, String> variables) {
        _parameters = parameters;
        _type = type;
        _message = message;
        _messageKey = messageKey;
        _bundleName = bundleName;
        _messageArgs = messageArgs;
        _variables = variables;
    }

    public Map<String, Object> getParameters() {
        return _parameters;
    }

    public RuleType getType() {
        return _type;
    }

    public String getMessage() {
        return _message;
    }

    public String getMessageKey() {
        return _messageKey;
    }

    public String getBundleName() {
        return _bundleName;
    }

    public List<MessageArg> getMessageArgs() {
        return _messageArgs;
    }

    public Map<String, String> getVariables() {
        return _variables;
    }
}
