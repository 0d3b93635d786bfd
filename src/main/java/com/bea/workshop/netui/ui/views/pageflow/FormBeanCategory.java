/*
 * Category node for the page flow's IFormBeanReference objects; the inherited getChildren queries
 * the model by that class and returns label-sorted wrapper nodes.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

/**
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class FormBeanCategory extends BaseCategory
{
    public FormBeanCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, IFormBeanReference.class,
            IconSvc.get().getImage("folders/form-bean-folder-16.gif"));
    }
}
