/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaCore;

import com.bea.workshop.netui.core.formbean.model.impl.BeanProperty;

/** Builds expression trees over the bean properties of Java types. */
public class ExpressionSvc {

    /** The language an expression is written in. */
    public enum ELType {
        /** A Java expression (form.getCustomer().getName()). */
        JAVA_EL_TYPE,
        /** A NetUI data binding expression (actionForm.customer.name). */
        NETUI_EL_TYPE
    }

    private static final ExpressionSvc INSTANCE = new ExpressionSvc();

    private ExpressionSvc() {
    }

    public static ExpressionSvc get() {
        return INSTANCE;
    }

    /**
     * The tree of the properties of the type, reached from the given root names ("actionForm" or
     * "pageFlow", "x": the root expression). Types of java.* and types the tree passes through
     * already are not expanded; a type that can't be found gives a root without children.
     * @param context a file of the project whose class path resolves the types
     * @param type the language the root names are written in (the nodes render both)
     */
    public ExpressionTree getExpressionTree(String[] roots, String fullyQualifiedType, IFile context,
            ELType type, IExpressionDisplayFilter filter) {
        return new Node(null, String.join(".", roots), null, fullyQualifiedType != null
                ? BeanProperty.getBinding(JavaCore.create(context.getProject()), fullyQualifiedType) : null,
                fullyQualifiedType, filter);
    }
}
