/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Reads annotations from source by name, without bindings: "Jpf.Forward" matches @Jpf.Forward and
 * @org.apache.beehive.netui.pageflow.annotations.Jpf.Forward; values are read from literals.
 */
public final class Annotations {

    /** The first annotation among the modifiers whose name is, or ends with "." and, the given name. */
    public static Annotation find(List<?> modifiers, String name) {
        for (Object modifier : modifiers) {
            if (modifier instanceof Annotation && matches((Annotation) modifier, name)) {
                return (Annotation) modifier;
            }
        }
        return null;
    }

    static boolean matches(Annotation annotation, String name) {
        String written = annotation.getTypeName().getFullyQualifiedName();
        return written.equals(name) || written.endsWith('.' + name);
    }

    /** The member's value, or null when the annotation doesn't set it. */
    static Expression value(Annotation annotation, String member) {
        if (annotation instanceof NormalAnnotation) {
            for (Object pair : ((NormalAnnotation) annotation).values()) {
                if (((MemberValuePair) pair).getName().getIdentifier().equals(member)) {
                    return ((MemberValuePair) pair).getValue();
                }
            }
        } else if (annotation instanceof SingleMemberAnnotation && member.equals("value")) {
            return ((SingleMemberAnnotation) annotation).getValue();
        }
        return null;
    }

    /** A string member's value (a literal or a concatenation of literals), or null. */
    public static String string(Annotation annotation, String member) {
        return string(value(annotation, member));
    }

    private static String string(Expression value) {
        if (value instanceof StringLiteral) {
            return ((StringLiteral) value).getLiteralValue();
        }
        if (value instanceof InfixExpression && ((InfixExpression) value).getOperator() == InfixExpression.Operator.PLUS) {
            InfixExpression infix = (InfixExpression) value;
            StringBuilder buf = new StringBuilder();
            List<Expression> operands = new ArrayList<Expression>();
            operands.add(infix.getLeftOperand());
            operands.add(infix.getRightOperand());
            for (Object extended : infix.extendedOperands()) {
                operands.add((Expression) extended);
            }
            for (Expression operand : operands) {
                String text = string(operand);
                if (text == null) {
                    return null;
                }
                buf.append(text);
            }
            return buf.toString();
        }
        return null;
    }

    static boolean bool(Annotation annotation, String member) {
        Expression value = value(annotation, member);
        return value instanceof BooleanLiteral && ((BooleanLiteral) value).booleanValue();
    }

    /** The type of a class literal member ("Foo" for Foo.class) as written, or null. */
    static String type(Annotation annotation, String member) {
        Expression value = value(annotation, member);
        return value instanceof TypeLiteral ? ((TypeLiteral) value).getType().toString() : null;
    }

    /** The constant an enum member names (currentPage for Jpf.NavigateTo.currentPage), or null. */
    static String constant(Annotation annotation, String member) {
        Expression value = value(annotation, member);
        if (value instanceof Name) {
            String name = ((Name) value).getFullyQualifiedName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return null;
    }

    /** The annotations of an array member (or of a member holding a single annotation). */
    static List<Annotation> list(Annotation annotation, String member) {
        Expression value = annotation != null ? value(annotation, member) : null;
        if (value instanceof Annotation) {
            return Collections.singletonList((Annotation) value);
        }
        List<Annotation> list = new ArrayList<Annotation>();
        if (value instanceof ArrayInitializer) {
            for (Object element : ((ArrayInitializer) value).expressions()) {
                if (element instanceof Annotation) {
                    list.add((Annotation) element);
                }
            }
        }
        return list;
    }

    /** The string literals of an array member (or of a member holding a single string). */
    static List<String> strings(Annotation annotation, String member) {
        Expression value = value(annotation, member);
        List<String> list = new ArrayList<String>();
        List<?> elements = value instanceof ArrayInitializer ? ((ArrayInitializer) value).expressions()
                : Collections.singletonList(value);
        for (Object element : elements) {
            String text = string((Expression) element);
            if (text != null) {
                list.add(text);
            }
        }
        return list;
    }
}
