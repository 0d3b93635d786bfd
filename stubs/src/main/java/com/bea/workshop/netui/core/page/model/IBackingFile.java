/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import java.util.List;

import org.eclipse.jdt.core.IType;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.page.structure.RaisedActionStructure;

/** The JSF backing bean class of a Faces page: its command handlers and control fields. */
public interface IBackingFile extends IModelObject {

    IPageModel getModel();

    /** The backing class. */
    IType getArtifact();

    List<ICommandHandler> getCommandHandlers();

    /** The command handler of that name, or null. */
    ICommandHandler getCommandHandler(String name);

    List<IBackingFileControlReference> getControlReferences();

    /** Adds a command handler method that raises the given actions (none when null). */
    void requestAddCommandHandler(String name, List<RaisedActionStructure> raisedActions);
}
