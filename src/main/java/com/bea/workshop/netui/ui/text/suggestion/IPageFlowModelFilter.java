/*
 * Supplies a subset of page flow model objects, with optional controller inclusion, and looks up
 * objects by label.
 */
package com.bea.workshop.netui.ui.text.suggestion;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;

import java.util.List;

public interface IPageFlowModelFilter
{
	public boolean includeController();
	public void setIncludeController(boolean includeController);
	public List<IPageFlowModelObject> getFilteredObjects();
	public List<IPageFlowModelObject> getModelObjectsByLabel(String label);
}
