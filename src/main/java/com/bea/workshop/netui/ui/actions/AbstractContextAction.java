/*
 * Gives window action delegates empty lifecycle methods, so a subclass supplies only run(IAction).
 */
package com.bea.workshop.netui.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base of the key-binding actions of the page flow views. Each is an action set action whose
 * command is bound to a key in one view's context; run(IAction) acts on that view through its
 * static get(). Selection changes are ignored.
 */
public abstract class AbstractContextAction implements IWorkbenchWindowActionDelegate
{
    /**
     * The window is not kept, because subclasses find their view through a static lookup.
     */
    public void init(IWorkbenchWindow window)
    {
    }

    /**
     * Enablement never follows the selection, because nothing here updates the action.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void dispose()
    {
    }
}
