/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** What a forward can lead to: a page, an action, another flow, a return... */
public interface IForwardDestination extends ILinkDestination {
}
