/*
 * Menu action that changes a navigate-to element to the type given at construction. Its label is
 * the "text" resource followed by that value, and run calls ViewStateUtility.disable before asking
 * the element to change its type.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

/**
 * Changes a navigate-to element to a specific type (e.g. page, action, etc).
 * 
 * @see INavigateTo#requestSetType(String)
 */
public class ConvertReturnToAction extends Action {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(
            ConvertReturnToAction.class);

    private final INavigateTo _returnTo;
    private final String _newReturnToVal;

    public ConvertReturnToAction(INavigateTo rt, String newValue) {
        _returnTo = rt;
        _newReturnToVal = newValue;
        // E.g. a value of "page" gives the label text resource plus " page".
        setText(_resourceLoader.resource("text") + " " + _newReturnToVal);
    }

    @Override
    public void run() {
        ViewStateUtility.disable();
        _returnTo.requestSetType(_newReturnToVal);
    }
}
