/*
 * Adds a downstream link from the flow editor's focal node to an external target: either a file
 * path or an action in a shared flow. If the focal node is an action or exception handler, it
 * requests a forward on it. If it is a page reference, it raises the shared-flow action from that
 * page, first running the form wizard when the dominant local action has a form bean. Before each
 * model request it can register the inherited selection listener and always calls
 * ViewStateUtility.disable. Any other kind of focal node is left untouched.
 */
package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

import org.eclipse.core.resources.IFile;

public class AddDownstreamExternalNodeAction extends AddPageFlowElementAction {
	private String _linkLabel;
	/**
	 * Set only by the file constructor. When non-null, run adds a path forward instead of an
	 * action forward.
	 */
	private IFile _file= null;
	/**
	 * True unless the file constructor is given false. When false, run never registers the
	 * listener that selects the new link afterwards.
	 */
	private boolean _updateModel= true;
	/**
	 * Set only by the shared-flow constructor. Every branch that does not use _file reads it.
	 */
	private SharedFlowActionReference _sharedFlowActionRef= null;
	
	public AddDownstreamExternalNodeAction(SharedFlowActionReference sfActRef, String label ) {
		super(SelectablePaneType.DownstreamPane);
		
		assert sfActRef != null;
		
		_sharedFlowActionRef= sfActRef;
		_linkLabel = label;
	}
	
	public AddDownstreamExternalNodeAction(IFile file, String label, boolean updateModel ) {
		super(SelectablePaneType.DownstreamPane);
		
		assert file != null;
		
		_file= file;
		_linkLabel = label;
		_updateModel = updateModel;
	}
	
	public void run() {
		IPageFlowModelObject focalNode= FlowEditor.get().getFocalNode();
		// An explicit label wins; a null label falls back to one generated from the focal node.
		String newLinkName= (_linkLabel != null? _linkLabel : LabelGenerator.generateLinkLabel(focalNode));
		
		if (focalNode instanceof IExceptionHandler || focalNode instanceof IAction) {
			if (_updateModel) {
				addModelListener((IPageFlowModel) focalNode.getModel());
			}
			
			ViewStateUtility.disable();
			
			// The file-based constructor is the only way to reach this branch.
			if (_file != null) {
				((IForwardOrigin) focalNode).requestAddPathForward(_file, newLinkName);
			} else {
				// A file-less instance must come from the shared-flow constructor.
				assert _sharedFlowActionRef != null;
				((IForwardOrigin) focalNode).requestAddActionForward(_sharedFlowActionRef.getPathWithoutDo(), newLinkName);
			}
		} else if (focalNode instanceof IPageReference) {
			// Only the shared-flow constructor supports a page-reference focal node.
			assert _sharedFlowActionRef != null;
			
			IPageReference pageRef= (IPageReference) focalNode;
			boolean makeExplicitRequest= true;

			IAction action = _sharedFlowActionRef._sharedFlowAction;
			// The dominant action is resolved in the shared-flow action's own model, not in the
			// model of the focal page reference.
			IAction dominantAction = ((IPageFlowModel) action.getModel()).getDominantLocalAction(action.getPath());
			assert dominantAction != null : "null dominantAction";
			if (dominantAction.getFormBeanReference() != null) {
				PopFormWizardAction pfwa = new PopFormWizardAction(action, pageRef, _sharedFlowActionRef._sharedFlowReference);
				pfwa.run();
				// A wizard that returns false ends run before any listener is registered or view
				// state disabled, so nothing changes.
				if (!pfwa.getResult()) {
					return;
				}
				
				// After a successful wizard run, no raised action is requested here.
				makeExplicitRequest= false;
			} 
			
			if (_updateModel) {
				addModelListener((IPageFlowModel) focalNode.getModel());
			}
			
			ViewStateUtility.disable();
			
			if (makeExplicitRequest) {
				IPage ipage= pageRef.getPageModel().getPage();
				// Passes null as the second argument, where AddUpstreamNodeAction passes the
				// action's form class.
				ipage.requestAddRaisedAction(_sharedFlowActionRef.getPathWithoutDo(), null);
			}
		}
	}
}
