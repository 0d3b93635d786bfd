/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

import java.util.List;

/** A node of an expression tree: a property reachable from a root ("form.customer.name"). */
public interface ExpressionNode {

    List<ExpressionNode> getChildren();

    /** The fully qualified type of the property. */
    String getTypeName();

    /** The property has a getter. */
    boolean isReadable();

    /** The property is an array, collection or map. */
    boolean isRepeatingType();

    /** The expression that reaches the node, in the given language. */
    String renderExpressionToString(ExpressionSvc.ELType type);
}
