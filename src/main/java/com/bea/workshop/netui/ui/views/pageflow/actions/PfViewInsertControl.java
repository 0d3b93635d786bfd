/*
 * Hooks an InsertControlAction, built with a null argument, into the shared explorer selection
 * handling.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.InsertControlAction;

public class PfViewInsertControl extends PfViewAddModelObject
{
    public PfViewInsertControl()
    {
        super(new InsertControlAction(null));
    }
}
