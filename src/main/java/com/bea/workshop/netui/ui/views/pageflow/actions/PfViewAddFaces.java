/*
 * Adds a new Faces page through a NewPageAction created with true. The action is enabled only for
 * a page flow controller that is not a shared flow, in a project with JSF enabled. Before
 * delegating, run registers a NewPageModelListener on the explorer's model.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.web.jsf.core.facet.JSFProjectFacet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class PfViewAddFaces extends PfViewAddModelObject
{
    public PfViewAddFaces()
    {
        super( new NewPageAction( true ) );
    }
    
    public void selectionChanged( IAction action, ISelection selection )
    {
        // After the superclass handles the selection, the delegate's model decides enablement;
        // with no model, the enablement set so far is kept.
        super.selectionChanged( action, selection );
        IPageFlowModel model = _delegateAction.getModel();

        if ( model != null )
        {
            boolean shouldEnable = (model.getController() != null && !model.getController().isSharedFlow());            
            action.setEnabled(shouldEnable && JSFProjectFacet.isProjectJsfEnabled(model.getProject()));
        }
    }

    public void run( IAction action)
    {
        // The listener is added before the delegate runs, so it is already in place when the new
        // page reaches the model.
        PageFlowExplorer.get().getModel().addListener( new NewPageModelListener() );
        super.run( action );
    }
}
