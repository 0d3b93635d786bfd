/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** A destination a forward names by path. */
public interface IPathDestination extends IForwardDestination {

    /** The path as written in the source. */
    String getPath();

    /** The path as a forward of this flow writes it. */
    String getForwardPath();
}
