/*
 * Vertical scrollbar that paints a small tick for each hotspot. setHotSpots stores the list, and
 * setTicks gives each spot bounds inside the track from the view's coordinates, nudging ticks
 * apart. paintComponent fills those bounds in the diagnostic color for the spot's type. Mouse
 * moves and presses find the tick under the pointer and switch cursor and tooltip; a press also
 * selects the spot's component through the ValidationView. Tick positions use the bar's current
 * size, so they come out right only once the bar is laid out.
 */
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

/**
 * The user interface for NetUI validation.  Shows hotspots that correspond to
 * the errors and warning found in the NetUI viewer structure.
 */
public class ValidationScrollBar extends JScrollBar {
    private static final long serialVersionUID = 1L;
	protected List<? extends HotSpot> _hotSpots = new ArrayList<HotSpot>();

  protected MultiLineToolTip         _toolTip;
  
  protected ValidationView           _view;
  
  protected static final int         ERROR_MARGIN = 2;
  
  protected SbMouseListener          _sbMouseListener    = new SbMouseListener();
  protected SbMotionListener         _sbMotionListener   = new SbMotionListener();
  
  
  public ValidationScrollBar(ValidationView view) {
    super(JScrollBar.VERTICAL);
    _view = view;
    addMouseListener(_sbMouseListener);
    addMouseMotionListener(_sbMotionListener);
    // Creating the tooltip now makes _toolTip non-null before the mouse handlers set its
    // background.
    createToolTip();    // defeat 'lazy init' for this
  }
  
  
  class SbMouseListener extends MouseAdapter {
    
    public void mousePressed(MouseEvent evt) {
      doMouseClicked(evt);
    }
  }
  
  
  class SbMotionListener extends MouseMotionAdapter {
    
    public void mouseMoved(MouseEvent evt) {
      doMouseMoved(evt);
    }
  }
  
  
  public void dispose() {
    if (_hotSpots != null)
      _hotSpots.clear();
    // Leaves the list, listeners, tooltip and view null, so the bar is not meant to be painted or
    // given spots afterwards.
    _hotSpots = null;
    removeMouseListener(_sbMouseListener);
    removeMouseMotionListener(_sbMotionListener);
    _sbMouseListener    = null;
    _sbMotionListener   = null;
    _toolTip            = null;
    _view               = null;
  }
  
  
  @Override
public JToolTip createToolTip() {
    // Returns the same instance on every call, so colors set on _toolTip apply to the tooltip
    // Swing shows.
    if (_toolTip == null) {
      _toolTip = new MultiLineToolTip();
      _toolTip.setComponent(this);
    }
    return _toolTip;
  }
  
  
  public void doMouseMoved(MouseEvent evt) {
    
    HotSpot spot = findHotSpot(evt.getPoint());
    
    if (spot != null) {
      
      // Set the cursor and tooltip
      
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      // The parent's cursor is set as well, which needs the bar to sit inside a container.
      getParent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      
      setToolTipText(spot.getToolTipText());
      _toolTip.setBackgroundColor(PrefsUtil.getDiagnosticColor(spot.type, true));
      _toolTip.setVisible(true);
    }
    else {
      
      // Unset the cursor and tooltip
      
      setCursor(Cursor.getDefaultCursor());
      getParent().setCursor(Cursor.getDefaultCursor());
      setToolTipText(null);
    }
  }
  
  
  public void doMouseClicked(MouseEvent evt) {
      HotSpot spot = findHotSpot(evt.getPoint());
      
      if (spot != null) {
          // Select the spot's component in the view
          
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          
          _view.setSelectedObject(spot.getSelectableComponent(), true);
          setToolTipText(spot.getToolTipText());
          _toolTip.setBackgroundColor(PrefsUtil.getDiagnosticColor(spot.type, true));
        }
      else {
        
        // Unset the cursor and tooltip
        
        setCursor(Cursor.getDefaultCursor());
        setToolTipText(null);
      }
  }
  
  
  protected HotSpot findHotSpot(Point p) {
    // Returns the first spot in list order whose bounds contain p, or p shifted 2 pixels up or
    // down; spots with null bounds never match.
    Iterator<? extends HotSpot> it = _hotSpots.iterator();
    while (it.hasNext()) {
      HotSpot spot = it.next();
      
      // spots without bounds are ignored
      if (spot.bounds == null) {
        continue;
      }

      if (spot.bounds.contains(p)) { // Spot is there?
        
        return spot;
      }
      else if (ERROR_MARGIN > 0) { // Account for little errors
        
        Point margin = new Point(p);
        margin.y -= ERROR_MARGIN;
        if (spot.bounds.contains(margin)) {
          return spot;
        }
        
        margin = new Point(p);
        margin.y += ERROR_MARGIN;
        if (spot.bounds.contains(margin)) {
          return spot;
        }
      } // margin for error
    } // forall spots
    return null;
  }
  
  
  
