/*
 * Edit part for one page-flow link in the overview. During layout it adds a graph edge between its
 * source and target nodes, then turns the virtual nodes the layout inserted into bendpoints on its
 * polyline. It also passes selection changes to its figure and neighborhood highlighting to the
 * node parts at its two ends.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewFigure;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;
import com.bea.workshop.netui.ui.views.overview.policies.OverviewSelectionEditPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class OverviewLinkPart
    extends AbstractConnectionEditPart
    implements OverviewEditPart
{
    private final Overview _overview;

    public OverviewLinkPart(Overview overview)
    {
        assert overview != null;
        _overview = overview;
    }

    protected IFigure createFigure()
    {
        // The tracing and label flags are read once, when the figure is created.
        return new OverviewLinkFigure(_overview, this, _overview
            .isTracingEnabled(), _overview.getLabelDisplayed());
    }

    protected void createEditPolicies()
    {
        installEditPolicy( "Selection Feedback", new OverviewSelectionEditPolicy());
    }

    public void contributeToGraph(CompoundDirectedGraph graph,
                                  Map<AbstractGraphicalEditPart,Object> partsToObjs)
    {
        // The source and target nodes must already be in the map, so nodes have to be contributed
        // before edges.
        Node source = (Node)partsToObjs.get(getSource());
        Node target = (Node)partsToObjs.get(getTarget());

        Edge e = new Edge(this, source, target);
        e.weight = 2;
        e.width = 2;

        graph.edges.add(e);

        // Registering the edge lets applyGraphResults find it again under this part.
        partsToObjs.put(this, e);
    }

    protected void applyGraphResults(CompoundDirectedGraph graph, Map map)
    {
        Edge e = (Edge)map.get(this);
        // Each virtual node in vNodes becomes a bend; when the list is null the connection gets no
        // bendpoints.
        NodeList nodes = e.vNodes;

        PolylineConnection conn = (PolylineConnection)getConnectionFigure();

        if(nodes != null)
        {
            List<AbsoluteBendpoint> bends = new ArrayList<AbsoluteBendpoint>();
            for(int i = 0; i < nodes.size(); i++)
            {
                // Each virtual node yields two bendpoints spanning its height along the flow axis:
                // x in west-to-east layouts, y otherwise. For a node at (200,80) with height 30 in
                // west-to-east, a normal edge gets (200,80) then (230,80), and a feedback edge
                // gets them in the opposite order.
                Node vn = nodes.getNode(i);
                int x = vn.x;
                int y = vn.y;

                if(e.isFeedback)
                {
                    if (_overview.isLayoutWestToEast())
                    {
                        bends.add(new AbsoluteBendpoint(x + vn.height, y));
                        bends.add(new AbsoluteBendpoint(x, y));
                    }
                    else
                    {
                        bends.add(new AbsoluteBendpoint(x, y + vn.height));
                        bends.add(new AbsoluteBendpoint(x, y));
                    }
                }
                else
                {
                    if (_overview.isLayoutWestToEast())
                    {
                        bends.add(new AbsoluteBendpoint(x, y));
                        bends.add(new AbsoluteBendpoint(x + vn.height, y));
                    }
                    else
                    {
                        bends.add(new AbsoluteBendpoint(x, y));
                        bends.add(new AbsoluteBendpoint(x, y + vn.height));
                    }
                }
            }
            conn.setRoutingConstraint(bends);
        }
        else
        {
            conn.setRoutingConstraint(Collections.EMPTY_LIST);
        }
    }

    public void setFigureIsWithinSelectedNeighborhood(boolean isNeighbor)
    {
        getOverviewFigure().setIsWithinSelectedNeighborhood( isNeighbor );
    }

    /**
     * Selection changes at either end are forwarded to the link figure.
     */
    public void sourceSelectionHasChanged(boolean isSelected)
    {
        OverviewLinkFigure linkFigure = (OverviewLinkFigure)getOverviewFigure();
        linkFigure.sourceSelectionHasChanged(isSelected);
    }

    public void targetSelectionHasChanged(boolean isSelected)
    {
        OverviewLinkFigure linkFigure = (OverviewLinkFigure)getOverviewFigure();
        linkFigure.targetSelectionHasChanged(isSelected);
    }

    public OverviewFigure getOverviewFigure()
    {
        // The assertion holds because createFigure builds an OverviewLinkFigure.
        IFigure fig = getFigure();
        assert (fig instanceof OverviewLinkFigure);
        return (OverviewLinkFigure)fig;
    }

    public Overview getOvreview()
    {
        return _overview;
    }

    public IPageFlowModelObject getPageFlowModelObject()
    {
        // Casts the model to ILink; the cast throws if the model is another kind of object.
        return (ILink) getModel();
    }

    public void highlightNeighborhood(boolean highlight)
    {
        EditPart target = getTarget();
        assert (target instanceof OverviewNodePart);

        // End nodes the overview reports as neighbors of the selected part keep their current
        // state; only the others take the new highlight value.
        if (!_overview.isNeighborOfSelectedPart(this, (OverviewNodePart) target))
        {
            ((OverviewNodePart) target).setFigureIsWithinSelectedNeighborhood(highlight);
        }

        EditPart source = getSource();
        assert (source instanceof OverviewNodePart);

        if (!_overview.isNeighborOfSelectedPart( this, (OverviewNodePart) source))
        {
            ((OverviewNodePart)source).setFigureIsWithinSelectedNeighborhood( highlight );
        }
    }

    public void setFigureFocus(boolean focus)
    {
        getOverviewFigure().setFocus(focus);
    }
}
