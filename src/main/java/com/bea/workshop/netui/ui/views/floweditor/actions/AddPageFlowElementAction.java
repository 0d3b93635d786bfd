/*
 * Base for the add-node actions. It records which pane the new element belongs to and, through
 * addModelListener, attaches a listener to the page-flow model. When the listener sees a link
 * added, it queues itself to run once the model update finishes; it then selects the new element
 * together with that link. Subclasses call addModelListener before issuing their model request so
 * the Added event is not missed.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

import org.eclipse.jface.action.Action;

public abstract class AddPageFlowElementAction extends Action {
	/**
	 * Decides which end of the new link is selected: the origin for the upstream pane, otherwise
	 * the destination.
	 */
	protected SelectablePaneType _pane;
	/**
	 * The model from the latest addModelListener call; the listener removes itself from this
	 * model.
	 */
	protected IPageFlowModel _model;
	
	protected AddPageFlowElementAction(SelectablePaneType pane) {
		_pane= pane;
	}
	
	protected void addModelListener(IPageFlowModel model) {
		assert model != null;
		
		_model= model;
		// Each call attaches a new listener instance.
		_model.addListener(new SelectNewNodeListener());
	}
	
	protected class SelectNewNodeListener implements IModelListener, IModelUpdateFinishedRunnable {
		private ILink _newLink;

		public void modelChanged(ModelEvent pfe) {
			IModelObject source= pfe.getSource();
			
			// Keeps the most recently added link and queues this listener on the flow editor.
			if (pfe.getType().equals(ModelEvent.Type.Added) && source instanceof ILink) {
				_newLink= (ILink) source;
	
				FlowEditor.get().addModelUpdateFinishedRunnable(this);
			} else if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished)) {
				FlowEditorUtil.handleFlowEditorDismissed(pfe, this);
			}
		}

		public boolean run() {
			// Returns false when no link was added, leaving the listener registered.
			if (_newLink == null) {
				return false;
			}
			
			// Removed before selecting, so one listener handles a single link.
			_model.removeListener(this);
			
			IPageFlowModelObject newElement = _pane == SelectablePaneType.UpstreamPane
											? _newLink.getOrigin()
											: _newLink.getDestination();
			
			// Select the newly added element together with its new link.
			FlowEditorUtil.ElementSelectionRunnable runnable = new FlowEditorUtil.ElementSelectionRunnable(newElement, _pane) {
				protected ILink getAssociatedLink() {
					return SelectNewNodeListener.this._newLink;
				}
			};
			runnable.run();
			
			return true;
		}	
	}
}
