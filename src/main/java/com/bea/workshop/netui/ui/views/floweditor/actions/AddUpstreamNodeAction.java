/*
 * Adds a link into the flow editor's focal node from a new node shown in the upstream pane. A new
 * action gets a catch or a forward toward the focal node. A new page reference raises the focal
 * action from that page, through the form wizard when the action has a form class. A new exception
 * handler forwards to the focal action. The selection listener is registered and
 * ViewStateUtility.disable called before each model request.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

public class AddUpstreamNodeAction extends AddPageFlowElementAction {
	private IPageFlowModelObject _newNode;
	private String _linkLabel;
	
	public AddUpstreamNodeAction(IPageFlowModelObject newUpstreamNode) {
		this(newUpstreamNode, null);
	}
	public AddUpstreamNodeAction(IPageFlowModelObject newUpstreamNode, String label) {
		super(SelectablePaneType.UpstreamPane);
		
		_newNode= newUpstreamNode;
		_linkLabel= label;
	}
	
	public void run() {
		IPageFlowModelObject focalNode= FlowEditor.get().getFocalNode();
		
		// The focal node here may be an exception handler, which gets a catch, or otherwise a path
		// destination, which gets a forward.
		if (_newNode instanceof IAction) {
			addModelListener((IPageFlowModel) focalNode.getModel());
			ViewStateUtility.disable();
			
			IAction action= (IAction) _newNode;
			
			if (focalNode instanceof IExceptionHandler) {
				IExceptionHandler eh= (IExceptionHandler) focalNode;
				action.requestAddCatch(eh, eh.getExceptionType(), "ExceptionKey");
			} else {
				// The generated label comes from the new action, not from the focal node.
				action.requestAddForward((IPathDestination) focalNode, (_linkLabel != null? _linkLabel : LabelGenerator.generateLinkLabel(action)));
			}
		} else if (_newNode instanceof IPageReference) {
			// The page-reference case needs an action as the focal node.
			assert focalNode instanceof IAction;
			
			IPageReference page= (IPageReference) _newNode;
			IAction action= (IAction) focalNode;
			
			// Only a successful wizard run registers the listener; this branch makes no
			// raised-action request itself.
			if (action.getFormClass() != null) {
				PopFormWizardAction pfwa = new PopFormWizardAction( action, page );
				pfwa.run();
				
				if (pfwa.getResult()) {
					addModelListener((IPageFlowModel) focalNode.getModel());
					ViewStateUtility.disable();
				}
			} else {
				addModelListener((IPageFlowModel) focalNode.getModel());
				ViewStateUtility.disable();

				// The page model is looked up from the page reference's file.
				IPageModel pageModel = PageManager.getPageModel(page.getFile());
				IPage pageModelPage = pageModel.getPage();
				// This branch runs only when getFormClass returned null, so null is passed as the
				// form class.
				pageModelPage.requestAddRaisedAction( action.getName(), action.getFormClass() );
			}
		} else {
			// Any other new node must be an exception handler linking to a focal action.
			assert _newNode instanceof IExceptionHandler && focalNode instanceof IAction;
			
			addModelListener((IPageFlowModel) focalNode.getModel());
			ViewStateUtility.disable();
			
			IExceptionHandler eh= (IExceptionHandler) _newNode;
			
			// The label is generated from the handler, and _linkLabel is ignored.
			eh.requestAddForward((IPathDestination) focalNode, LabelGenerator.generateLinkLabel(eh));
		} 
	}
}
