/*
 * Holds the page flow model that a subclass edits. The model stays null until setModel is called
 * or a subclass sets it, so run() code that reads getModel() needs it set first.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action that edits a page flow model. The caller sets the model before running it.
 */
public abstract class AbstractModelAction extends Action
{
    /**
     * Not final, so one action can be pointed at another model between runs.
     */
    private IPageFlowModel _model;

    /**
     * @param text the action's label, may be null
     * @param image the action's image, may be null
     */
    protected AbstractModelAction(String text, ImageDescriptor image)
    {
        super(text, image);
    }

    public IPageFlowModel getModel()
    {
        return _model;
    }

    public void setModel(IPageFlowModel model)
    {
        _model = model;
    }
}
