/*
 * Launches the insert-control wizard for the page flow's Java type and reports whether it was
 * confirmed. The model's artifact is cast to a JDT IType to reach its compilation unit, which the
 * wizard receives together with the project. An optional dismissal listener hears true on OK and
 * false on any other result, and views are disabled after a confirmed insertion.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.controls.ui.util.InsertControlUtil;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jdt.core.IType;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class is an {@link org.eclipse.jface.action.Action} that is
 * used to launch the Insert Control Wizard.
 */
public class InsertControlAction extends AbstractModelAction
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(InsertControlAction.class);

    private IDialogDismissalListener _dismissalListener = null;

    public InsertControlAction(IPageFlowModel model)
    {
        super(_resourceLoader.resource("text"), IconSvc.get().loadImageDescriptor("pfm16/control-16.gif"));

        this.setModel(model);
    }

    public void run()
    {
        IPageFlowModel model = this.getModel();
        assert model != null;

        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        // With no active shell the action returns at once, without calling the listener.
        if (shell == null)
            return;

        int dialogResult = InsertControlUtil.insertControl(model.getProject(),
                ((IType)model.getArtifact()).getCompilationUnit());

        if ( dialogResult == Window.OK)
        {
            if(_dismissalListener != null)
                _dismissalListener.dialogDismissed(true);
            // Called after the listener and only on OK; a cancelled wizard leaves view state
            // alone.
            ViewStateUtility.disable();
        }
        else
        {
            if(_dismissalListener != null)
                _dismissalListener.dialogDismissed(false);
        }
    }

    public void setDismissalListener(IDialogDismissalListener listener)
    {
        _dismissalListener = listener;
    }
}
