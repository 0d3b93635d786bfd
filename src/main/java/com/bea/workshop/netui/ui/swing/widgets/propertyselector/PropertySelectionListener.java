/*
 * Callback interface for a property tree node being selected and being resolved.
 */
package com.bea.workshop.netui.ui.swing.widgets.propertyselector;

public interface PropertySelectionListener
{
	public void propertySelectionOccurred(PropertySelectorImpl.PropertyTreeNode node);
	public void propertyHasBeenResolved(PropertySelectorImpl.PropertyTreeNode node);
}
