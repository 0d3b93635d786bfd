/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A bean property offered when a page's form or grid is generated: a node of the tree of the
 * properties reachable from a root bean, with the user's choices (selected, hidden, tag, order).
 */
public class ExpressionNodeBean {

    private final ExpressionNodeBean _parent;
    private final String _propertyName;
    private final String _typeName;
    private final List<ExpressionNodeBean> _children = new ArrayList<ExpressionNodeBean>();
    private boolean _readOnly;
    private boolean _repeatingType;
    private boolean _ambiguousType;
    private String _disambiguatedTypeName;
    private String _tagName;
    private String _defaultTagType;
    private boolean _selected;
    private boolean _hidden;
    private int _displayOrder;
    private List<ExpressionNodeBean> _rowIdNodes;

    /** A node for the property of the parent (the root when the parent is null). */
    public ExpressionNodeBean(ExpressionNodeBean parent, String propertyName, String typeName) {
        _parent = parent;
        _propertyName = propertyName;
        _typeName = typeName;
        if (parent != null) {
            parent._children.add(this);
        }
    }

    public ExpressionNodeBean getParent() {
        return _parent;
    }

    public Collection<ExpressionNodeBean> getChildren() {
        return _children;
    }

    /** True when the node is below the given one. */
    public boolean descendsFrom(ExpressionNodeBean ancestor) {
        for (ExpressionNodeBean node = _parent; node != null; node = node._parent) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public String getTypeName() {
        return _typeName;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    /** An array, collection or map property. */
    public boolean isRepeatingType() {
        return _repeatingType;
    }

    /** The type name matches several types of the class path. */
    public boolean isAmbiguousType() {
        return _ambiguousType;
    }

    /** The fully qualified type the user chose for an ambiguous type, or null. */
    public String getDisambiguatedTypeName() {
        return _disambiguatedTypeName;
    }

    public void setDisambiguatedTypeName(String disambiguatedTypeName) {
        _disambiguatedTypeName = disambiguatedTypeName;
    }

    /** The NetUI tag the property gets, or null for the default one. */
    public String getTagName() {
        return _tagName;
    }

    public void setTagName(String tagName) {
        _tagName = tagName;
    }

    /** The NetUI tag a property of this type gets by default. */
    public String getDefaultTagType() {
        return _defaultTagType;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        _hidden = hidden;
    }

    public int getDisplayOrder() {
        return _displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        _displayOrder = displayOrder;
    }

    /** The nodes of a grid's row id (a root's choice), or null. */
    public List<ExpressionNodeBean> getRowIdNodes() {
        return _rowIdNodes;
    }

    public void setRowIdNodes(List<ExpressionNodeBean> rowIdNodes) {
        _rowIdNodes = rowIdNodes;
    }

    /** The selected, shown nodes below this one, in display order, each followed by its own. */
    public Iterator<ExpressionNodeBean> getSelectedPropertyIterator() {
        List<ExpressionNodeBean> nodes = new ArrayList<ExpressionNodeBean>();
        addSelected(nodes);
        return nodes.iterator();
    }

    private void addSelected(List<ExpressionNodeBean> nodes) {
        List<ExpressionNodeBean> children = new ArrayList<ExpressionNodeBean>(_children);
        children.sort(Comparator.comparingInt(ExpressionNodeBean::getDisplayOrder));
        for (ExpressionNodeBean child : children) {
            if (child._selected && !child._hidden) {
                nodes.add(child);
                child.addSelected(nodes);
            }
        }
    }

    /** Puts the children of every node below this one in display order after the order changed. */
    public void resetAllItemCounts() {
        _children.sort(Comparator.comparingInt(ExpressionNodeBean::getDisplayOrder));
        for (ExpressionNodeBean child : _children) {
            child.resetAllItemCounts();
        }
    }

    /** The NetUI expression that reaches the node: the property names from the root's ("actionForm.customer.name"). */
    public String renderExpressionToString() {
        String name = _propertyName != null ? _propertyName : "";
        String parent = _parent != null ? _parent.renderExpressionToString() : "";
        return parent.isEmpty() ? name : name.isEmpty() ? parent : parent + '.' + name;
    }
}
