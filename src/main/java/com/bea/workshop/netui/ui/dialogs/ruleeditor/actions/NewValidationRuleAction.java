/*
 * Swing action, one per validation rule type, that adds a rule of its fixed type to a rule set
 * node. Its menu name is the type's description. setRuleSet arms it, and actionPerformed adds one
 * rule and then clears the set, so each use needs a new setRuleSet call.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor.actions;

import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleTree;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to add a validation rule to a ruleset in the rule editor
 * 
 */
public class NewValidationRuleAction
    extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Fixed at construction; it decides both the action's display name and the kind of rule every
     * firing adds.
     */
    public final ValidationRuleTypeUtil.RuleType _ruleType;
    private RuleTree.RuleSetNode _ruleSet;

    public NewValidationRuleAction(ValidationRuleTypeUtil.RuleType rt)
    {
        super();
        _ruleSet = null;
        _ruleType = rt;
        this.putValue(Action.NAME, ValidationRuleTypeUtil.getTypeDescription(_ruleType));
        this.putValue(Action.SMALL_ICON, SwingIconSvc.get().loadIcon("pfm16/validation-rule-16.gif"));
    }

    public void actionPerformed(ActionEvent e)
    {
        assert _ruleSet != null;
        _ruleSet.addRule(_ruleType);
        // Dropped after the add so the next firing needs a newly chosen rule set.
        _ruleSet = null;
    }
    public void setRuleSet(RuleTree.RuleSetNode rs) {
        _ruleSet = rs;
    }
}
