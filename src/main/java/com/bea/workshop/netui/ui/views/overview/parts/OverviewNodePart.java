/*
 * Shows one page-flow model object as a node in the overview graph. It builds the node figure and
 * hands the object's links, minus any self-link, to GEF as source and target connections. It also
 * passes layout results, highlighting, tracing and label changes on to its figure and its outgoing
 * link parts. The parent PageFlowModelPart stores this part's layout Node in a shared map during
 * contribution, and applyGraphResults later reads that same Node back. Settings that belong to
 * links travel through getSourceConnections, so each link is reached from its origin node only.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewFigure;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewNodeFigure;
import com.bea.workshop.netui.ui.views.overview.policies.OverviewSelectionEditPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * A EditPart for overview nodes.  Each node represents an IPageFlowModelObject.
 */
public class OverviewNodePart extends AbstractGraphicalEditPart implements OverviewEditPart
{
    /**
     * The owning view. It supplies the tracing setting when the figure is built and is asked about
     * neighbors during highlighting; the constructor asserts that it is non-null.
     */
    private final Overview _overview;
    
    
    public OverviewNodePart( Overview overview )
    {
        assert overview != null;
        _overview = overview;
    }
    
    
    /**
     * Overridden to create a figure that maintains the NetUI-specific properties associated
     * with this part.
     */
    protected IFigure createFigure()
    {
        // The figure takes the tracing setting in force at creation. Later changes reach it
        // through graphTracingPropertyUpdated, and the figure is not rebuilt.
        return new OverviewNodeFigure( (IPageFlowModelObject) getModel(), _overview.isTracingEnabled() );
    }

    
    /**
     * Overridden to install a custom selection feedback
     */
    protected void createEditPolicies()
    {
        // Add the Selection Box feedback EditPolicy
        installEditPolicy( EditPolicy.SELECTION_FEEDBACK_ROLE,
                           new OverviewSelectionEditPolicy());
    }

    
    /**
     * Get the IPageFlowModelObject associated with this part's node
     * @return the IPageFlowModelObject associated with this part's node
     */
    public IPageFlowModelObject getPageFlowModelObject()
    {
        // OverviewPartFactory gives this part a model only when that model is an
        // IPageFlowModelObject that is neither an IPageFlowModel nor an ILink, so this cast holds
        // for parts it creates.
        return (IPageFlowModelObject) getModel();
    }
    

    /**
     * Return a list of the outgoing link model objects associated with this part, 
     * excluding reflexive links.
     * @return a List of the outgoing link model objects associated with this part, 
     * excluding reflexive links.
     */
    protected List getModelSourceConnections()
    {
        // Only objects that are link origins have outgoing links. Anything else yields an empty
        // list, so GEF makes no source connection parts for it.
        IPageFlowModelObject pfmObj = getPageFlowModelObject();
        ArrayList retList = new ArrayList();
        if ( pfmObj instanceof ILinkOrigin )
        {
            List outgoingLinks = ((ILinkOrigin) pfmObj).getOutgoingLinks();
            for ( Iterator linkIter = outgoingLinks.iterator(); linkIter.hasNext(); )
            {
                Object linkObj = linkIter.next();
                assert linkObj instanceof ILink;
                ILink link = (ILink) linkObj;
                // ignore reflexive links
                if ( link.getDestination() != pfmObj )
                {
                    // The links are compared by identity. Each kept ILink model object is later
                    // turned into an OverviewLinkPart by the factory.
                    retList.add( link );
                }
            }
        }
        // A fresh list is built on every call. Example: an action with links to two pages and one
        // to itself returns the two page links.
        return retList;
    }

    
    /**
     * Return a list of the incoming link model objects associated with this part, 
     * excluding reflexive links.
     * @return a List of the incoming link model objects associated with this part, 
     * excluding reflexive links.
     */
    protected List getModelTargetConnections()
    {
        IPageFlowModelObject pfmObj = getPageFlowModelObject();
        ArrayList retList = new ArrayList();
        // Mirrors getModelSourceConnections for incoming links. An object that is not an
        // ILinkDestination yields an empty list.
        if ( pfmObj instanceof ILinkDestination )
        {
            List incomingLinks = ((ILinkDestination) pfmObj).getIncomingLinks();
            for ( Iterator linkIter = incomingLinks.iterator(); linkIter.hasNext(); )
            {
                Object linkObj = linkIter.next();
                assert linkObj instanceof ILink;
                ILink link = (ILink) linkObj;
                // ignore reflexive links
                if ( link.getOrigin() != pfmObj )
                {
                    retList.add( link );
                }
            }
        }
        // Both connection lists drop self-links. So a node whose only link points to itself has
        // two empty lists, and PageFlowModelPart gives it the orphan row order.
        return retList;
    }


