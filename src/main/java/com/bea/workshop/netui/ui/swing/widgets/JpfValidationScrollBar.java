package com.bea.workshop.netui.ui.swing.widgets;

import com.bea.workshop.netui.ui.swing.util.PrefsUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JToolTip;

public class JpfValidationScrollBar 
       extends JScrollBar 

{
    /**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;

	protected List<? extends HotSpot> _hotSpots = new ArrayList<HotSpot>();
    
    protected MultiLineToolTip _toolTip;
    
    protected ValidationView _view;
    
    /**
     * This is vertical slack in pixels. A press within 2 px above or below a tick still hits it,
     * so a 2-px tall tick responds over a 6-px band.
     */
    protected static final int ERROR_MARGIN = 2;
    
    protected SbMouseListener _sbMouseListener = new SbMouseListener();
    
    protected SbMotionListener _sbMotionListener = new SbMotionListener();
    
	class SbMouseListener 
	      extends MouseAdapter 
    {
		/**
		 * Selection happens on mouse press, not on a complete click.
		 */
		public void mousePressed (MouseEvent evt) {
			doMouseClicked(evt);
		}
	}

	
	class SbMotionListener 
	      extends MouseMotionAdapter 
	{
		public void mouseMoved (MouseEvent evt) {
			doMouseMoved(evt);
		}
	}

	/**
	 * Construct the scrollbar
	 * @param view
	 */
	public JpfValidationScrollBar(ValidationView view) 
    {
		super( JScrollBar.VERTICAL );
        _view = view;
        this.addMouseListener( _sbMouseListener );
        this.addMouseMotionListener( _sbMotionListener );
        // The shared tooltip is created now so the mouse handlers can set its colour without
        // checking for null.
        this.createToolTip();
	}
    
    
	/**
	 * Release the hot spots, listeners, tooltip and view.
	 */
	public void dispose() 
	{
		if(_hotSpots!=null) {
			_hotSpots.clear();
		}
		_hotSpots = null;
		this.removeMouseListener(_sbMouseListener);
		this.removeMouseMotionListener(_sbMotionListener);
		_sbMouseListener = null;
		_sbMotionListener = null;
		_toolTip = null;
		// After this, _hotSpots and _view are null, so the bar must not be painted or given new
		// hot spots.
		_view = null;
	}
	
	/**
	 * Create the multiline tooltip
	 */
	public JToolTip createToolTip() {
		// Swing asks for a tooltip each time one is shown. Returning the same instance lets the
		// colour set by the mouse handlers reach the tooltip that is shown.
		if(_toolTip==null) {
			_toolTip = new MultiLineToolTip();
			_toolTip.setComponent(this);
		}
		return _toolTip;
	}
	
    
	/**
	 * Deal with a mouse motion event
	 * @param evt
	 */
	public void doMouseMoved (MouseEvent evt) {
		HotSpot spot = findHotSpot(evt.getPoint());
		if (spot != null) {
			// A parent is required here because getParent() is dereferenced without a check.
			this.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            // Get the panel that holds the scroll pane and
            // set its hand cursor
            this.getParent().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            // Also set it on the parent's parent, if there is one.
            if( this.getParent().getParent() != null )
            {
                this.getParent().getParent().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            }
			this.setToolTipText(spot.getToolTipText());
			_toolTip.setBackgroundColor( PrefsUtil.getDiagnosticColor(spot.type,true) );
			_toolTip.setVisible(true);
		} else {			
	        this.setCursor( Cursor.getDefaultCursor() );
            this.getParent().setCursor( Cursor.getDefaultCursor() );
            if( this.getParent().getParent() != null )
            {
                this.getParent().getParent().setCursor( Cursor.getDefaultCursor() );
            }
			this.setToolTipText(null);
		}
	}

	
	/**
	 *  Deal with a mouse click event
	 * @param evt
	 */
    public void doMouseClicked (MouseEvent evt) 
    {
        HotSpot spot = findHotSpot(evt.getPoint());
        if (spot != null) 
        {
            this.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            _view.setSelectedObject( spot.getSelectableComponent(), true );
            this.setToolTipText( spot.getToolTipText() );
            _toolTip.setBackgroundColor( PrefsUtil.getDiagnosticColor(spot.type,true ) );
        } 
        else 
        {
            this.setCursor( Cursor.getDefaultCursor() );
            this.setToolTipText(null);
        }	
    }
	
	
    /**
     * Find the HotSpot that corresponds to the given <code>Point</code>.
     * 
     * @param p a <code>Point</code>.
     * @return the <code>HotSpot</code> that corresponds to the given <code>Point</code>.
     */
    protected HotSpot findHotSpot(Point p) 
    {

        Iterator<? extends HotSpot>it = _hotSpots.iterator();
        while (it.hasNext()) 
        {
            HotSpot spot = (HotSpot) it.next();
            if( spot.bounds != null )
            {
	            // Spots are tried in list order, so where ticks overlap the earlier spot wins.
	            if (spot.bounds.contains(p)) 
	            {
					return spot;
				}
				
				Point margin = new Point(p);
				margin.y = p.y - ERROR_MARGIN;
				if (spot.bounds.contains(margin)) 
				{
					return spot;
				}
				
				margin = new Point(p);
				margin.y = p.y + ERROR_MARGIN;
				if (spot.bounds.contains(margin)) 
				{
					return spot;
				}
            }
        }
        return null;
    }
	

    /**
     * Find where the point for a hot spot should go on a scrollbar.
     * While the point lies at or below the top of the spot's view bounds,
     * it is moved down by a set margin until no hot spot occupies it.
     * Otherwise it is moved down by the same margin while it stays within
     * the bounds' height.  If no free location is found, the point is
     * returned as is.
     * @param spot
     * @param p
     * @return the location for the spot to avoid overlaying another spot.
     */
    protected Point findNextSpotLocation(HotSpot spot, Point p) 
    {
	    // p is moved in place. setTicks passes a fresh Point from getLocation(), so a tick's
	    // rectangle is only changed by the setLocation call that follows.
	    Rectangle bounds = this._view.convertToViewCoordinates(spot);
	    Point old = p;
	    // Steps down in ERROR_MARGIN (2 px) increments until no hot spot is hit.
	    while (p.y >= bounds.y ) 
	    { 
	        HotSpot aSpot = findHotSpot(p);
	        if (aSpot == null) 
	        {
	            return p;
	        } 
	        else 
	        {
	            p.y+=ERROR_MARGIN;
	        }
		}
	    
	    p = old;
	    while( p.y <= ( bounds.y + bounds.height ) )
	    {
	        HotSpot aSpot = findHotSpot(p);
	        if (aSpot == null) 
	        {
	            return p;
	        } 
	        else 
	        {
	            p.y+=ERROR_MARGIN;
	        }
	    }
		return old;
    }

    
	public void paintComponent ( Graphics g ) 
	{
		super.paintComponent( g );
		
		Iterator<? extends HotSpot>it = _hotSpots.iterator();
		while (it.hasNext()) 
		{
			HotSpot spot = (HotSpot) it.next();
			Rectangle r = spot.bounds;
			// Bounds are null until the ticks have been set.
			if( r == null ) continue;
			g.setColor( PrefsUtil.getDiagnosticColor(spot.type) );
			g.fill3DRect(r.x, r.y, r.width, r.height, false);
		}
	}
    
    
	public void setHotSpots(List<HotSpot> spots) 
    {
		// The list is kept by reference, not copied, and the cast is unchecked.
		_hotSpots = (List<? extends HotSpot>) spots;
		// Ticks are computed before the repaint so that paintComponent sees the new bounds.
		// Positions depend on the bar's size at the time of this call.
		setTicks();
		this.repaint();
	}
    
    
	protected void setTicks() 
    {		  
        Rectangle bar = this.getBounds();        
        // The track length excludes the two arrow buttons, which are taken as squares of the bar's
        // width. Example: for a bar 16 wide and 300 high the track is 268, a spot at y=500 in a
        // 1000-px view maps to 134, and xLine = 8 - 4 = 4.
        double barY = (double) ( bar.height - ( 2 * bar.width ) );
        // With a view height of zero, a spot at y>0 maps to the end of the track. A spot at y=0
        // gives NaN, which the int cast turns into 0.
        double docSize = (double) this._view.getViewSize().height;

        Point b;
        double yLine;
        int xLine;
        Rectangle r;
        Iterator<? extends HotSpot>it = _hotSpots.iterator();
        while (it.hasNext()) 
        {
            HotSpot spot = (HotSpot) it.next();
            // Get the location of the spot without having to get into dynamic casts.
            b = spot.getSpotLocation();
            // Scale the spot's y location in the document to the scrollbar's
            // track length, capped at the track length to avoid
            // scrollbar oversizing.
            yLine = Math.min( ( ( b.y * barY / docSize ) ), barY );
            // Center a tick 8 pixels wide on the scrollbar.
            xLine = ( bar.width / 2 ) - 4;
            r = new Rectangle(xLine, (int)yLine, 8, 2 );
            // Spots earlier in the list are placed first, so later spots are shifted around them.
            Point loc = findNextSpotLocation(spot, r.getLocation());
            r.setLocation(loc);
            spot.bounds = r;
        }
    }
		
	
	public HotSpot[] getHotSpots() 
    {
		return _hotSpots.toArray( new HotSpot[0] );
	}
}
