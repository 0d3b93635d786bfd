package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * I am an item that goes on the source navigator.  I represent something of interest
 * to the user that resides on another editor such as the flow editor.  I display a tick
 * on the appropriate scrollbar (using {@link JpfValidationScrollBar}) and,
 * when clicked, I scroll the flow editor to whatever it is that I represent and select it.
 * If it is text in appropriate node or edge, then it is also selected.  I provide the proper
 * mouse information, tooltip text and color to {@link JpfValidationScrollBar}.
 */
abstract public class HotSpot 
{
	/**
	 * A spot's type is passed to PrefsUtil.getDiagnosticColor to choose the tick and tooltip
	 * colour.
	 */
	public static final int SPOT_ERROR = 0;
	public static final int SPOT_WARNING = 1;
	public static final int SPOT_INFO = 2;

	/**
	 * JpfValidationScrollBar.setTicks sets this in scrollbar coordinates. Until then it is null,
	 * and such spots are neither drawn nor hit.
	 */
	public Rectangle bounds;
	public int type = SPOT_ERROR;

	/**
	 * Spots are of error type unless a type is given.
	 */
	public HotSpot() {
		this(SPOT_ERROR);
	}
	
	
	public HotSpot(int type) {
		this.type = type;
	}

	
	/**
	 * I get the location where I want my point to show up on the associated source navigator scrollbar such
	 * that I correspond to something in the flow editor.
	 * @return the location.
	 */
	abstract public Point getSpotLocation();
	
	
	/**
	 * I get the bounding box of the object in the flow editor that I correspond to.
	 * @return the bounding box
	 */
	abstract public Rectangle getBoundingBoxForComp();
	
	/**
	 * I get the text that should appear in the tooltip when this spot is selected.
	 * @return the tooltip text.
	 */
	abstract public String getToolTipText();

	
	/**
	 * I get the object in the flow editor that this hot spot represents.
	 * @return the object associated with this hot spot.
	 */
	abstract public Object getSelectableComponent();
	
}
