/*
 * Opens the selected element's own context menu at the top-left corner of its bounds. With no
 * selection, it does nothing.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.IAction;

public class FlowEditorContextRenderSelectedElementContextMenu extends AbstractContextAction {
	public void run(IAction action) {
		ISelectable selection= SelectionManager.get().getCurrentSelection();
		
		if(selection == null) {
			return;
		}
		
		// The bounds' x and y become the menu position; bounds at (40, 120) open the menu at (40,
		// 120).
		Rectangle bounds= selection.getBounds();
		
		selection.renderContextMenu(bounds.x, bounds.y);
	}
}
