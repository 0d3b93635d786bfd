/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Where a model object stands in Java source; T is the kind of its declaring node.
 */
public interface ISourceReference<T extends ASTNode> {

    /** The declaring node (annotation, method, field or type) in a fresh parse of the source. */
    T getASTNode();

    /** The type whose source declares the object. */
    IType getDeclaringType();

    /** The offset of the declaration in its compilation unit, or -1. */
    int getStartPosition();
}
