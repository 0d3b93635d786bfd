/*
 * Acts as the root contents part of the overview. It chooses which page-flow model objects become
 * child nodes, owns the top-level white figure and its OverviewLayoutManager, and feeds a draw2d
 * CompoundDirectedGraph layout. The layout runs in three steps that share one map from edit parts
 * to graph elements. contributeNodesToGraph adds a Subgraph for this part and a Node for each node
 * part, contributeEdgesToGraph lets each outgoing link part add its edge, and applyGraphResults
 * copies the computed bounds back to the figures. Tracing and label changes fan out from here to
 * every child node part.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.ITilesDefinitionReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewNodeFigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;

/**
 * The part that holds together all of the nodes in an overview graph.  This represents
 * an IPageFlowModel object.
 */
public class PageFlowModelPart extends AbstractGraphicalEditPart
{
    /**
     * The outer padding of the graph's Subgraph. INNER_PADDING is zero, so no extra space is added
     * inside it.
     */
    final static Insets PADDING = new Insets( 8, 6, 8 ,6 );
    final static Insets INNER_PADDING = new Insets( 0 );
    
    /**
     * Cached, so repeated createFigure calls return the same PageFlowFigure with the same layout
     * manager.
     */
    private Figure _figure = null;
    private final Overview _overview;
    
    
    public PageFlowModelPart( Overview overview )
    {
        assert overview != null;
        _overview = overview;
    }
    
    
    /**
     * Get the IPageFlowModel associated with this part.
     * @return the IPageFlowModel associated with this part
     */
    public IPageFlowModel getPageFlowModel()
    {
        return (IPageFlowModel) getModel();
    }
    
    
    /**
     * Overridden to install a snap feedback edit policy.
     */
    protected void createEditPolicies()
    {
        // Installed under a custom role key string, not one of the EditPolicy role constants.
        installEditPolicy( "Snap Feedback", new SnapFeedbackPolicy() );
    }

    
    /**
     * Overridden to set a custom layout
     */
    protected IFigure createFigure()
    {
        if ( _figure == null )
        {
            _figure = new PageFlowFigure();
            _figure.setLayoutManager( new OverviewLayoutManager( this, _overview ) );
        }
        return _figure;
    }
    

    /**
     * Contribute node information to the given directed graph for layout calculations.
     * @param graph the graph currently under layout calculation
     * @param partsToObjs a Map of GraphicalEditParts to Nodes (with the parts being 
     *              Subgraphs as well as Nodes in the case of the PageFlowModelPart)
     */
    public void contributeNodesToGraph( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart,Object> partsToObjs )
    {
        // The whole graph is wrapped in one Subgraph owned by this part. Every child Node created
        // below names it as parent.
        Subgraph me = new Subgraph( this, null );
        me.outgoingOffset = 5;
        me.incomingOffset = 5;
        me.innerPadding = INNER_PADDING;
        me.setPadding( PADDING );
        // This part's Subgraph shares the map with the Node of each node part added below.
        partsToObjs.put( this, me );
        graph.nodes.add( me );

        List childParts = getChildren();
        for ( int i = 0; i < childParts.size(); i++ )
        {
            Object childPart = childParts.get( i );
            if ( childPart instanceof OverviewNodePart )
            {
                OverviewNodePart onp = (OverviewNodePart) childPart;
                Node node = new Node(onp, me);
                node.outgoingOffset = 2;
                node.incomingOffset = 2;
                
                IPageFlowModelObject pfmObj = onp.getPageFlowModelObject();
                // rowOrder orders nodes within a row of the layout. The begin action gets 0,
                // linked nodes 1 and orphaned nodes 100, so the begin action leads and orphans
                // trail. Example: a page whose only link points to itself gets 100, since both its
                // connection lists drop self-links.
                if ( pfmObj instanceof IAction && ((IAction) pfmObj).isBegin() )
                {
                    // set the begin action to 0
                    node.rowOrder = 0;
                }
                else if ( onp.getModelSourceConnections().size() == 0
                        && onp.getModelTargetConnections().size() == 0 )
                {
                    // put orphaned nodes at the bottom
                    node.rowOrder = 100;
                }
                else
                {
                    node.rowOrder = 1;
                }
                
                IFigure fig = onp.getFigure();
                assert fig instanceof OverviewNodeFigure;
                OverviewNodeFigure onf = (OverviewNodeFigure) fig;
                onf.getPreferredWidth();
                // fixed node width
                node.width = 80;
                if ( onp.getModel() instanceof IAction )
                {
                    if ( ((IAction) onp.getModel()).isBegin() )
                    {
                        node.rowOrder = 0;
                    }
                }
                // Each Node is keyed by its part, so OverviewNodePart.applyGraphResults can find
                // its bounds after layout.
                partsToObjs.put( onp, node );
                graph.nodes.add( node );     
            }
        }
    }


