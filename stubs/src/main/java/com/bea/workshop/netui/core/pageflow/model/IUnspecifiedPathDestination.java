/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** The destination of a forward whose path is empty. */
public interface IUnspecifiedPathDestination extends IPathDestination {

    IForward getForward();
}
