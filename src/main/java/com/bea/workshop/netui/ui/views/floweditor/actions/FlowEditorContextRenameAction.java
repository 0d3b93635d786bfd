/*
 * Renames the selected flow-editor element through the rename action that its model object's
 * IMenuProvider adapter supplies. It returns without effect when there is no selection, no model
 * object, no provider, or no enabled rename action.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;

import org.eclipse.jface.action.IAction;

public class FlowEditorContextRenameAction extends AbstractContextAction {
	public void run(IAction action) {
		ISelectable selection= SelectionManager.get().getCurrentSelection();
		
		if (selection == null) {
			return;
		}
		
		IModelObject mo= selection.getModelObject();
		
		if (mo == null) {
			return;
		}
		
		IMenuProvider menuProv= (IMenuProvider)mo.getAdapter(IMenuProvider.class);
		
		if (menuProv == null) {
			return;
		}
		
		// This runs once a provider exists, even if the rename action then turns out to be null or
		// disabled.
		selection.associateRenameDriver();
		
		IAction renameAction= menuProv.getRenameAction(mo);
		
		if (renameAction == null || !renameAction.isEnabled()) {
			return;
		}
		
		renameAction.run();
	}
}
