/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import com.bea.workshop.common.model.ValidationResult;

/** A return action a nested flow's exit forward names. */
public interface IReturnAction extends IForwardDestination {

    String getName();

    void requestSetName(String name);

    ValidationResult<String> validateName(String name);
}
