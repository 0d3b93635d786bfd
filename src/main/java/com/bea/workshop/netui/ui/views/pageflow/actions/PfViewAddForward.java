/*
 * Adds a class-level forward to the selected page flow's controller, with an empty path and a name
 * generated by LabelGenerator for that controller. When the model has no controller, the
 * unavailable-model dialog is shown instead.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.AbstractModelAction;
import com.bea.workshop.netui.ui.dialogs.ModelUnavailableDialog;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

public class PfViewAddForward extends PfViewAddModelObject
{
    public PfViewAddForward()
    {
        super( new AddForwardAction() );
    }
    
    public static class AddForwardAction extends AbstractModelAction
    {
        public AddForwardAction()
        {
            super( null, null );
        }
        
        public void run()
        {
            IPageFlowModel model = getModel();
            assert model != null;
            
            IController controller = model.getController();
            
            if ( controller == null )
            {
                ModelUnavailableDialog.show();
            }
            else
            {
                // View state updates are disabled before the controller request, as the catch
                // dialog does before adding a catch.
                ViewStateUtility.disable();
                controller.requestAddPathForward( "", LabelGenerator.generateClassLevelForwardName( controller ) );
            }
        }
    }
}