    /**
     * Contribute edges information to the given directed graph for layout calculations
     * @param graph the graph currently under layout calculation
     * @param partsToObjs a Map of GraphicalEditParts to Edges
     */
    public void contributeEdgesToGraph( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart,Object> partsToObjs )
    {
        // Edges come only from each node's outgoing connections, so each link is contributed once.
        // Self-links never appear, since node parts leave them out of their connection lists.
        List childParts = getChildren();
        for ( int i = 0; i < childParts.size(); i++ )
        {
            Object childPart = childParts.get( i );
            if ( childPart instanceof OverviewNodePart )
            {
                OverviewNodePart onp = (OverviewNodePart) childPart;
                List outgoing = onp.getSourceConnections(); 
                for ( int j = 0; j < outgoing.size(); j++ )
                {
                    OverviewLinkPart linkPart = (OverviewLinkPart) outgoing.get( j );
                    linkPart.contributeToGraph( graph, partsToObjs );
                }
            }
        }
    }

    
    /**
     * Apply layout results to this PageFlowModelPart's child nodes, representing its
     * child IPageFlowModelObjects.
     * @param graph the directed graph
     * @param partsToObjs a Map of GraphicalEditParts (like PageFlowModelPart and 
     *              OverviewNodePart) to graph layout elements, whose bounds 
     *              hold layout results
     */
    protected void applyGraphResults( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart,Object> partsToObjs )
    {
        // The label layout manager is reset once per layout pass, before any node or link applies
        // its results.
        _overview.getLabelLayoutManager().reset();
        
        List childParts = getChildren();
        for ( int i = 0; i < childParts.size(); i++ )
        {
            Object childPart = childParts.get( i );
            if ( childPart instanceof OverviewNodePart )
            {
                OverviewNodePart onp = (OverviewNodePart) childPart;
                onp.applyGraphResults( graph, partsToObjs );
            }
        }
    }

    
    public boolean isSelectable()
    {
        // This root part is not selectable.
        return false;
    }
    

    /**
     * Return the model children associated with this page flow model.
     * @return model children associated with this page flow model
     */
    public List getModelChildren()
    {
        IPageFlowModel model = getPageFlowModel();
        // While the model is null, disposed, invalid or not yet updated, there are no children, so
        // no nodes are shown or laid out.
        if ( ! isModelReady() )
        {
            // return an empty List (using ArrayList to return a mutable Collection type)
            return new ArrayList();
        }

        // Children are gathered by type in a fixed order, and that order becomes the order of
        // getChildren and of the graph nodes added in contributeNodesToGraph.
        List<IPageFlowModelObject> modelObjs = new ArrayList<IPageFlowModelObject>();

        // add actions
        modelObjs.addAll( model.getActions() );
        
        // add exception handlers
        modelObjs.addAll( model.getExceptionHandlers() );

        // add Page references
        modelObjs.addAll( model.getPageReferences() );

        // add Return Actions
        modelObjs.addAll( model.getReturnActions() );

        // external page flow references
        modelObjs.addAll( model.getModelObjectsByClass( IExternalPageFlow.class ) );

        // add NavigateTo's
        modelObjs.addAll( model.getModelObjectsByClass( INavigateTo.class ) );
        
        // add the unspecified path destinations
        modelObjs.addAll( model.getModelObjectsByClass( IUnspecifiedPathDestination.class ) );
        
        // add the tiles definitions
        modelObjs.addAll( model.getModelObjectsByClass( ITilesDefinitionReference.class ) );
        
        // add the controller node, if its figure is to be displayed (i.e., that
        // the controller has at least one outgoing edge)
        IController controller = model.getController();
        if ( controller.getOutgoingLinks().size() > 0 ) modelObjs.add( controller );

        return modelObjs;
    }
    
    
    
    /**
     * Determine whether the model for this part is in a state about ready to show itself
     * (i.e., view updates can be made, graph layout calculations can be performed, etc.).
     * @return whether this model is ready.
     */
    public boolean isModelReady()
    {
        IPageFlowModel model = getPageFlowModel();
        // All four conditions must hold. The null check comes first, so no method is ever called
        // on a null model.
        if ( model != null
              && ! model.isDisposed()
              && model.isValidState()
              && model.hasBeenUpdated() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    /**
     * Refresh the graph-editing-affected properties associated with the graph based on
     * whether tracing-mode is currently on or off.  I.e., for an
     * OverviewNodeFigure, refresh its current showing-neighbor relationships visually
     * indicated as well as updating each of its child link figures.
     * @param tracingEnabled the new setting for whether tracing-mode is on or off
     */
    public void graphTracingPropertyUpdated( boolean tracingEnabled )
    {
        List childParts = getChildren();
        for ( int i = 0; i < childParts.size(); i++ )
        {
            Object childPart = childParts.get( i );
            assert childPart instanceof OverviewNodePart;
            OverviewNodePart onp = (OverviewNodePart) childPart;
            // Each child updates its own figure and its outgoing link figures, which together
            // reach every link once.
            onp.graphTracingPropertyUpdated( tracingEnabled );
        }
    }
    
    
    /**
     * Refresh the label-related properties for each child node.
     * @param showLabel whether the labels on the links are to be shown
     */
    public void labelPropertyUpdated( boolean showLabel )
    {
        List childParts = getChildren();
        for ( int i = 0; i < childParts.size(); i++ )
        {
            Object childPart = childParts.get( i );
            assert childPart instanceof OverviewNodePart;
            OverviewNodePart onp = (OverviewNodePart) childPart;
            // Only link figures change here; the label setting is passed down node by node.
            onp.labelPropertyUpdated( showLabel );
        }
        
        // force the reroute of the connections so that the new label setting can be respected
        getFigure().invalidate();
        // validate runs the layout manager again right away rather than waiting for the next
        // update cycle, so the layout is redone at once under the new label setting.
        getFigure().validate();
    }
    
    
    /**
     * We need a single figure that we can operate on as the topmost thing in the figure
     * tree.
     */
    public static class PageFlowFigure extends Figure
    {
        /**
         * Private, so only PageFlowModelPart.createFigure can make one.
         */
        private PageFlowFigure()
        {
            setBackgroundColor( ColorConstants.white );
            setOpaque( true );
            // Starts at the origin at 500 by 500. Being opaque with a white background, it paints
            // its own backdrop.
            setBounds( new Rectangle( new Point( 0, 0 ), new Dimension( 500, 500 ) ) );
        }
    }

}
