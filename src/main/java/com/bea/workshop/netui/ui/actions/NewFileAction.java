package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.util.LabelGenerator;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base action to create a new file (component) and add a forward to it
 * to the pfm.
 *
 */
public abstract class NewFileAction
    extends NewNodeAction
{
    //======================================================================================
    // Constructors
    //======================================================================================

    /**
     * C'tor, provide UI-oriented information.
     * @param text the user visible string of the action
     * @param imageDescriptor the user visible icon for the action
     */
    NewFileAction( String text, ImageDescriptor imageDescriptor )
    {
        super( text, imageDescriptor );
    }

    //======================================================================================
    // Protected Methods
    //======================================================================================

    /**
     * Adds a forward if the source of the forward is valid (e.g. an Action).
     * @param path The path (for the forward)
     */
    protected void addNewForwardIfNecessary( String path )
    {
        // Only a forward origin can hold a new forward. For any other upstream node, including a
        // null one, nothing is added.
        if ( _upstreamNode instanceof IForwardOrigin )
        {
            String label = null;

            // A simple action needs a condition for the new forward; the user may cancel.
            if ( isUpstreamNodeASimpleAction() )
            {
                String condition = NewConditionalForwardDialog.getNewForwardCondition(
                        ( IAction ) _upstreamNode, path );
                // A null condition means the user cancelled the dialog, so no forward is added at
                // all.
                if ( condition == null )
                    return;

                // The condition becomes the forward's label. Without a condition, a label is
                // generated from the upstream node.
                label = condition;
            }

            ( ( IForwardOrigin ) _upstreamNode ).requestAddPathForward( path,
                    ( label != null ) ? label : LabelGenerator.generateLinkLabel( _upstreamNode ) );
        }
    }
}
