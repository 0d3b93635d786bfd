/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.resources.IFile;

/** What forwards leave from: an action, an exception handler or the controller (global forwards). */
public interface IForwardOrigin extends ILinkOrigin {

    List<IForward> getForwards();

    /** The forward of that name, or null. */
    IForward getForward(String name);

    /** Adds a forward to the named action of this flow. */
    void requestAddActionForward(String actionName, String forwardName);

    /** Adds a forward with the given path. */
    void requestAddPathForward(String path, String forwardName);

    /** Adds a forward to the given file (a page or another flow's controller). */
    void requestAddPathForward(IFile file, String forwardName);
}
