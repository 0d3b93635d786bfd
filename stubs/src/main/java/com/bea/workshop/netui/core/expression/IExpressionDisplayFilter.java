/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

/** Chooses which properties of a type an expression tree shows. */
public interface IExpressionDisplayFilter {

    /** True when the property of that name and type, declared by declaringType, is shown. */
    boolean isDisplayed(String declaringType, String propertyName, String propertyType);
}
