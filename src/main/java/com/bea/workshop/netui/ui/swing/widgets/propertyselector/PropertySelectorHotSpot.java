package com.bea.workshop.netui.ui.swing.widgets.propertyselector;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.swing.widgets.HotSpot;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Hot spot that stands for one property-tree path, placed on that path's row in the selector's
 * tree.
 */
public class PropertySelectorHotSpot extends HotSpot
{
    static private ResourceLoader _resourceLoader = new ResourceLoader(PropertySelectorHotSpot.class);
    private static final String toolTip = _resourceLoader.resource("toolTip", new Object[0]) ; 
	/**
	 * Path of the node this spot stands for; it is also what getSelectableComponent hands back.
	 */
	public final TreePath path  ;
	private final JTree propertyTree ; 
	private final PropertySelectorImpl propertySelector ;
    
	//this isn't the right place to declare this number...somewhere in UI
    private static final Rectangle invisibleRowBounds = new Rectangle(60, 0, 150, 18) ;
    
    /* ------------------------------------------------------------------ */
    /**
     * @param propSel The property selector that holds the tree
     * @param path The tree path of the node of interest.
     */
    public PropertySelectorHotSpot(PropertySelectorImpl propSel, TreePath path)
    {
    	//the hot spot mode depends on the selector's page type
        super((propSel._pageType == 1) ? 0 : 1) ;
        this.path = path ;
        propertySelector = propSel ; 
        this.propertyTree = propertySelector.getJTree() ;
    }
    
    
    public String toString() {return propertyTree.toString() + " " + bounds.toString() ; }
        

    /**
     * Point placed from the row bounds; a path with no visible row takes its y from the selector's
     * nearest visible rectangle.
     */
    public Point getSpotLocation()
    { 
        Rectangle rect = getBoundingBoxForComp() ;
        
        //keep the spot in line with the bindings unless we
        //could not find the path
        if (propertyTree.getRowForPath(path) == -1)
        	rect.y = propertySelector.getNearestVisibleRectangle(this).y ; 
        
        
        //this could be a float...ugly
        int centerX = rect.x + (int) rect.getWidth()/2;
        // Integer division drops odd halves, e.g. height 19 gives 9, not 9.5.
        int centerY = rect.y + (int) rect.getHeight()/2;
        return new Point(centerX,centerY); 
    }
    
    /* ------------------------------------------------------------------ */
    /**
     * @see com.bea.workshop.netui.ui.swing.widgets.HotSpot#getBoundingBoxForComp()
     */
    public Rectangle getBoundingBoxForComp() 
    { 
        // JTree reports -1 when the path is not showing, such as under a collapsed ancestor.
        int visRow = propertyTree.getRowForPath(path) ;
        
        if (visRow == -1) //it happens to be invisible
            return invisibleRowBounds ; 
        
		// Bounds of the visible row, as JTree computes them for the current layout.
		return propertyTree.getRowBounds(visRow) ; 
    }
    
    
    /* ------------------------------------------------------------------ */
    /**
     * @see com.bea.workshop.netui.ui.swing.widgets.HotSpot#getToolTipText()
     */
    public String getToolTipText()
    {
        // Fall back to the "nodata" resource when no tooltip is defined.
        if (toolTip == null)
            return _resourceLoader.resource("nodata", new Object[0]) ;
        // Loaded once when the class is loaded, so it is the same text for every hot spot.
        return toolTip ;
    }
    
    
    /**
     * Selection works on the tree path, not on a Swing component.
     */
    public Object getSelectableComponent() {return path ; }
    



}
