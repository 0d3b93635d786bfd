/*
 * Page flow view action that delegates to AddMessageBundleAction to add a message bundle.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.AddMessageBundleAction;

public class PfViewAddMessageBundle
        extends PfViewAddModelObject
{
    public PfViewAddMessageBundle()
    {
        super( new AddMessageBundleAction() );
    }
}
