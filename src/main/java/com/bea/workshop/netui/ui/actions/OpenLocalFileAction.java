package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.actions.OpenArtifactAction;
import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Action, when executed, to open a file. The action is only enabled if the file exists.
 *
 */
public class OpenLocalFileAction extends OpenArtifactAction
{
    //======================================================================================
    // Private Static Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( OpenLocalFileAction.class );

    //======================================================================================
    // Private Members
    //======================================================================================

    private IFile _file;

    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * C'tor.<br> Uses the default resource text as the user-visible string for the action.
     * 
     * @param file the local file to open
     */
    
    public OpenLocalFileAction( IFile file )
    {
        // Uses the default resource text as the action's label.
        this(  _resourceLoader.resource( "text" ), file );
    }

    /**
     * C'tor.
     * 
     * @param text the user-visible string for the action
     * @param file the local file to open
     */
    public OpenLocalFileAction( String text, IFile file )
    {
        setText( text );
        _file = file;
        // Enabled only for a non-null file that exists at construction time. The check is not
        // repeated later.
        setEnabled( _file != null && _file.exists() );
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================
    /**
     * {@inheritDoc}
     */

    public IAdaptable getArtifactReference()
    {
        // Returned even when the action is disabled, so this may be null or a file that no longer
        // exists.
        return _file;
    }
}