  /**
   * Only p.x is used: the y comes from the view's rectangle for the spot and is then moved off any
   * occupied tick.
   */
  protected Point findNextSpotLocation(HotSpot spot, Point p) {
    // Figure out our starting y, it better be there
    
    Rectangle bounds = _view.convertToViewCoordinates(spot);
    
    // Force a min y span so spots don't get too close together
    
    return searchForDuplicateTicks(new Point(p.x, bounds.getLocation().y));
  }
  
  
  
  protected Point searchForDuplicateTicks(Point curPoint) {
    
    if (findHotSpot(curPoint) == null) {
      return curPoint;
    }
    
    // Tries +2, -2, +4, -4 and so on up to 12 pixels away, twelve points in all. The ±2 hit margin
    // means a 2-pixel tick at y 100 blocks 98 to 103, so a search from 100 first finds 104 free.
    for (int ySpacing = ERROR_MARGIN; ySpacing <= 2 * 3 * ERROR_MARGIN; ySpacing += ERROR_MARGIN) {
      
      // Search down
      
      Point newPoint = new Point(curPoint.x, curPoint.y + ySpacing);
      if (findHotSpot(newPoint) == null) {
        return newPoint;
      }
      
      // Search up
      
      newPoint = new Point(curPoint.x, curPoint.y - ySpacing);
      if (findHotSpot(newPoint) == null) {
        return newPoint;
      }
    }
    
    // No good
    
    return curPoint;
  }
  
  
  @Override
public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // Fill the tab ticks
    
    Iterator<? extends HotSpot> it = _hotSpots.iterator();
    while (it.hasNext()) {
      HotSpot spot = it.next();
      Rectangle r = spot.bounds;
      
      if (r == null) continue;
      
      g.setColor(PrefsUtil.getDiagnosticColor(spot.type));
      g.fill3DRect(r.x, r.y, r.width, r.height, false);
    }
  }
  
  
  public void setHotSpots(List<? extends HotSpot> spots) {
    _hotSpots = spots;
    setTicks();
    repaint();
  }
  
  
  protected void setTicks() {
    Rectangle bar   = getBounds();
    // Track length without the two square end regions as tall as the bar is wide: a bar 16 wide
    // and 416 high gives 384.
    double    barY  = bar.height - 2 * bar.width;
    
    double docSize = _view.getViewSize().height;
    
    // For each hotspot, compute a tab to place in the scrollbar.
    
    Iterator<? extends HotSpot> it = _hotSpots.iterator();
    while (it.hasNext()) {
      HotSpot         spot = it.next();
      Point            b = spot.getSpotLocation();
      // Proportional position clamped to the track: document height 1200 and spot y 600 give 192;
      // findNextSpotLocation later replaces this y.
      double yLine   = Math.min((b.y * barY) / docSize, barY);
      int    xLine   = bar.width / 2 - 4;
      Rectangle r       = new Rectangle(xLine, (int) yLine, 8, 2);
      
      // Spots earlier in the list already hold their new bounds, so each tick is steered away from
      // ticks placed before it.
      Point loc = findNextSpotLocation(spot, r.getLocation());
      // Clamping runs after the search and keeps ticks off the end regions; with width 16, any y
      // at or below 16 becomes 18.
      if (loc.y <= bar.width) loc.y = bar.width + 2;
      if (loc.y >= (bar.height - bar.width)) loc.y = bar.height - bar.width - 4;
      r.setLocation(loc);
      
      spot.bounds = r;
    }
  }
  
  
  public HotSpot[] getHotSpots() {
    // Copies into a new array, so callers can't change the list through it.
    return _hotSpots.toArray(new HotSpot[0]);
  }
}
