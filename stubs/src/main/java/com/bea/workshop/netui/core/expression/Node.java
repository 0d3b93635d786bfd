/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

import com.bea.workshop.netui.core.formbean.model.impl.BeanProperty;

/** A node of an expression tree; the root (without parent) is the tree. Children are read on first use. */
class Node implements ExpressionNode, ExpressionTree {

    private final Node _parent;
    private final String _name;
    private final IMethodBinding _getter;
    private final ITypeBinding _type;
    private final String _typeName;
    private final IExpressionDisplayFilter _filter;
    private List<ExpressionNode> _children;

    Node(Node parent, String name, IMethodBinding getter, ITypeBinding type, String typeName,
            IExpressionDisplayFilter filter) {
        _parent = parent;
        _name = name;
        _getter = getter;
        _type = type;
        _typeName = typeName;
        _filter = filter;
    }

    public ExpressionNode getRootNode() {
        return this;
    }

    public List<ExpressionNode> getChildren() {
        if (_children == null) {
            _children = new ArrayList<ExpressionNode>();
            if (_type != null && !isRepeatingType() && !_typeName.startsWith("java.")) {
                for (BeanProperty property : BeanProperty.getProperties(_type)) {
                    String typeName = BeanProperty.getTypeName(property.getType());
                    ITypeBinding declaring = (property.getGetter() != null ? property.getGetter().getDeclaringClass()
                            : _type).getErasure();
                    if (!isOnPath(typeName) && (_filter == null
                            || _filter.isDisplayed(declaring.getQualifiedName(), property.getName(), typeName))) {
                        _children.add(new Node(this, property.getName(), property.getGetter(), property.getType(),
                                typeName, _filter));
                    }
                }
            }
        }
        return _children;
    }

    private boolean isOnPath(String typeName) {
        return _typeName.equals(typeName) || _parent != null && _parent.isOnPath(typeName);
    }

    public String getTypeName() {
        return _typeName;
    }

    public boolean isReadable() {
        return _parent == null || _getter != null;
    }

    public boolean isRepeatingType() {
        return _type != null && (_type.isArray() || BeanProperty.isKindOf(_type, "java.util.Collection")
                || BeanProperty.isKindOf(_type, "java.util.Map"));
    }

    /** NetUI: the names from the root's, dot-separated; Java: the getter calls from the root's. */
    public String renderExpressionToString(ExpressionSvc.ELType type) {
        if (_parent == null) {
            return _name;
        }
        return _parent.renderExpressionToString(type) + '.' + (type == ExpressionSvc.ELType.NETUI_EL_TYPE
                || _getter == null ? _name : _getter.getName() + "()");
    }
}
