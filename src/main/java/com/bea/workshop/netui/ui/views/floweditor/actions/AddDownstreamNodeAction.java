/*
 * Adds a link from the flow editor's focal node to a given link-destination node shown in the
 * downstream pane. The focal node's type picks the request. An exception handler gets a forward. A
 * page reference paired with an action raises that action from the page, through the form wizard
 * when the resolved action has a form bean. Otherwise the focal node is treated as an action and
 * gets a catch or a forward. Each path registers the selection listener and calls
 * ViewStateUtility.disable before the model request, so the new link can be selected once it is
 * added.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.ui.dialogs.PageModelUnavailableDialog;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

public class AddDownstreamNodeAction extends AddPageFlowElementAction {
	/**
	 * Always an ILinkDestination, as the constructor checks.
	 */
	private IPageFlowModelObject _newNode;
	private String _linkLabel;
	
	public AddDownstreamNodeAction(IPageFlowModelObject newDownstreamNode) {
		// A null label makes the action branch generate one from the focal node.
		this(newDownstreamNode, null);
	}
	public AddDownstreamNodeAction(IPageFlowModelObject newDownstreamNode, String label) {
		super(SelectablePaneType.DownstreamPane);
		
		// The check happens at construction, so run can cast _newNode to IPathDestination without
		// rechecking.
		if (!(newDownstreamNode instanceof ILinkDestination)) {
			throw new IllegalArgumentException("Expected the new downstream node to be a link dstination");
		} 
		
		_newNode= newDownstreamNode;
		_linkLabel= label;
	}
	
	public void run() {
		IPageFlowModelObject focalNode= FlowEditor.get().getFocalNode();
		
		// This branch ignores _linkLabel and always uses a generated label.
		if (focalNode instanceof IExceptionHandler) {
			addModelListener((IPageFlowModel) focalNode.getModel());
			
			ViewStateUtility.disable();
			
			((IExceptionHandler) focalNode).requestAddForward((IPathDestination) _newNode, LabelGenerator.generateLinkLabel(focalNode));
		} else if (focalNode instanceof IPageReference && _newNode instanceof IAction) {
			IPageReference page= (IPageReference) focalNode;
			IAction action= (IAction) _newNode;
			IPageModel pageModel = PageManager.getPageModel(page.getFile());
			// An invalid page model shows a dialog and returns before any listener is registered.
			if (!pageModel.isValidState()) {
				PageModelUnavailableDialog.show(page.getFile().getName());
				return;
			}
			IPage pageModelPage = pageModel.getPage();
			IAction dominantAction= null;

			// Resolves the action used for the page. A global action is used as is; an existing
			// local one is replaced by its dominant local action; otherwise dominantAction stays
			// null.
			if (action.isGlobal()) {
				// don't worry about trying to calculate a dominant action if we
				// are already a global action.
				dominantAction = action;
			} else if (action.artifactExists()) {
				dominantAction= ((IPageFlowModel) focalNode.getModel()).getDominantLocalAction(action.getPath());
				assert dominantAction != null : "null dominantAction";
			}

			// With a form bean, only a successful wizard run registers the listener and disables
			// view state; no raised action is requested here.
			if (dominantAction != null && dominantAction.getFormBeanReference() != null) {
				PopFormWizardAction pfwa = new PopFormWizardAction( dominantAction, page );
				pfwa.run();
				
				if (pfwa.getResult()) {
					addModelListener((IPageFlowModel) focalNode.getModel());
					ViewStateUtility.disable();
					
				}
			} else {
				// For example, a non-global action whose artifact does not exist leaves
				// dominantAction null, so the action's own name is raised.
				String actionName = dominantAction != null ? dominantAction.getName() : action.getName();
				addModelListener( (IPageFlowModel) focalNode.getModel() );
				ViewStateUtility.disable();

				pageModelPage.requestAddRaisedAction( actionName, null );
			}
		} else {
			// Every other combination ends here, and the focal node must then be an action.
			assert focalNode instanceof IAction;
			IAction iaction= (IAction) focalNode;
			
			addModelListener((IPageFlowModel) focalNode.getModel());
			ViewStateUtility.disable();
			if (_newNode instanceof IExceptionHandler) {
				IExceptionHandler eh= (IExceptionHandler) _newNode;
				
				// The catch uses the handler's own exception type and the fixed key string shown.
				iaction.requestAddCatch(eh, eh.getExceptionType(), "ExceptionKey");
			} else {
				iaction.requestAddForward((IPathDestination) _newNode, (_linkLabel != null? _linkLabel : LabelGenerator.generateLinkLabel(focalNode)));
			}
		} 
	}
}
