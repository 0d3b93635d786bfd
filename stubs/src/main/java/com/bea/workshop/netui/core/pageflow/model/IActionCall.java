/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** A page's link to an action it raises (a form or anchor action). */
public interface IActionCall extends ILink {

    IFileDestination getOrigin();

    IAction getDestination();

    /** The action name as the page writes it. */
    String getRawActionName();

    String getLinkId();
}
