package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.NewNodeAction;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

/**
 *  Action which adds a new exit to an action.
 */
public class NewExitAction extends NewNodeAction
{
    //
    // DATA MEMBERS
    //

    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewExitAction.class);
    /**
     * Set by setAction and cleared at the end of a completed run. An early return from run leaves
     * it set.
     */
    private IAction _curAction = null;

    //
    // CONSTRUCTOR
    //

    /**
     * Create the action for adding a new exit.
     */
    public NewExitAction()
    {
        super(_resourceLoader.resource("text"),
              IconSvc.get().loadImageDescriptor("pfm16/exit-16-ide_wiz.gif"));
    }

    //
    // PUBLIC METHODS
    //

    /**
     * Action to which the exit is to be added.
     */
    public void setAction(IAction action)
    {
        // Cannot allow null actions
        if(action == null)
            throw new IllegalArgumentException("Action cannot be null");

        // Set the action and determine whether or not the interface
        // can be enabled or disabled based on the state of the
        // action.
        this._curAction = action;
        // The action is enabled only when the action's page flow controller is nested.
        setEnabled(((IPageFlowModel)_curAction.getModel()).getController().isNested());
    }

    /**
     * Automatically update the icon when the enabled state changes.
     */
    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);

        // If disabled, use a different image to indicate this
        if(isEnabled() == false)
            setImageDescriptor(IconSvc.get().
                               loadImageDescriptor("pfm16/exit-ghost-16-ide.gif"));
    }

    /**
     * Callback for when the exit is created.  When this method
     * is run, the {@link #setAction} method should have been called.
     */
    @Override
    public void run()
    {
        assert _curAction!=null;

        // Determine the new name, and on the basis of that, whether or
        // not to add a forward.
        String name = LabelGenerator.generateExitName((IPageFlowModel)_curAction.getModel());
        // When the inherited _forward is set, that forward is retargeted to the new exit name
        // instead of adding an exit.
        if(_forward == null)
        {
            // If the action is simple, determine the label for the new forward
            String llabel = null;
            if(_curAction.isSimple())
            {
                // The generated exit name is shown as the destination. A null condition returns
                // without adding an exit.
                llabel = NewConditionalForwardDialog.getNewForwardCondition(_curAction,name);
                if(llabel==null)
                    return;
            }

            // Actually add the exit
            ViewStateUtility.disable();
            // A non-simple action gets a generated link label instead of a user-entered condition.
            String nlabel = llabel!=null? llabel:
                LabelGenerator.generateLinkLabel(_curAction);
            this._curAction.requestAddExit(name, nlabel);
        }
        else
        {
            // However, if a forward has been selected, simply update
            // that forward.
            updateForwardIfNecessary(name);
        }

        // Clear state
        this._curAction = null;
    }

    /**
     * Updates the name of the exit associated with the internal
     * forward.
     */
    @Override
    public void updateForwardIfNecessary(String path)
    {
        if(_forward != null)
        {
            ViewStateUtility.disable();
            // The path is the exit name, which becomes the forward's return action.
            _forward.requestSetReturnAction(path);
        }
    }
}