    /**
     * Apply layout results to this node's figure and the figures of its elements.
     */
    protected void applyGraphResults( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart,Object> partsToObjs )
    {
        // set the node's figure's bounds to the layout results
        Node n = (Node) partsToObjs.get( this );
        // Uses the Node that PageFlowModelPart.contributeNodesToGraph stored under this part. The
        // layout's x, y, width and height become the figure bounds unchanged, so the width is the
        // fixed value set there.
        getFigure().setBounds( new Rectangle( n.x, n.y, n.width, n.height ) );
        
        // apply layout results to its transitions
        for ( int i = 0; i < getSourceConnections().size(); i++ )
        {
            // Only outgoing connections are visited, so each link is placed once, by its origin
            // node; incoming links are placed by the node at their other end.
            OverviewLinkPart trans = (OverviewLinkPart) getSourceConnections().get( i );
            trans.applyGraphResults( graph, partsToObjs );
        }
    }
    
    
    /**
     * Called when the source part is or isn't highlighted and this node is within the
     * neighborhood of the source part.
     * @param isNeighbor whether this node has just become a neighbor to the source (true),
     *          or has just stopped being a neighbor (false)
     */
    public void setFigureIsWithinSelectedNeighborhood( boolean isNeighbor )
    {
       // Called from a neighboring node's highlightNeighborhood. Only the figure's look changes
       // here, not the selection.
       getOverviewFigure().setIsWithinSelectedNeighborhood( isNeighbor );
    }
    
    
    /**
     * Get this part's OverviewFigure.
     * @return this part's OverviewFigure
     */
    public OverviewFigure getOverviewFigure()
    {
        IFigure fig = getFigure();
        assert fig instanceof OverviewNodeFigure;
        // createFigure always builds an OverviewNodeFigure, so this cast holds once the figure
        // exists, and the result fits the OverviewFigure return type.
        return (OverviewNodeFigure) fig;
    }


    /**
     * @return the Overview graph view
     */
    public Overview getOvreview()
    {
        // Returns the Overview given to the constructor.
        return _overview;
    }
    
    
    /**
     * Highlight or unhighlight the links of this node and the neighboring nodes.
     * @param highlight whether to highlight the neighborhood with the source selection
     */
    public void highlightNeighborhood( boolean highlight )
    {
        // First pass, over outgoing links: each link part hears that its source's selection
        // changed, and the node at the far end is marked as in or out of the neighborhood.
        List srcConnections = getSourceConnections();
        for ( Iterator linkParts = srcConnections.iterator(); linkParts.hasNext(); )
        {
            Object linkPart = linkParts.next();
            assert linkPart instanceof OverviewLinkPart;
            OverviewLinkPart olp = (OverviewLinkPart) linkPart;
            olp.sourceSelectionHasChanged( highlight );
            EditPart target = olp.getTarget();
            assert target instanceof OverviewNodePart;
            OverviewNodePart onp = (OverviewNodePart) target;
            // The far node's figure is changed only when isNeighborOfSelectedPart(this, onp) is
            // false. When it is true, the node keeps its current marking on both highlight and
            // unhighlight calls.
            if ( ! _overview.isNeighborOfSelectedPart( this, onp ) )
            {
                onp.setFigureIsWithinSelectedNeighborhood( highlight );
            }
        }

        // Second pass, over incoming links: each link hears that its target's selection changed,
        // and the node at the origin end is the neighbor. Self-links are never connection parts,
        // so this node never marks itself.
        List targetConnections = getTargetConnections();
        for ( Iterator linkParts = targetConnections.iterator(); linkParts.hasNext(); )
        {
            Object linkPart = linkParts.next();
            assert linkPart instanceof OverviewLinkPart;
            OverviewLinkPart olp = (OverviewLinkPart) linkPart;
            olp.targetSelectionHasChanged( highlight );
            // The variable named target holds the link's source node here.
            EditPart target = olp.getSource();
            assert target instanceof OverviewNodePart;
            OverviewNodePart onp = (OverviewNodePart) target;
            if ( ! _overview.isNeighborOfSelectedPart( this, onp ) )
            {
                onp.setFigureIsWithinSelectedNeighborhood( highlight );
            }
        }
    }
    
    
    
    /**
     * Update the figure with the specified focus
     * @param focus whether the focus should indicate that the Eclipse focus is on
     * this part's figure or off of this part's figure
     */
    public void setFigureFocus( boolean focus )
    {
        // Only forwards the focus to the figure; this part keeps no focus state of its own.
        getOverviewFigure().setFocus( focus );
    }


    /**
     * Refresh the graph-editing-affected properties associated with the graph.  I.e., for an
     * OverviewNodeFigure, refresh its current showing-neighbor relationships visually
     * indicated as well as updating each of its child link figures.
     * @param tracingEnabled the new setting for whether tracing-mode is on or off
     */
    void graphTracingPropertyUpdated( boolean tracingEnabled )
    {
        // The node's own figure is updated first, then each outgoing link figure.
        // PageFlowModelPart calls this on every child, so every link figure is updated exactly
        // once, by its origin node.
        getOverviewFigure().graphTracingPropertyUpdated( tracingEnabled );
        
        // for each outgoing connection of this part, update the given link figure's new
        // tracing setting
        for ( Iterator i = getSourceConnections().iterator(); i.hasNext(); )
        {
            Object linkPart = i.next();
            assert linkPart instanceof OverviewEditPart;
            OverviewEditPart oep = (OverviewEditPart) linkPart;
            // Link parts are reached through the OverviewEditPart interface, since only
            // getOverviewFigure is needed.
            oep.getOverviewFigure().graphTracingPropertyUpdated( tracingEnabled );
        }
    }
    

    /**
     * Refresh the label setting of each outgoing link figure of this node.
     * @param showLabel the new setting for whether link labels are shown
     */
    void labelPropertyUpdated( boolean showLabel )
    {   
        // for each outgoing connection of this part, update the given link figure's new
        // label setting
        for ( Iterator i = getSourceConnections().iterator(); i.hasNext(); )
        {
            Object linkPart = i.next();
            assert linkPart instanceof OverviewEditPart;
            // The node figure is left alone here, unlike in the tracing update. Only link figures,
            // cast to OverviewLinkFigure, take the label setting.
            OverviewEditPart oep = (OverviewEditPart) linkPart;
            ((OverviewLinkFigure) oep.getOverviewFigure()).labelPropertyUpdated( showLabel );
        }
    }

}
