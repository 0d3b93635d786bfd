package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.ui.palette.dnd.DelegatingCommandDropAction;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.ui.CommandConstants;
import com.bea.workshop.netui.ui.actions.AbstractActionWithResult;

import java.util.HashMap;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This action will launch the PopFormWizard palette item when it is run.
 * The appropriate properties will be set ahead of time (i.e. jsp-file
 * to edit, and action so the annotation can be set), and then the
 * PopFormWizard will be invoked via the command.
 */
public class PopFormWizardAction
    extends AbstractActionWithResult
{
    /**
     * The action handed to the form wizard command as "action".
     */
    private IAction _newDownstreamAction;
    private IPageReference _page;
    /**
     * May be null when the action is not from a shared flow. It is passed to the command as is.
     */
    private ISharedFlowReference _sharedFlowReference;

    /**
     * See {@link #PopFormWizardAction(IAction, IPageReference, ISharedFlowReference)}
     */
    public PopFormWizardAction(IAction newAct, IPageReference page)
    {
        this(newAct, page, null);
    }

    /**
     * Constructor.  Must pass in the new downstream action and the jsp-file to work with.
     * @param newAct the action to which to create a form
     * @param page the page which will host the form
     * @param sharedFlowReference the originating shared flow reference (will be null if
     * this is not an action from a shared flow)
     */
    public PopFormWizardAction(IAction newAct, IPageReference page, ISharedFlowReference sharedFlowReference)
    {
        // These preconditions are checked only with assertions enabled. The page's artifact must
        // exist because its file is passed to the command as the JSP to edit.
        assert newAct != null && page != null;
        assert page.artifactExists();

        _newDownstreamAction = newAct;
        _page = page;
        _sharedFlowReference = sharedFlowReference;
    }

    @Override
    public void run()
    {
        ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getAdapter(ICommandService.class);
        // The command is looked up by id. If it is missing, execute throws inside the try and the
        // failure is only logged.
        Command theCommand = commandService.getCommand("com.bea.workshop.netui.ui.jsp.commands.CreateFormWizardCommand");
        assert (theCommand != null);

        try {
            // These keys are what the command handler reads. The shared flow reference entry may
            // hold null.
            HashMap<Object, Object> parameters = new HashMap<Object, Object>();
            parameters.put("action", _newDownstreamAction);
            parameters.put("key.shared.flow.reference", _sharedFlowReference);
            parameters.put("key.jsp.file", _page.getFile());

            // Selects the form palette item for the delegating drop command.
            parameters.put(DelegatingCommandDropAction.DelegatingCommandDropActionParameters.EXE_PARAM_PALETTEITEM_ID, CommandConstants.GLOBAL_ID_FORM);

            // Execute the command
            theCommand.execute(new ExecutionEvent(parameters, null, null));
            // The result is read back from the same map after execution. A missing entry counts as
            // false.
            Object result = parameters.get("AbstractActionWithResult.KEY_RESULT");
            if(result == null)
                setResult(false);
            else
            {
                assert result instanceof Boolean;
                setResult((Boolean)result);
            }
        }
        catch(Exception ee) {
            // Any failure is logged, and setResult is not called.
            LoggingService.logFatal(NetuiPlugin.getDefault(), ee);
        }
    }
}
