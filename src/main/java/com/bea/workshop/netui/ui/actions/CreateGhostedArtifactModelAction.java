/*
 * Adds a missing command handler to its page's backing file. The action is enabled only while the
 * handler has no AST node, and run requests the handler by name after disabling view state.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class CreateGhostedArtifactModelAction
    extends Action
{
    public CreateGhostedArtifactModelAction( ICommandHandler ghost ) 
    {
        assert ghost != null;

        _ghostedArtifact = ghost;

        setText( _resourceLoader.resource( "text" ) );

        setEnabled( _ghostedArtifact.getASTNode() == null );
    }
    
    public void run()
    {
        // run assumes the handler's model is an IPageModel that has a backing file.
        IBackingFile bf = 
            ((IPageModel) _ghostedArtifact.getModel()).getBackingFile();
        assert bf != null;

        ViewStateUtility.disable();
        bf.requestAddCommandHandler( _ghostedArtifact.getName(), 
            null );
    }

    private static final ResourceLoader _resourceLoader = 
        new ResourceLoader( CreateGhostedArtifactModelAction.class );

    private ICommandHandler _ghostedArtifact;
}
