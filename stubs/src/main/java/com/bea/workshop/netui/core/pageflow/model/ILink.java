/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.ISourceReference;

/** An edge of the page flow graph: a forward, a catch or a page's action call. */
public interface ILink extends IPageFlowModelObject, ISourceReference<ASTNode> {

    ILinkOrigin getOrigin();

    ILinkDestination getDestination();

    void requestSetDestination(ILinkDestination destination);
}
