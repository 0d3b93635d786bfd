/*
 * Lays out the overview by building a draw2d compound directed graph from the page-flow model
 * part, running the directed graph layout on it and handing the results back to the parts.
 * Afterwards it sizes the container to enclose every node. The map from edit parts to graph nodes
 * and edges is rebuilt on each layout and kept for lookups until the next one.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.ui.views.overview.Overview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.CompoundDirectedGraphLayout;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class OverviewLayoutManager
    extends AbstractLayout
{
    private PageFlowModelPart _pageFlowModelPart;

    /**
     * Edit part to its graph Node or Edge from the most recent layout; null until layout first
     * builds it.
     */
    private Map<AbstractGraphicalEditPart,Object> _partToGraphObjectMap;

    private final Overview _overview;

    public OverviewLayoutManager(PageFlowModelPart pageFlowModelPart,
                                 Overview overview)
    {
        _pageFlowModelPart = pageFlowModelPart;
        _overview = overview;
    }

    /**
     * Preferred size is the union of the children's current bounds, starting from the client
     * area's location, grown by the container's insets.
     */
    protected Dimension calculatePreferredSize(IFigure container, int wHint,
                                               int hHint)
    {
        container.validate();
        List children = container.getChildren();
        Rectangle result = new Rectangle().setLocation(container
                .getClientArea().getLocation());
        for (int i = 0; i < children.size(); i++)
            result.union(((IFigure) children.get(i)).getBounds());
        result.resize(container.getInsets().getWidth(), container.getInsets()
                .getHeight());

        return result.getSize();
    }

    public void layout(IFigure container)
    {
        // Until the model is ready the container keeps its current bounds.
        if (!_pageFlowModelPart.isModelReady())
        {
            return;
        }
        CompoundDirectedGraph graph = new CompoundDirectedGraph();

        if (_overview.isLayoutWestToEast())
        {
            graph.setDirection(PositionConstants.EAST);
        }

        // With labels shown, each node gets extra padding: 32 pixels on every side for a top-down
        // layout, or 16 above and below and 48 left and right for west-to-east.
        if (_overview.getLabelDisplayed())
        {
            if (_overview.isLayoutWestToEast() == false)
            {
                // gives space to display labels horizontally
                graph.setDefaultPadding(new Insets(16 * 2, 16 * 2, 16 * 2, 16 * 2));
            }
            else
            {
                graph.setDefaultPadding(new Insets(16, 16* 3, 16, 16* 3));
            }
        }

        _partToGraphObjectMap = new HashMap<AbstractGraphicalEditPart,Object>();

        // Nodes must be added before edges, since each link part looks up its source and target
        // nodes in this map.
        _pageFlowModelPart.contributeNodesToGraph(graph, _partToGraphObjectMap);
        _pageFlowModelPart.contributeEdgesToGraph(graph, _partToGraphObjectMap);
        CompoundDirectedGraphLayout layout = new CompoundDirectedGraphLayout();
        layout.visit(graph);
        _pageFlowModelPart.applyGraphResults(graph, _partToGraphObjectMap);

        // compute the container bounds from the laid-out nodes
        int height = -1;
        int width = -1;

        Iterator it = graph.nodes.iterator();
        while(it.hasNext())
        {
            Object next = it.next();
            assert(next instanceof Node);
            Node node = (Node)next;
            // Tracks the bottom and right edges of the furthest nodes; with no nodes both stay -1
            // and the container becomes 49 by 49.
            height = Math.max(height, node.y + node.height);
            width = Math.max(width, node.x + node.width);
        }

        // extra padding so that the bounds are not hiding any border
        int gWidth = width + 50;
        int hWidth = height + 50;

        // set the new bounds.
        container.setBounds(new Rectangle(0, 0, gWidth, hWidth));
    }

    public Set<AbstractGraphicalEditPart> getAllEditParts()
    {
        return _partToGraphObjectMap.keySet();
    }

    /**
     * Returns null before the first layout and for parts that put nothing into the graph.
     */
    public Object getGraphObjectForPart(AbstractGraphicalEditPart part)
    {
        if (_partToGraphObjectMap == null)
        {
            return null;
        }
        return _partToGraphObjectMap.get(part);
    }
}
