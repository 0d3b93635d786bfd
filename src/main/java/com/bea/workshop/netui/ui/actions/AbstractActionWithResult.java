/*
 * Subclasses call setResult during run; nothing resets it, so a reused instance reports the last
 * result that any run set.
 */
package com.bea.workshop.netui.ui.actions;

import org.eclipse.jface.action.Action;

/**
 * An action that records whether its run succeeded, for the caller to read after run().
 * The result is false until a run sets it.
 */
public abstract class AbstractActionWithResult extends Action
{
    private boolean _result = false;

    public boolean getResult()
    {
        return _result;
    }

    protected void setResult(boolean result)
    {
        _result = result;
    }
}
