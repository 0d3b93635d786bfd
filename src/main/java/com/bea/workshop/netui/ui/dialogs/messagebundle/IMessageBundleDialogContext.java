/*
 * Supplies a message bundle dialog with its title, root bundle directory and page flow model.
 */
package com.bea.workshop.netui.ui.dialogs.messagebundle;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

public interface IMessageBundleDialogContext
{
    public String getMessageBundleDialogTitle();
    public String getRootMessageBundleDir();
    public IPageFlowModel getPageFlowModel();
}
