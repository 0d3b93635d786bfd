/*
 * Adds a page from the explorer by running a NewPageAction. The inherited selection handling picks
 * the page flow model. This subclass narrows when the action is enabled and registers a listener
 * before the delegate runs.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class PfViewAddPage extends PfViewAddModelObject
{
    public PfViewAddPage()
    {
        super(new NewPageAction());
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        super.selectionChanged(action, selection);

        // The base call has already enabled the action for any non-null model. Here that is
        // recomputed: a model with no controller, or whose controller is a shared flow, disables
        // it. A null model keeps the base result, which is disabled.
        IPageFlowModel model = _delegateAction.getModel();

        if (model != null)
        {
            action.setEnabled(model.getController() != null && !model
                    .getController().isSharedFlow());
        }
    }

    @Override
    public void run(IAction action)
    {

        // The listener is attached to the explorer's model before the delegate runs, so it is in
        // place when the page is created.
        PageFlowExplorer.get().getModel()
                .addListener(new NewPageModelListener());

        super.run(action);
    }
}
