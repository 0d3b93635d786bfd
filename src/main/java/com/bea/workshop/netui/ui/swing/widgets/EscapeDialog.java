/*
 * Binds Escape on the root pane at the moment Swing creates it, so every constructor gets the
 * binding without extra code. The bound action comes from getEscapeListener, which a subclass may
 * override to do more than dispose. setDefaultButton makes Enter press the given button while the
 * dialog has focus.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A Swing dialog that the Escape key closes (disposes), as its Cancel button would.
 */
public class EscapeDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /** The look and feel's panel background, or null when it has none. */
    protected Color _defaultBgColor = UIManager.getColor("Panel.background");

    public EscapeDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public EscapeDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public EscapeDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
    }

    public EscapeDialog(Dialog owner, boolean modal)
    {
        super(owner, modal);
    }

    /**
     * The root pane binds Escape, for any focused descendant, to getEscapeListener.
     */
    @Override
    protected JRootPane createRootPane()
    {
        // The JDialog constructor calls createRootPane before this subclass's field initializers
        // run, so neither this method nor getEscapeListener may rely on instance fields such as
        // _defaultBgColor, which is still null at that point.
        JRootPane rootPane = new JRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes the key work whichever child holds focus. The input map
        // maps the keystroke to a name, and the action map maps that name to the action.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", getEscapeListener());
        return rootPane;
    }

    /**
     * The action run on Escape: it disposes the dialog.
     */
    protected Action getEscapeListener()
    {
        return new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                // Disposing hides the dialog and releases its window, so a modal setVisible(true)
                // call returns, the same as after a button closes it.
                dispose();
            }
        };
    }

    public void setDefaultButton(JButton button)
    {
        getRootPane().setDefaultButton(button);
    }
}
