/*
 * Shows an information dialog, with title and text taken from this class's resources, telling the
 * user the page flow model cannot be obtained.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;

/**
 * Warns the user that the page flow model is unavailable.
 */
public class ModelUnavailableDialog
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ModelUnavailableDialog.class);

    public static void show()
    {
        DialogService.showInfoDialog(_resourceLoader.resource("title"),
                                     _resourceLoader.resource("text"));
    }
}
