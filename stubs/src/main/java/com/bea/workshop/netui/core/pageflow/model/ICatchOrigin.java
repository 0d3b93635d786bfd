/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

/** What catches belong to: an action or the controller. */
public interface ICatchOrigin extends ILinkOrigin {

    List<ICatch> getCatches();

    /** The catch of that exception type, or null. */
    ICatch getCatch(String exceptionType);
}
