package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.ui.actions.NewNodeAction;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

/**
 *  Action which adds a new return-to forward to an action.
 */
public class NewReturnToAction extends NewNodeAction
{
    //
    // DATA MEMBERS
    //

    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewReturnToAction.class);
    /**
     * Unlike NewExitAction, setAction accepts null here. Only the assertion in run checks it.
     */
    private IAction _curAction = null;

    //
    // CONSTRUCTOR
    //

    public NewReturnToAction()
    {
        super(_resourceLoader.resource("text"),
              IconSvc.get().loadImageDescriptor("pfm16/return-to-page-16_wiz.gif"));
    }

    //
    // PUBLIC METHODS
    //

    /**
     * Action to which the return-to forward is to be added.
     */
    public void setAction(IAction action)
    {
        this._curAction = action;
    }

    /**
     * Automatically update the icon when the enabled state changes.
     */
    @Override
    public void setEnabled(boolean b)
    {
        // The ghost icon is set only on disable. Re-enabling does not restore the normal icon.
        super.setEnabled(b);

        // If disabled, use a different image to indicate this
        if(isEnabled() == false)
            setImageDescriptor(IconSvc.get().
                               loadImageDescriptor("pfm16/return-to-page-ghost-16.gif"));
    }

    /**
     * Callback for when the return-to forward is created.  When this method
     * is run, the {@link #setAction} method should have been called.
     */
    @Override
    public void run()
    {
        assert _curAction!=null;

        // Add a new forward unless a forward has been selected.
        if(_forward == null)
        {
            // If the action is simple, determine the label for the new forward
            String name= null;
            if(_curAction.isSimple())
            {
                // No destination label is passed to the dialog. A null result returns without
                // adding anything.
                name = NewConditionalForwardDialog.getNewForwardCondition(_curAction, null);
                if(name == null)
                    return;
            }

            // Actually add the action return-to
            if(name == null)
                name = LabelGenerator.generateLinkLabel(_curAction, INavigateTo.class);
            ViewStateUtility.disable();
            this._curAction.requestAddReturnTo(name);
        }
        else
        {
            // However, if a forward has been selected, simply update
            // that forward.
            updateForwardIfNecessary("currentPage");
        }

        // Clear state
        this._curAction = null;
    }

    /**
     * Updates the return-to target associated with the
     * internal forward.
     */
    @Override
    public void updateForwardIfNecessary(String path)
    {
        if(_forward != null)
        {
            ViewStateUtility.disable();
            // run passes the literal "currentPage" as the return-to target for a selected forward.
            _forward.requestSetReturnTo(path);
        }
    }
}
