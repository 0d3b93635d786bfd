/*
 * Adds an exception handler through ExceptionHandlerDialog, built with the model and the inherited
 * upstream and downstream nodes. After OK the views are disabled and any forward set on the action
 * is removed. The dismissal listener, when set, hears whether the dialog ended with OK.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.dialogs.ExceptionHandlerDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.window.Window;

/**
 * This class is an action used to allow the user to create
 * a "catch" block for an action.
 */
public class NewExceptionHandlerAction
    extends NewNodeAction
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewExceptionHandlerAction.class);

    private IDialogDismissalListener _dismissalListener = null;

    public NewExceptionHandlerAction()
    {
        super(_resourceLoader.resource("text"),
              IconSvc.get().loadImageDescriptor("pfm16/exception-handler-16_wiz.gif"));
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (!isEnabled())
            this.setImageDescriptor(IconSvc.get().loadImageDescriptor("pfm16/exception-handler-ghost-16.gif"));
    }

    public void run()
    {
        IPageFlowModel model = this.getModel();
        assert model != null;

        IPageFlowModelObject upstreamNode = _upstreamNode;
        // Without an upstream node, the origin of the forward, asserted to be an IAction, becomes
        // the upstream node, so the dialog still knows which action the handler belongs to.
        if (upstreamNode == null  &&  _forward != null)
        {
            IForwardOrigin fo = _forward.getOrigin();
            assert fo instanceof IAction;
            _upstreamNode = (IAction)fo;
        }
        ExceptionHandlerDialog dlg = new ExceptionHandlerDialog(model, _upstreamNode, _downstreamNode);
        dlg.create();
        int ret = dlg.open();
        if (ret == Window.OK)
        {
            ViewStateUtility.disable();
            // An empty path is enough here, since the override below only removes the forward.
            this.updateForwardIfNecessary("");
        }
        if (_dismissalListener != null)
        {
            _dismissalListener.dialogDismissed(ret == Window.OK);
        }
    }

    public void setDismissalListener(IDialogDismissalListener listener)
    {
        _dismissalListener = listener;
    }

    @Override
    public void updateForwardIfNecessary(String path)
    {
        // The forward is removed rather than retargeted, whatever path is passed.
        if (_forward != null)
            _forward.requestRemove();
    }
}
