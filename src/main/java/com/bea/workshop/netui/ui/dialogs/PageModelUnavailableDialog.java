/*
 * Shows an information dialog saying a page's model is unavailable, with the page name passed as
 * the first argument to the resource text.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;

/**
 * Warns the user that a page model is unavailable.
 */
public class PageModelUnavailableDialog
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(PageModelUnavailableDialog.class);

    public static void show(String pageName)
    {
        DialogService.showInfoDialog(_resourceLoader.resource("title"),
                                     _resourceLoader.resource("text", 
                                    		 			      new Object[] {pageName}));
    }
}
