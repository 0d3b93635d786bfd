/*
 * Turns model objects into overview edit parts for GEF: the page flow model becomes a
 * PageFlowModelPart, links become OverviewLinkPart, and other page-flow model objects become
 * OverviewNodePart. Every part shares the Overview given at construction. A call for the root
 * contents also resets the view's shared label layer and toolbar.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * An EditPartFactory to generate OverviewEditParts from model objects.
 */
public class OverviewPartFactory implements EditPartFactory
{
    private final Overview _overview;

    
    public OverviewPartFactory( Overview overview )
    {
        assert overview != null;
        _overview = overview;
    }
    
    
    
    /**
     * Create an OverviewEditPart from the given model object
     */
    public EditPart createEditPart( EditPart context, Object modelObject )
    {
        // GEF passes a null context only when it creates the root contents part. This cleanup
        // therefore runs once per full rebuild, before any child part is made.
        if ( context == null )
        {
            // we're going to redo the entire graph, so clear the link-label layer
            _overview.getLinkLabelLayer().removeAll();
            // notify the toolbar that the model has changed
            _overview.getToolbarPane().modelChanged();
        }
        
        // A null model still triggers the cleanup above but yields no part.
        if ( modelObject == null ) return null;
        
        EditPart part = null;
        
        // The checks run in order, so an object that matches more than one type takes the first
        // branch that matches.
        if ( modelObject instanceof IPageFlowModel )
        {
            part = new PageFlowModelPart( _overview );
        }
        else if ( modelObject instanceof ILink )
        {
            part = new OverviewLinkPart( _overview );
        }
        else if ( modelObject instanceof IPageFlowModelObject )
        {
            part = new OverviewNodePart( _overview );
        }
        else
        {
            // Any other model type stops creation with an IllegalStateException that names its
            // class.
            throw new IllegalStateException( "Unknown model object type " + modelObject.getClass().getName() );
        }
        
        part.setModel( modelObject );
        return part;
    }

}
