/*
 * Turns a catch or a validation-error forward into an ordinary forward of its owning action. Each
 * constructor fills exactly one of _forward and _catch, and run branches on whether _catch is set.
 * For a simple action, the forward name comes from NewConditionalForwardDialog, and a null answer
 * stops without changing the model. A non-simple action gets a generated link label in the catch
 * branch but a null name in the forward branch.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class ConvertToForwardAction extends Action {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ConvertToForwardAction.class);
    
    private IForward _forward;
    /**
     * Null when built from a forward; run treats a non-null value as the catch case.
     */
    private ICatch _catch;

    public ConvertToForwardAction(IForward fwd) {
        assert (fwd != null);
        _forward = fwd;
        init(_forward);
    }
    
    public ConvertToForwardAction(ICatch c) {
        assert (c != null);
        _catch = c;
        init(_catch);
    }
    
    private void init(IPageFlowModelObject pfmObj) {
        setText(_resourceLoader.resource("text"));
        // Enabled only when the catch or forward is editable.
        setEnabled(pfmObj.isEditable());
    }
    
    public void run() {
        // Called before any dialog opens, so it has already run even when the user's answer aborts
        // the change.
        ViewStateUtility.disable();
        
        if (_catch != null) {
            ICatchOrigin origin = _catch.getOrigin();
            assert (origin instanceof IAction);
            IAction action = (IAction) origin;

            String name= null;
            if (action.isSimple()) {
                // Asks for a condition name for the new forward; null ends run with no model
                // change.
                name = NewConditionalForwardDialog.getNewForwardCondition(action, null);
                if (name == null) {
                    return;
                }
            } 
            else {
                // A non-simple action needs no condition, so a name is generated from the action.
                name = LabelGenerator.generateLinkLabel(action);
            }

            action.requestChangeCatchToForward(_catch, name);
        }
        else {
            IForwardOrigin origin = _forward.getOrigin();
            assert (origin instanceof IAction);
            IAction action = (IAction) origin;

            String name= null;
            if (action.isSimple()) {
                name = NewConditionalForwardDialog.getNewForwardCondition(action, null);
                if (name == null) {
                    return;
                }
            }

            // For a non-simple action the name stays null.
            action.requestChangeValidationErrorForwardToForward(_forward, name);
        }
    }
}
