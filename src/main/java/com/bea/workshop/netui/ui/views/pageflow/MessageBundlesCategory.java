/*
 * Category node for the message bundles on the page flow's controller. getChildren reads them from
 * the controller instead of searching the model by class, then sorts and wraps them through
 * convertModelObjectsToWrapperNodes.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;

/**
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class MessageBundlesCategory extends BaseCategory
{
    public MessageBundlesCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, IMessageBundle.class,
            IconSvc.get().getImage("folders/message-bundle-folder-16.gif"));
    }

    public Object[] getChildren()
    {
        assert _model != null;
        IController controller = _model.getController();
        // Without a controller there are no bundles to show, so the category is empty instead of
        // failing.
        if (controller == null)
            return new Object[0];
        List<IMessageBundle> msgBundles = controller.getMessageBundles();
        return convertModelObjectsToWrapperNodes(msgBundles);
    }
}
