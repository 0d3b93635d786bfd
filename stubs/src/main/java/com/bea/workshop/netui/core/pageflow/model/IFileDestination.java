/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.core.resources.IFile;

/** A destination that is a file: a page or another flow's controller. */
public interface IFileDestination extends IPathDestination, ILinkOrigin {

    /** The file, or null when the path names no file. */
    IFile getFile();

    /** True when the file is outside this flow's directory. */
    boolean isExternal();
}
