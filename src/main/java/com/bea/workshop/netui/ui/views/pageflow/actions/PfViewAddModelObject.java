package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.actions.AbstractModelAction;
import com.bea.workshop.netui.ui.views.pageflow.BaseCategory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * <p>
 * This is the base class for "Add Model Object" actions in the PageFlow
 * Explorer view. A concrete implementation simply needs to define the proper
 * action delegate, which will reflect the operation being defined.
 * </p>
 */
public abstract class PfViewAddModelObject implements IObjectActionDelegate
{
    protected final AbstractModelAction _delegateAction;
    protected IWorkbenchPart            _part;

    /**
     * The delegate is fixed for the life of this object, and every selection change reuses it.
     */
    protected PfViewAddModelObject(AbstractModelAction delegate)
    {
        _delegateAction = delegate;
    }

    /**
     * The default action performed when running a PageFlow Explorer action.
     * This simply delegates to the abstract model action.
     * 
     * @param action
     */
    public void run(IAction action)
    {
        _delegateAction.run();
    }

    /**
     * Updates the underlying object action delegate to reflect the current
     * selection in the PageFlow Explorer.
     * 
     * @param action
     * @param selection
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // if we have a structured selection, grab the first element, based on
        // the type that was selected,
        // update the appropriate model managed by this action delegate
        if (selection instanceof IStructuredSelection && !selection.isEmpty())
        {
            Object o = ((IStructuredSelection)selection).getFirstElement();
            // A model is checked first, then a category, then any adaptable that yields a file. A
            // selection matching none of these, or an empty selection, leaves the previous model
            // set, and the enablement below then reflects that earlier model.
            if (o instanceof IPageFlowModel)
            {
                _delegateAction.setModel((IPageFlowModel)o);
            }
            else if (o instanceof BaseCategory)
            {
                _delegateAction.setModel(((BaseCategory)o).getModel());
            }
            else if (o instanceof IAdaptable) 
            {                
                IAdaptable adaptable = (IAdaptable)o;
                
                // With no file adapter nothing is looked up and the current model stays unchanged.
                IFile file = (IFile) adaptable.getAdapter(IFile.class);

                if(file != null) {
                    // The lookup result is handed to the delegate as it is, replacing whatever
                    // model was set before.
                    IPageFlowModel model = PageFlowManager.getPageFlowModel(file);
                    _delegateAction.setModel(model);
                }
            }
        }

        // update the action according to the current selection and results
        // obtained from the current model
        action.setEnabled(_delegateAction.getModel() != null);
    }

    /**
     * Called automatically by the framework. Required by interface
     * IActionDelegate.
     * 
     * @param action
     * @param targetPart
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Kept for subclasses; nothing here reads it.
        _part = targetPart;
    }
}
