/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

/** Another page flow a forward leads to (a nested flow or a flow in another directory). */
public interface IExternalPageFlow extends IFileDestination, IArtifactModelObject {

    boolean isNested();

    /** The actions of that flow pages of this one raise. */
    List<IAction> getRaisedActions();
}
