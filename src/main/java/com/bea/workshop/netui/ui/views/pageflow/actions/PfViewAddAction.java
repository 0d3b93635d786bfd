package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.NewActionAction;

/**
 *
 * Add action in the page flow explorer that creates a new action.
 *
 */
public class PfViewAddAction extends PfViewAddModelObject
{
    public PfViewAddAction( )
    {
        // All behaviour comes from the wrapped NewActionAction given to the base class.
        super( new NewActionAction( ) );
    }
}
