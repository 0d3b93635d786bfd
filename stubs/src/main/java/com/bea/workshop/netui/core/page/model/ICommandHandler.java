/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ValidationResult;

/** A command handler method of a backing file, or one the page names that doesn't exist. */
public interface ICommandHandler extends IModelObject, ISourceReference<ASTNode> {

    IPageModel getModel();

    String getName();

    List<IDiagnostic> getDiagnostics();

    IStatus requestRemove();

    void requestSetName(String name);

    ValidationResult<String> validateName(String name);
}
