/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.controls.core.model.IControl;

/** A control field of a backing file. */
public interface IBackingFileControlReference extends IModelObject, ISourceReference<ASTNode>, IInheritable {

    IPageModel getModel();

    String getFieldName();

    /** The control the field's type names, or null. */
    IControl getControl();
}
