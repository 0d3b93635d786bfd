/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IStatus;

/**
 * Several edits of a model run as one request: the model re-reads its sources and sends its
 * events once, after the request.
 */
public interface ISingleEditRequest {

    IStatus runRequest() throws ModelEditException;
}
