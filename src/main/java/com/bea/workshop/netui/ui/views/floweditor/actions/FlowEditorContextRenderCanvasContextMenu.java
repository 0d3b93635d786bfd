/*
 * Shows the context menu of the pane that holds the current selection, rendering it against the
 * FlowEditor instance. With no selection, nothing happens.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;

import org.eclipse.jface.action.IAction;

public class FlowEditorContextRenderCanvasContextMenu extends AbstractContextAction {
	public void run(IAction action) {
		ISelectable selection= SelectionManager.get().getCurrentSelection();
		
		if (selection == null) {
			return;
		}
		
		// The menu depends on the selection's pane type, not on the selected element itself.
		selection.getSelectablePaneType().renderContextMenu(FlowEditor.get());
	}
}
