package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base for actions that create a node between an upstream and a downstream node. Callers set those
 * nodes, and optionally a forward, before the action runs.
 */
public abstract class NewNodeAction
    extends AbstractModelAction
{
    //======================================================================================
    // Protected Members
    //======================================================================================

    protected IPageFlowModelObject _upstreamNode;
    /**
     * Either node may be left unset (null). Subclasses test its type before using it.
     */
    protected IPageFlowModelObject _downstreamNode;
    /** the forward which will be updated when the node is created by this action */
    protected IForward _forward;

    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * @param text description of the action
     * @param imageDescriptor graphic which represents the action
     */
    public NewNodeAction( String text, ImageDescriptor imageDescriptor )
    {
        super( text, imageDescriptor );
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================
   
    /**
     * @param pfm the node upstream of the new node
     */
    
    public void setUpstreamNode( IPageFlowModelObject pfm )
    {
        _upstreamNode = pfm;
    }
    
    /**
     * @param pfm the node downstream of the new node
     */
    
    public void setDownstreamNode( IPageFlowModelObject pfm )
    {
        _downstreamNode = pfm;
    }

    /**
     * @return true if the upstream node is an Action and the action is "simple"
     */
    protected boolean isUpstreamNodeASimpleAction()
    {
        // instanceof also yields false when no upstream node is set.
        return ( ( _upstreamNode instanceof IAction ) && ( ( IAction ) _upstreamNode ).isSimple() );
    }

    /**
     * Set the forward which should be updated when the node is created.
     * 
     * @param fwd forward which points to the node
     */
    
    public void setForward( IForward fwd )
    {
        _forward = fwd;
    }

    /**
     * Update the forward with the new path to the outputed file if necessary.
     * 
     * @param path The path (for the forward)
     */
    public void updateForwardIfNecessary( String path )
    {       
        // With no forward set, this does nothing.
        if ( _forward != null )
        {
            ViewStateUtility.disable();
            _forward.requestSetPath( path );
        }
    }
}
