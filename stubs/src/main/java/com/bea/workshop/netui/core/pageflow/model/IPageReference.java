/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.page.model.IPageModel;

/** A page (JSP, HTML or Faces) a forward names. */
public interface IPageReference extends IFileDestination, IArtifactModelObject, IInheritable {

    /** A Faces page (the path ends in the Faces suffix). */
    boolean isFaces();

    boolean isReadOnly();

    /** The page's model, or null when the page file is missing. */
    IPageModel getPageModel();

    /** Creates the page file when it is missing. */
    void createArtifactIfNecessary(boolean isFaces);

    /** True when the outputs don't match the page's inputs (missing or differently typed). */
    boolean doActionOutputsConflictWithPageInputs(List<IActionOutput> actionOutputs);

    IStatus requestSetPath(String path);

    ValidationResult<String> validatePath(String path);
}
