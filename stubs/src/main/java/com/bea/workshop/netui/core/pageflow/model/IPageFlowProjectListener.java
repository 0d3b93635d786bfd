/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

/** Hears changes of the set of page flows of a project. */
public interface IPageFlowProjectListener {

    /** The set of page flows in the project may have changed. */
    void pageFlowProjectChanged(PageFlowProject project);

    void sharedFlowFilesChanged(Collection<IFile> oldSharedFlowFiles, Collection<IFile> currentSharedFlowFiles);
}
