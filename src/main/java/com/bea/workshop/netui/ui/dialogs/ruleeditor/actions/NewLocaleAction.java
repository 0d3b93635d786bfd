/*
 * Swing action that asks a rule-tree property node to add a locale. The caller arms it with
 * setPropertiesNode; actionPerformed then calls addLocale on that node once and drops the
 * reference, so every firing needs a new setPropertiesNode call first.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleTree;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to add a locale to a RuleSet in the Rule editor
 * 
 */
public class NewLocaleAction
    extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private static ResourceLoader _resourceLoader = new ResourceLoader(NewLocaleAction.class);
    private RuleTree.PropertyNode _propNode;

    public NewLocaleAction()
    {
        super();
        this.putValue(Action.NAME, _resourceLoader.resource("name"));
        this.putValue(Action.SMALL_ICON,SwingIconSvc.get().loadIcon("pfm16/validation-locale-new-16.gif"));
    }

    public void actionPerformed(ActionEvent e)
    {
        assert _propNode != null;
        _propNode.addLocale();
        // Cleared so the node is not held or reused after the single add it was armed for.
        _propNode = null;
    }

    public void setPropertiesNode(RuleTree.PropertyNode pNode) {
        _propNode=pNode;
    }
}
