/*
 * Creates a new page flow action through the action wizard, optionally seeded from a control
 * method. When built with control method details, the wizard opens with the control type, field,
 * method name and parameters filled in and the control-method-call template chosen; otherwise it
 * opens with no preset parameters. The upstream, downstream and forward fields inherited from
 * NewNodeAction are passed on, and a created action's name is written into the forward when one is
 * set.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.wizards.action.ActionWizard;
import com.bea.workshop.netui.ui.wizards.action.ActionWizardParams;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is an action used to allow the user to create
 * a new action.
 */
public class NewActionAction
    extends NewNodeAction
{
    /**
     * Null when built by the no-argument constructor, which leaves the wizard without preset
     * parameters.
     */
    private ModelObjectTransfer.ControlMethodInfo _controlMethodInfo = null;
    private IDialogDismissalListener _dismissalListener = null;

    public NewActionAction()
    {
        this(null);
    }

    public NewActionAction(ModelObjectTransfer.ControlMethodInfo methodInfo)
    {
        super(ActionWizard.getAWResourceString("newActionMenuItemName"),
              IconSvc.get().loadImageDescriptor("pfm16/action-16-ide_wiz.gif"));
        _controlMethodInfo = methodInfo;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // A disabled action swaps in the ghost icon; enabling it again leaves the image unchanged.
        if (!isEnabled())
            this.setImageDescriptor(IconSvc.get().loadImageDescriptor("pfm16/action-ghost-16.gif"));
    }

    public void run()
    {
        IPageFlowModel model = this.getModel();
        assert model != null;

        Shell shell = Display.getDefault().getActiveShell();
        if (shell == null)
        {
            Shell[] shells = Display.getDefault().getShells();
            assert shells != null  &&  shells.length > 0 : "Expected the default display to have at least one shell";
            // Falls back to the display's first shell when no shell is active, so the wizard still
            // gets a parent.
            shell = shells[0];
        }

        // Set up the parameters of the action wizard
        ActionWizardParams params = null;

        // Get parameters passed to us if we were started from a control method node
        if (_controlMethodInfo != null)
        {
            // Create a new ActionWizardParams with the information gathered from the ControlMethodInfo
            // and with the control method call template selected.
            params = new ActionWizardParams(
                _controlMethodInfo.getFqControlType(),
                _controlMethodInfo.getFieldName(),
                _controlMethodInfo.getControlMethodName(),
                _controlMethodInfo.getMethodParams(),
                ActionWizard.CONTROL_METHOD_CALL_TEMPLATE
                );
        }

        // Launch the wizard
        ActionBean bean = ActionWizard.doWizard(shell, this.getModel(), _upstreamNode, _downstreamNode, params);

        // A null bean means the wizard produced no action; only a created action disables views
        // and updates the forward.
        if (bean != null)
        {
            ViewStateUtility.disable();
            this.updateForwardIfNecessary(bean.getName());
        }
        if (_dismissalListener != null)
        {
            // The listener is told in both cases, with true only when a bean came back.
            _dismissalListener.dialogDismissed(bean != null);
        }
    }

    public void setDismissalListener(IDialogDismissalListener listener)
    {
        _dismissalListener = listener;
    }

    @Override
    public void updateForwardIfNecessary(String path)
    {
        // With a forward set, its action is repointed to the new action's name, e.g. a bean named
        // "submit" makes the forward request "submit" as its action.
        if (_forward != null)
        {
            _forward.requestSetAction(path);
        }
    }
}
