/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

/** The properties reachable from a root expression, as a tree. */
public interface ExpressionTree {

    /** A synthetic node standing for the root object. */
    ExpressionNode getRootNode();
}
