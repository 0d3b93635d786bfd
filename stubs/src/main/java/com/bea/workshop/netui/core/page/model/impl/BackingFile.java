/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import java.util.List;

import org.eclipse.jdt.core.IType;

import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.structure.RaisedActionStructure;

/** The @Jpf.FacesBacking class of a Faces page. */
public class BackingFile extends ModelObject implements IBackingFile {

    private final IType _type;

    BackingFile(PageModel model, IType type) {
        super(model, "backingFile");
        _type = type;
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public IType getArtifact() {
        return _type;
    }

    /** The handler methods, and the handlers the page names that the class lacks. */
    public List<ICommandHandler> getCommandHandlers() {
        return getModel().getModelObjectsByClass(ICommandHandler.class);
    }

    public ICommandHandler getCommandHandler(String name) {
        for (ICommandHandler handler : getCommandHandlers()) {
            if (handler.getName().equals(name)) {
                return handler;
            }
        }
        return null;
    }

    public List<IBackingFileControlReference> getControlReferences() {
        return getModel().getModelObjectsByClass(IBackingFileControlReference.class);
    }

    /** Adds a @Jpf.CommandHandler method raising the actions; it returns the first one's name. */
    public void requestAddCommandHandler(String name, List<RaisedActionStructure> raisedActions) {
        ((PageModel) _model).addCommandHandler(name, raisedActions);
    }
}
