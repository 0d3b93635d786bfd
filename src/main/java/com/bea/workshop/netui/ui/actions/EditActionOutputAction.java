/*
 * Opens an ActionOutputEditor Swing dialog for a forward, optionally tied to a target page, by
 * filling the SwingDialogLauncher hooks for dialog creation and task bar title.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.dialogs.ActionOutputEditor;

import java.awt.Frame;

import javax.swing.JDialog;

public class EditActionOutputAction
    extends SwingDialogLauncher
{
    public EditActionOutputAction( IForward fwd )
    {
        // Delegates with a null page, so the editor is built without one.
        this( fwd, null );
    }

    public EditActionOutputAction( IForward fwd, IPageReference page )
    {
        _forward = fwd;
        _page = page;
        setText( _resourceLoader.resource( "text" ) );
    }
    
    protected JDialog newSwingDialog( Frame f )
    {
        return new ActionOutputEditor( f, _forward, _page );
    }
    
    protected String getWindowTaskBarTitle() 
    {
        return ACTION_OUTPUT_EDITOR_TASK_BAR_TITLE;
    }

    private static final ResourceLoader _resourceLoader =
        new ResourceLoader( EditActionOutputAction.class );

    /**
     * Static fields initialize in textual order, so _resourceLoader must stay declared above this
     * constant or it would still be null here.
     */
    public static final String ACTION_OUTPUT_EDITOR_TASK_BAR_TITLE =
        _resourceLoader.resource( "task-bar-title" );

    private final IForward      _forward;
    private final IPageReference _page;
}
