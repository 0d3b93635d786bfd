/*
 * Turns a catch or forward of an action into a validation-error forward. Each constructor fills
 * exactly one of _forward and _catch, and run branches on whether _catch is set, disabling the
 * view state first. The catch branch always passes the name "validationError"; the forward branch
 * passes that name only for a simple action and null otherwise.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class ConvertToValidationForwardAction extends Action {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ConvertToValidationForwardAction.class);
    
    private IForward _forward;
    /**
     * Null when built from a forward; run treats a non-null value as the catch case.
     */
    private ICatch _catch;

    public ConvertToValidationForwardAction(IForward fwd) {
        assert (fwd != null);
        _forward = fwd;
        init(_forward);
    }
    
    public ConvertToValidationForwardAction(ICatch c) {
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
        ViewStateUtility.disable();
        
        if (_catch != null) {
            ICatchOrigin origin = _catch.getOrigin();
            assert (origin instanceof IAction);
            IAction action = (IAction) origin;

            // A catch always becomes a forward named "validationError", whether or not the action
            // is simple.
            action.requestChangeCatchToValidationForward(_catch, "validationError");
        }
        else {
            IForwardOrigin origin = _forward.getOrigin();
            assert (origin instanceof IAction);
            IAction action = (IAction) origin;

            String name= null;
            if (action.isSimple()) {
                // Only a simple action gets the fixed name; any other action passes null.
                name = "validationError";
            }

            action.requestChangeForwardToValidationErrorForward(_forward, name);
        }
    }
}
