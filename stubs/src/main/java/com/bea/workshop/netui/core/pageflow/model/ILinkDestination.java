/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

/** A node links arrive at. */
public interface ILinkDestination extends IPageFlowModelObject {

    List<ILink> getIncomingLinks();
}
