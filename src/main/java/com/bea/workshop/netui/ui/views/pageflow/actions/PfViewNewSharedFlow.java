/*
 * Creates a shared flow from the explorer by passing the page flow model found in the selection to
 * a NewSharedFlowAction and running it. Unlike the add-model-object base, it never changes the
 * action's enabled state and does not resolve adaptable file selections.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.NewSharedFlowAction;
import com.bea.workshop.netui.ui.views.pageflow.BaseCategory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PfViewNewSharedFlow implements IObjectActionDelegate
{
    /**
     * Created once per delegate, so the last model set survives later selections and is the one
     * run uses.
     */
    private NewSharedFlowAction _delegate = new NewSharedFlowAction();
    
    public PfViewNewSharedFlow()
    {
    }
    public void run(IAction action)
    {
        _delegate.run();
    }
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            // An empty or unrecognized selection keeps the previously set model rather than
            // clearing it.
            if (!selection.isEmpty())
            {
                Object o = ((IStructuredSelection)selection)
                    .getFirstElement();
                
                if (o instanceof IPageFlowModel)
                {
                    _delegate.setModel((IPageFlowModel)o);
                }
                else if (o instanceof BaseCategory)
                {
                    // A category node is replaced by the page flow model it belongs to.
                    _delegate.setModel(((BaseCategory)o).getModel());
                }
            }
        }
    }
     /*
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }
}
