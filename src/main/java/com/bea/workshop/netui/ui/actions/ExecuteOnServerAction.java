/*
 * Launches a page flow file on a server through the WTP launch shortcut, in the launch mode given
 * at construction. The action is enabled only when a model is present and its file passes
 * PageFlowDescriber.isRunnable, and a disabled action shows the ghost icon instead of its normal
 * one.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.wst.server.ui.internal.ServerLaunchShortcut;

/**
 * This class is an abstract base for
 * {@link org.eclipse.jface.action.Action} classes that execute a
 * page flow in server mode.
 */
public abstract class ExecuteOnServerAction extends AbstractModelAction
{
    private ImageDescriptor _ghostIcon;
    private String _mode;

    protected ExecuteOnServerAction(IPageFlowModel model, String text, ImageDescriptor icon,
                                    ImageDescriptor ghostIcon, String mode)
    {
        super(text, icon);

        // Assigned before the setEnabled call below, because the overridden setEnabled reads
        // _ghostIcon when it turns the action off.
        _ghostIcon = ghostIcon;
        _mode = mode;
        this.setModel(model);
        if (model == null)
            this.setEnabled(false);
        else
        {
            IFile ifile = model.getFile();
            this.setEnabled(PageFlowDescriber.isRunnable(ifile));
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Only the disabled case swaps the image; enabling the action again leaves whatever icon
        // is currently set.
        if (!isEnabled())
            this.setImageDescriptor(_ghostIcon);
    }

    public void run()
    {
        IPageFlowModel model = this.getModel();
        assert model != null;

        ServerLaunchShortcut sls = new ServerLaunchShortcut();
        sls.launch(new StructuredSelection(new Object[]{model.getFile()}), _mode);
    }
}
