/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** The navigateTo destination of a forward: "currentPage", "previousPage" or "previousAction". */
public interface INavigateTo extends IForwardDestination {

    String CURRENT_PAGE = "currentPage";

    String getType();

    void requestSetType(String type);
}
