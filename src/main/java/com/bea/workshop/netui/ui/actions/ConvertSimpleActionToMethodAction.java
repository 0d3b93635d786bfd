/*
 * Converts a simple action into an action method. run first checks that the action's name is a
 * valid Java identifier; if not, it shows an info dialog naming the action and stops without
 * touching the model. Otherwise it disables the view state and asks the action to convert itself.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class ConvertSimpleActionToMethodAction extends Action {
    private final IAction _action;

    private static final ResourceLoader _resourceLoader = new ResourceLoader(
            ConvertSimpleActionToMethodAction.class);

    //
    // Constructor
    //
    public ConvertSimpleActionToMethodAction(IAction action) {
        // Only a non-null simple action may be converted; these checks run only with assertions
        // enabled.
        assert (action != null);
        assert (action.isSimple());

        _action = action;

        setText(_resourceLoader.resource("text"));
    }

    @Override
    public void run() {
        // Validate the name of the method
        if (!JavaUtil.isIdentifier(_action.getName())) {
            DialogService.showInfoDialog(_resourceLoader.resource("invalid-name-title"),
                    _resourceLoader.resource("invalid-name-msg", _action.getName()));
            // Leaves the model unchanged when the name is not an identifier.
            return;
        }

        ViewStateUtility.disable();
        _action.requestConvertToMethod();
    }
}
