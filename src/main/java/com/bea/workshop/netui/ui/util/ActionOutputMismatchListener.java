/*
 * Records the forward most recently added to a page flow model. When the model update finishes, it
 * removes itself from that model and asks the user to resolve action outputs between the forward
 * and its destination page. Only the last forward added before the update ends is handled. A
 * destination that is not a page is logged as a warning instead.
 */
package com.bea.workshop.netui.ui.util;

import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowEventAdapter;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;

public class ActionOutputMismatchListener extends PageFlowEventAdapter
{
    private IForward _forward;
    
    public void forwardAdded(ModelEvent evt)
    {
        assert evt.getSource() instanceof IForward;
        _forward = (IForward)evt.getSource();
    }
    
    public void modelUpdateFinished(ModelEvent evt)
    {
        // Clearing the field at the end means a repeated update-finished event with no new forward
        // does nothing.
        if (_forward != null)
        {
            // when the site is finished being updated, then show the dialog
            ((IPageFlowModel)_forward.getModel()).removeListener(this);
            
            if (_forward.getDestination() instanceof IPageReference)
            {
                ActionOutputResolutionLauncher launcher = new ActionOutputResolutionLauncher(new NetUIJSPBaseBean(), _forward, (IPageReference)_forward.getDestination());
                launcher.requestUserResponse();
            }
            else
            {
                LoggingService.logWarning(NetuiUIPlugin.getDefault(), "Expected a page to be the forward destination. Actual:  " + _forward.getDestination());
            }
            
            _forward = null;
        }
    }

}
