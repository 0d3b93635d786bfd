package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Category tree node.
 * 
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class BaseCategory implements ITreeNode
{
    protected IPageFlowModel _model;
    protected String _label;
    protected Class<? extends IModelObject> _objectType;
    protected Image _icon;
    /**
     * Null until setParent is called. Both equals and hashCode depend on it, so set it before the
     * node goes into a hashed collection.
     */
    protected Object _parent = null;
    protected String _toolTip = null;
    
    // The explorer.
    protected PageFlowExplorer _explorer;
    
    /**
     * Constructor.
     * @param explorer The explorer.
     * @param model The Page Flow model of the category.
     * @param label The label for the category node.
     * @param type The type of the model objects that are in the category.
     * @param icon Optional icon for the node.
     */
    public BaseCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label, Class<? extends IModelObject> type, Image icon)
    {
        assert explorer != null;
        _explorer = explorer;
        _model = model;
        _label = label;
        _objectType = type;
        _icon = icon;
    }

    /**
     * @return The node's label.
     */
    public String getLabel()
    {
        return _label;
    }

    /**
     * @return The Page Flow model of the category.
     */
    public IPageFlowModel getModel()
    {
        return _model;
    }

    /**
     * Gets the category's children.
     * @return The list of child nodes.
     */
    public Object[] getChildren()
    {
        assert _model != null;
        // Every object of _objectType in the model becomes a child, sorted by label.
        List<? extends IModelObject> children = _model.getModelObjectsByClass(_objectType);
        return convertModelObjectsToWrapperNodes(children);
    }

    public Object getParent()
    {
        return _parent;
    }
    public void setParent(Object parent)
    {
        _parent = parent;
    }

    /**
     * Determines if the label and parent of this node are equivalent to those of
     * another node.  Ignores the class and type of the model object.
     * @return true if the labels are equal and the (category) parents are equal
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object compare)
    {
        // Two categories are equal when their labels and parents match, whatever their subclass or
        // object type.
        if (compare instanceof BaseCategory)
        {
            BaseCategory other = (BaseCategory)compare;
            if (!_label.equals(other._label))
                return false;
            Object myParent = getParent();
            Object otherParent = other.getParent();
            if (myParent != null)
                return myParent.equals(otherParent);
            else
                return otherParent == null;
        }
        return super.equals(compare);
    }

    public int hashCode()
    {
        // parent label + ";" + category label
        Object myParent = getParent();
        // With a parent, the hash is taken over "parentText;label". A parent shown as "Main" and a
        // label "Actions" hash "Main;Actions". The viewer's label provider must be an
        // INetuiLabelProvider.
        if (myParent == null)
            return _label.hashCode();
        else
        {
            String parentText = ((INetuiLabelProvider) _explorer.getViewer().getLabelProvider()).getText(myParent);
            assert parentText != null;
            return new String(parentText + ";" + _label).hashCode();
        }
    }

    public final Image getIcon()
    {
        return _icon;
    }
    /**
     * @return The node's tool tip.
     */
    public String getToolTip()
    {
        return _toolTip;
    }

    /**
     * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode#getDiagnosticLevel()
     */
    public IDiagnostic.Level getDiagnosticLevel()
    {
        // Returns Error as soon as any child reports it. Otherwise it returns the first non-null
        // level in child order, or null if there is none. Children that are not ITreeNode are
        // skipped.
        Object[] children = this.getChildren();
        IDiagnostic.Level folderLevel = null;
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof ITreeNode)
            {
                IDiagnostic.Level childLevel = ((ITreeNode)children[i]).getDiagnosticLevel();
                if (childLevel == IDiagnostic.Level.Error)
                {
                    folderLevel = childLevel;
                    break;
                }
                else
                {
                    if (folderLevel == null)
                        folderLevel = childLevel;
                }
            }
        }
        return folderLevel;
    }

    /**
     * Converts a List of model objects into an array of ModelObjectWrapperNodes.
     * This method sorts the list of model objects based on the labels of the
     * model objects.
     * @param modelObjects The List of model objects to be sorted then converted.
     * @return The sorted ModelObjectWrapperNodes.
     */
    protected ModelObjectWrapperNode[] convertModelObjectsToWrapperNodes(List<? extends IModelObject> modelObjects)
    {
        // Null or empty input gives an empty array, never null.
        if (modelObjects == null || modelObjects.size() == 0)
            return new ModelObjectWrapperNode[0];
        // Sorts the caller's list in place.
        sortModelObjects(modelObjects);
        ModelObjectWrapperNode[] wrapperNodes = new ModelObjectWrapperNode[modelObjects.size()];
        for (int i = 0; i < modelObjects.size(); i++)
            wrapperNodes[i] = new ModelObjectWrapperNode(modelObjects.get(i), this);
        return wrapperNodes;
    }

    /**
     * Sorts the specified List of IModelObjects (modifies the List), based on
     * labels provided by ILabelProviders of the model objects.
     * @param modelObjects
     * @return The modelOjects List for convenience.
     */
    protected static final List<? extends IModelObject> sortModelObjects(List<? extends IModelObject> modelObjects)
    {
        // Labels come from each object's ILabelProvider adapter, so every object must supply one
        // that returns non-null text. String.compareTo is case-sensitive, so "Zeta" sorts before
        // "alpha".
        Collections.sort(modelObjects, new Comparator<IModelObject>()
        {
            public int compare(IModelObject obj1, IModelObject obj2)
            {
                String firstLabel = ((ILabelProvider)obj1.getAdapter(ILabelProvider.class)).getText(obj1);
                String secondLabel = ((ILabelProvider)obj2.getAdapter(ILabelProvider.class)).getText(obj2);
                return firstLabel.compareTo(secondLabel);
            }
        });
        return modelObjects;
    }
 
    public PageFlowExplorer getExplorer()
    {
        return _explorer;
    }
}
