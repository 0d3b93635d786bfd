/*
 * Debug variant of ExecuteOnServerAction. It passes its own label, normal and ghost icons, and the
 * mode string "debug" to the base constructor.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

public class DebugOnServerAction
    extends ExecuteOnServerAction
{
    public DebugOnServerAction( IPageFlowModel model )
    {
        super( model, _resourceLoader.resource( "text" ),
            IconSvc.get().loadImageDescriptor( "debug-on-server.png" ),
            IconSvc.get().loadImageDescriptor( "debug-on-server-ghost.png" ),
            "debug" );
    }

    private static final ResourceLoader _resourceLoader =
        new ResourceLoader( DebugOnServerAction.class );
}
