/*
 * Shows an information dialog about overloaded actions, with title and message from this class's
 * resources. The IAction overload shows it only when that action reports itself overloaded, while
 * the no-argument overload always shows it.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;

/**
 * Informs the user about an overloaded action.
 */
public class OverloadedActionDialog
{
    private static ResourceLoader _resPkg = new ResourceLoader(OverloadedActionDialog.class);

    public static void show(IAction act)
    {
        if (act.isOverloaded())
            show();
    }
    
    public static void show()
    {
        String title = _resPkg.resource("overloaded-action-title");
        String message = _resPkg.resource("overloaded-action-msg");
        DialogService.showInfoDialog(title, message);
    }
}
