/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

/** A node links leave from. */
public interface ILinkOrigin extends IPageFlowModelObject {

    List<ILink> getOutgoingLinks();
}
