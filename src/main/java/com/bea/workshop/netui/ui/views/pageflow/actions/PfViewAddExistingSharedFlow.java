/*
 * Page flow view action that delegates to AddSharedFlowReferenceAction to reference an existing
 * shared flow.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.AddSharedFlowReferenceAction;

public class PfViewAddExistingSharedFlow extends PfViewAddModelObject
{    
    public PfViewAddExistingSharedFlow()
    {
        super( new AddSharedFlowReferenceAction() );
    }

}
