/*
 * Turns an action's forward into a catch for an exception type the user picks. The menu entry is
 * enabled only when the forward is editable. run asks CatchExceptionTypeDialog for the type; a
 * null or empty result leaves the model unchanged, otherwise the view state is disabled and the
 * action is asked to make the change.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.ui.dialogs.CatchExceptionTypeDialog;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class ConvertToCatchAction extends Action {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ConvertToCatchAction.class);
    
    private IForward _forward;
    
    public ConvertToCatchAction(IForward fwd) {
        assert (fwd != null);
        _forward = fwd;
        setText(_resourceLoader.resource("text"));
        setEnabled(fwd.isEditable());
    }
    
    public void run() {
        IForwardOrigin origin = _forward.getOrigin();
        // The forward's origin must be an action; the cast below fails for any other origin.
        assert (origin instanceof IAction);
        IAction action = (IAction) origin;
        String catchType = CatchExceptionTypeDialog.getCatchExceptionType(action);
        if (!StringUtil.isEmpty(catchType))
        {
            // Disabled only once a type was chosen, right before the model change.
            ViewStateUtility.disable();
            action.requestChangeForwardToCatch(_forward, catchType);
        }
    }
}
