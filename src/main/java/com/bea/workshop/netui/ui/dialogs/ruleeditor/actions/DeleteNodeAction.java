/*
 * Swing action that asks the user to confirm, then removes a single rule-tree node. A caller must
 * call setNode before the action fires. actionPerformed picks the noun for the prompt from the
 * node's type, shows a yes/no dialog, removes the node only on yes, and clears the stored node
 * either way, so each setNode arms one deletion.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleTree;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action for the rule editor to delete a selected node
 * 
 */
public class DeleteNodeAction
    extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private static ResourceLoader _resourceLoader = new ResourceLoader(DeleteNodeAction.class);
    /**
     * Node armed by setNode. It is null between uses because actionPerformed resets it after every
     * prompt.
     */
    private RuleTree.RuleTreeNode _deletedNode;

    public DeleteNodeAction()
    {
        super();
        this.putValue(Action.NAME,_resourceLoader.resource("name"));
        this.putValue(Action.SMALL_ICON, SwingIconSvc.get().loadIcon("pfm16/delete.gif"));
    }
    public void actionPerformed(ActionEvent e)
    {
        assert _deletedNode != null;
        String trinket;
        // A RuleSetNode is described with the locale noun and any other node with the rule noun;
        // the chosen word is substituted into the del-msg text.
        if (_deletedNode instanceof RuleTree.RuleSetNode) {
            trinket = _resourceLoader.resource("locale-lower");
        } else {
            trinket = _resourceLoader.resource("rule-lower");
        }
        int ret = JOptionPane.showConfirmDialog(null,_resourceLoader.resource("del-msg",trinket),
                                                _resourceLoader.resource("del-title"),
                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            _deletedNode.remove();
        }
        // Cleared even when the user answers No or closes the dialog, so firing again without a
        // fresh setNode reaches the assertion with null.
        _deletedNode = null;
    }
    public void setNode(RuleTree.RuleTreeNode node) {
        _deletedNode = node;
    }
}
