/*
 * Page flow view action that delegates to NewExceptionHandlerAction to add an exception handler.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.NewExceptionHandlerAction;

public class PfViewAddExceptionHandler extends PfViewAddModelObject
{
    public PfViewAddExceptionHandler()
    {
        super( new NewExceptionHandlerAction() );
    }
}
