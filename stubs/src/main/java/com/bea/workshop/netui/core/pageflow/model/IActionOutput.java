/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/** An action output of a forward: a value the forward hands to the page. */
public interface IActionOutput extends IPageFlowModelObject {

    String getName();

    String getType();

    /** The type hint (e.g. a generic type), or null. */
    String getTypeHint();

    boolean isRequired();
}
