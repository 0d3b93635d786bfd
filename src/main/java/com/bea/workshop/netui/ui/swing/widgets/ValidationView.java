/*
 * Lets the scrollbar map a hotspot into view coordinates, read the view size and select an object.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Dimension;
import java.awt.Rectangle;

public interface ValidationView {
  
  public Rectangle  convertToViewCoordinates(HotSpot spot);
  public Dimension  getViewSize();
  
  public void setSelectedObject(Object object, boolean transientSelection);
  
}
