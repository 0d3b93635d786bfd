/*
 * Opens the command handler dialog for a Faces page reference. setPageReference must be called
 * before run, since run passes the stored reference straight to the dialog, and the setter asserts
 * it is non-null and a Faces page.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.dialogs.CommandHandlerDialog;

public class NewCommandHandlerAction extends AbstractModelAction
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewCommandHandlerAction.class);

    private IPageReference _pageReference;

    public NewCommandHandlerAction()
    {
        super(_resourceLoader.resource("text"), null);
    }

    public void run()
    {
        CommandHandlerDialog chd = new CommandHandlerDialog(_pageReference);
        chd.create();
        chd.open();
    }

    public void setPageReference(IPageReference pageReference)
    {
        _pageReference = pageReference;
        assert(_pageReference != null);
        assert(_pageReference.isFaces());
    }
}
