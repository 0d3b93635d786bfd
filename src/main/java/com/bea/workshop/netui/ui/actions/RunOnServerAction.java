/*
 * Binds ExecuteOnServerAction to a page flow model, using this class's "text" resource as the
 * label, the run-on-server icon and its ghost variant, and the string "run" as the final argument.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

public class RunOnServerAction
    extends ExecuteOnServerAction {
    
    private static final ResourceLoader _resourceLoader =
        new ResourceLoader(RunOnServerAction.class);

    public RunOnServerAction(IPageFlowModel model) {

        super(model,
              _resourceLoader.resource("text"),
              IconSvc.get().loadImageDescriptor("run-on-server.gif"),
              IconSvc.get().loadImageDescriptor("run-on-server-ghost.gif"),
              "run"
        );
    }

}
