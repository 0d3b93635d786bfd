/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import com.bea.workshop.common.model.IInheritable;

/** A catch of an action or of the controller: to an exception handler method or to a path. */
public interface ICatch extends ILink, IInheritable {

    ICatchOrigin getOrigin();

    String getExceptionType();

    String getMessage();

    String getMessageKey();

    boolean isOverriding();

    void requestSetPath(String path);
}
