package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Point;
import java.awt.Rectangle;

public class BasicValidationScrollBar 
       extends JpfValidationScrollBar
{
	/**
	 * <code>serialVersionUID</code> 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the scrollbar
	 * @param view
	 */
	public BasicValidationScrollBar(ValidationView view) {
		super(view);
	}
    
    
	/**
	 * I answer a <code>Point</code> at which we can place the bounds of the given hot spot (on the given
	 * scrollbar).
	 *
	 * This method is overridden so that we can allow for some offset if one is needed.  Starting at the
	 * spot's view location, we try offsets of 2 alternately below and above that location, up to 12,
	 * until a location without another hot spot is found.
	 * 
	 * @param spot a {@link HotSpot}.
	 * @param p the original <code>Point</code> where we want to place the hot spot.
	 * @return a <code>Point</code> on the given scrollbar where we can place the hot spot in order to avoid overlaying
	 *          an existing hotspot.
	 */
	protected Point findNextSpotLocation(HotSpot spot, Point p) 
	{
		Rectangle bounds = _view.convertToViewCoordinates(spot);
		// Only p.x is kept. The starting y comes from the top of the spot's view bounds, not from
		// p.
		return searchForDuplicateTicks(new Point(p.x, bounds.getLocation().y));
			  
	}


    /**
     * Find a location near the given point that is not occupied by a hot spot.
     * @param curPoint the preferred location
     * @return a free location, or the given point if none was found
     */
    protected Point searchForDuplicateTicks( Point curPoint )
	{
	    Point newPoint = null;

		if (findHotSpot(curPoint) == null) 
		{
			return curPoint;
		}
		else
		{
			// Let's find the nearest hot spot and place it next to it.
			// Start down.
   	
			for (int ySpacing = 2; ySpacing <= 12; ySpacing += 2) 
			{
				// Candidates run +2, -2, +4, -4 and so on up to +12, -12, which is twelve tries,
				// each time checking below before above.
				newPoint = new Point(curPoint.x, curPoint.y + ySpacing);
           
				if (findHotSpot(newPoint) == null) 
				{
					return newPoint;
				}
        
				// must be up.
				newPoint = new Point(curPoint.x, curPoint.y - ySpacing);
        
				if (findHotSpot(newPoint) == null) 
				{
					return newPoint;
				}
			}
		}
		// If all twelve candidates are taken, the preferred point is returned and the tick
		// overlaps another one.
		return curPoint;
	}
}
