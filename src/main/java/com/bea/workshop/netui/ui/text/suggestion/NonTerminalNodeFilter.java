/*
 * Gathers the actions, page references, exception handlers and external page flows of one page
 * flow model. getFilteredObjects collects them by type and can append the controller, while
 * getModelObjectsByLabel keeps only those whose label equals the given text exactly. With a null
 * model, getFilteredObjects and the one-argument lookup return empty lists. setPageFlowModel keeps
 * only a model that reports it has been updated.
 */
package com.bea.workshop.netui.ui.text.suggestion;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Model filter class.
 * Contains stripped down logic to retrieve a filtered
 * list of PageFlow model nodes that are non-terminal
 * in the page flow.  This includes pages, actions,
 * exception handlers and external page flows.
 */
public class NonTerminalNodeFilter implements IPageFlowModelFilter
{
	private boolean _includeController = false;
	/**
	 * This order sets the order of getFilteredObjects' result: all actions first, then page
	 * references, exception handlers and external page flows.
	 */
	protected static final Class[] _NODE_TYPES_ = {IAction.class, IPageReference.class, IExceptionHandler.class, IExternalPageFlow.class};
	protected IPageFlowModel _pageFlowModel = null;

	public NonTerminalNodeFilter(IPageFlowModel model)
	{
		_pageFlowModel = model;
	}

	public List<IPageFlowModelObject> getFilteredObjects()
	{
		Vector<IPageFlowModelObject> nonTerminalNodes = new Vector<IPageFlowModelObject>();

		if (_pageFlowModel != null)
		{
			for (Class nextClass : _NODE_TYPES_)
				nonTerminalNodes.addAll(_pageFlowModel.getModelObjectsByClass(nextClass));

			IController controller = _pageFlowModel.getController();

			// The controller is appended only when requested and when it has at least one outgoing
			// link.
			if (_includeController && controller.getOutgoingLinks().size() > 0)
				nonTerminalNodes.add(controller);
		}

		return nonTerminalNodes;
	}

	public List<IPageFlowModelObject> getModelObjectsByLabel(String label)
	{
		List<IPageFlowModelObject> objects = new Vector<IPageFlowModelObject>();

		if (_pageFlowModel != null)
			objects = getModelObjectsByLabel(label, _NODE_TYPES_);

		return objects;
	}

	public List<IPageFlowModelObject> getModelObjectsByLabel(String label, Class[] types)
	{
		List<IPageFlowModelObject> mos = new ArrayList<IPageFlowModelObject>();
		List allObjects = _pageFlowModel.getModelObjects();
		int size = allObjects.size();
		for (int i = 0; i < size; i++)
		{
			IPageFlowModelObject mo = (IPageFlowModelObject) allObjects.get(i);
			ILabelProvider labelProvider = (ILabelProvider) mo.getAdapter(ILabelProvider.class);
			String thisLabel = labelProvider.getText(mo);

			// Breaking the labelled loop after the first matching type adds an object assignable
			// to several listed types only once.
			loop: for (Class checkClass : types)
				if (checkClass.isAssignableFrom(mo.getClass()))
					if (thisLabel.equals(label))
					{
						mos.add(mo);
						break loop;
					}
		}

		return mos;
	}

	public void setPageFlowModel(IPageFlowModel model)
	{
		if (model != _pageFlowModel)
		{
			// A different model that is null or not yet updated clears the field, so later lookups
			// return empty lists; passing the current model changes nothing.
			if (model != null && model.hasBeenUpdated())
				_pageFlowModel = model;
			else
				_pageFlowModel = null;
		}
	}

	public boolean includeController()
	{
		return _includeController;
	}

	public void setIncludeController(boolean includeController)
	{
		_includeController = includeController;
	}
}
