package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This class models "selections" for the {@link FlowEditor}. Clients can obtain the currently-selected element or set
 * the selected element.
 * <p>
 * This class notifies {@link IFlowEditorSelectionListener}s and updates the editor's selection provider.
 * <p>
 * An element can be selected by passing any of the following:
 * <ul>
 * <li>a {@link IPageFlowModelObject model object}</li>
 * <li>a {@link Pair} comprised of id's of model objects, if the {@link ISelectable} represents multiple elements in the model</li>
 * <li>an {@link ISelectable selectable} object directly.</li>
 * </ul>
 *
 */
public class SelectionManager {

    /**
     * Joins a node's object id and its link's id into one map key. register and getSelectableFor
     * must build keys the same way, or lookups miss.
     */
    private static final String                   MODEL_OBJECT_KEY_SEPARATOR = "`&|&`";

    // model object ids to ISelectable
    private Map<String, ISelectable>              _objToSelectableMap        = new HashMap<String, ISelectable>();

    /**
     * Kept in registration order. addFlowEditorSelectionListener refuses null and duplicates.
     */
    private List<IFlowEditorSelectionListener>    _selectionListeners        = new ArrayList<IFlowEditorSelectionListener>();

    /**
     * At most one selectable is selected at a time. null means none.
     */
    private ISelectable                           _currentSelection          = null;
    private FlowEditor                            _editor                    = null;

    /**
     * Ctor, expects a {@link FlowEditor} to be passed. The instance returned is completely initialized and in "ready"
     * state.
     *
     * @param editor the {@link FlowEditor}
     */
    public SelectionManager(FlowEditor editor) {
        _editor = editor;
    }

    /**
     * Return the current singleton instance of the {@link SelectionManager} for the current {@link FlowEditor instance}
     *
     * @return the singleton instance of the selection manager
     */
    public static SelectionManager get() {
        // Delegates to the current FlowEditor, so there is one manager per editor instance.
        return FlowEditor.get().getSelectionManager();
    }

    /**
     * Clears all registrations, the current selection and the listeners.
     */
    public void dispose() {
        // reset runs before the listeners are cleared. reset does not notify them of the dropped
        // selection.
        reset();

        _selectionListeners.clear();
    }

    /**
     * Register the ISelectable against the model object embedded in it.
     *
     * @throws IllegalArgumentException if <code>selectable</code> is <code>null</code>
     */
    public void register(ISelectable selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException("'selectable' cannot be null");
        }

        // A plain selectable is keyed on its own object id. A node's key is its id, the separator,
        // then its link's id, so it is found only when the link id is supplied. A later
        // registration under the same key replaces the earlier one.
        String key = selectable.getModelObject().getObjectId();

        if (selectable instanceof ISelectableNode) {
            ISelectableNode selNode = (ISelectableNode) selectable;
            ISelectable selectableLink = selNode.getSelectableLink();
            assert selectableLink != null;
            key += MODEL_OBJECT_KEY_SEPARATOR + selectableLink.getModelObject().getObjectId();
        }

        _objToSelectableMap.put(key, selectable);
    }

    /**
     * Remove the mapping of the model object to the {@link ISelectable}. Does nothing if <code>pfmo</code> is
     * <code>null</code>.
     */
    public void unregister(IPageFlowModelObject pfmo) {
        if (pfmo != null) {
            _objToSelectableMap.remove(pfmo.getObjectId());
        }
    }

    /**
     * Resets the mapping of model object ids to {@link ISelectable}s and clears the current selection.
     */
    public void reset() {
        _objToSelectableMap.clear();
        // Drops the selection without calling deselect or notifying listeners.
        _currentSelection = null;
    }

    /**
     * @return the currently selected element.
     */
    public ISelectable getCurrentSelection() {
        return _currentSelection;
    }

    /**
     * Get the ids of the model objects represented by the current selection.
     *
     * @return a {@link Pair} object containing the object ids of the {@link ISelectable}'s model object(s):
     *         <ul>
     *         <li>first - {@link IPageFlowModelObject#getObjectId() object id} of model object encapsulated by the current
     *         selectable, <code>null</code> if there is no current selection</li>
     *         <li>second - {@link IPageFlowModelObject#getObjectId() object id} of the link associated with the current
     *         selectable, <code>null</code> if there is none</li>
     *         </ul>
     */
    public Pair<String, String> getCurrentSelectionModelObjectIds() {
        if (_currentSelection == null) {
            return new Pair<String, String>(null, null);
        }

        IPageFlowModelObject selObj = _currentSelection.getModelObject();
        // A disposed model object yields null instead of its id, so looking up these ids later
        // finds nothing.
        String selElementId = selObj == null || selObj.isDisposed() ? null : selObj.getObjectId();

        String associatedLinkId = null;
        if (_currentSelection instanceof ISelectableNode) {
            IPageFlowModelObject selLink = ((ISelectableNode) _currentSelection).getSelectableLink().getModelObject();
            associatedLinkId = selLink == null || selLink.isDisposed() ? null : selLink.getObjectId();
        }
        return new Pair<String, String>(selElementId, associatedLinkId);
    }

    /**
     * Set the selected element to the {@link ISelectable} registered for the object id of a model object.
     *
     * @param pfmObj the model object that corresponds to the {@link ISelectable}
     */
    public void setSelectedElement(IPageFlowModelObject pfmObj) {
        if (pfmObj != null) {
            // Looks up the plain id only, so a node registered with a link is not found this way.
            // A miss passes null on and clears the selection.
            setSelectedElement(getSelectableFor(pfmObj.getObjectId()));
        }
    }

    /**
     * Set the selected element to the {@link ISelectable} associated with a model object.
     * <p>
     * This method selects the {@link ISelectable} representing either the model object or, in the case that there is a
     * "composite key", the node together with its {@link ISelectableNode#getSelectableLink() link}.
     *
     * @param id the {@link Pair} holding the model object id and the id of its associated link, if any
     */
    public void setSelectedElement(Pair<String, String> id) {
        setSelectedElement(getSelectableFor(id));
    }

    /**
     * Fetch the {@link ISelectable} registered for the model object id alone, without an associated link.
     */
    public ISelectable getSelectableFor(String modelObjectId) {
        return getSelectableFor(new Pair<String, String>(modelObjectId, null));
    }

    /**
     * Fetch the {@link ISelectable} that is associated with the model object ids passed in.
     * <p>
     * The mapping is keyed either on <code>model object's id</code> or, if a link is associated,
     * <code>model object's id + '&lt;separator&gt;' + link's id</code>.
     *
     * @param modelObjectIds the {@link Pair} object containing the model object id and the associated link id
     * @return the associated {@link ISelectable} or <code>null</code> if there is no match.
     */
    public ISelectable getSelectableFor(Pair<String, String> modelObjectIds) {
        String key = modelObjectIds.getFirst();
        // A null first id means no match, even if a link id is given.
        if (key == null) {
            return null;
        }

        String associatedLinkId = modelObjectIds.getSecond();

        if (associatedLinkId != null) {
            key += MODEL_OBJECT_KEY_SEPARATOR + associatedLinkId;
        }

        return _objToSelectableMap.get(key);
    }

    /**
     * Change the focus to the "selectable" passed as an argument.
     * <p>
     *
     * @param selection the {@link ISelectable} to select, or <code>null</code> to clear the selection
     */
    public void setSelectedElement(ISelectable selection) {
        // The old selection is deselected only when it differs. Reselecting the same selectable
        // skips deselect and reapplies the style, which viewHasGainedFocus relies on.
        if (_currentSelection != null && selection != _currentSelection) {
            _currentSelection.deselect();

            for (IFlowEditorSelectionListener lis : _selectionListeners) {
                lis.deselectionOccurred(_currentSelection);
            }
        }

        _currentSelection = selection;

        if (_currentSelection != null) {
            // The figure is scrolled into view in its own pane before its style is applied.
            FlowEditorUtil.scrollFigureIfNecessary(_editor,
                    _currentSelection.getSelectablePaneType().getFigureCanvas(_editor), _currentSelection.getWidget());
            // Full selection style when the editor has focus, the selected-but-unfocused style
            // otherwise.
            if (_editor.hasFocus()) {
                _currentSelection.select();
            } else {
                _currentSelection.selectWithoutFocus();
            }

            for (IFlowEditorSelectionListener lis : _selectionListeners) {
                lis.selectionOccurred(_currentSelection);
            }
        }

        // Runs on every call, including a clear. It only changes the provider while the editor has
        // focus.
        updateSelectionProvider();
    }

    /**
     * Programmatically clear the selection.
     */
    public void clearSelection() {
        setSelectedElement((ISelectable) null);
    }

    private void updateSelectionProvider() {
        // propagate the change in selection to anyone listening on the
        // selection, but only while the editor has focus.
        if (_editor.hasFocus()) {
            // A disposed model object is published as an empty selection.
            _editor.getSelectionProvider().setSelection(
                    _currentSelection == null || _currentSelection.getModelObject().isDisposed() ? StructuredSelection.EMPTY
                            : new StructuredSelection(_currentSelection.getModelObject()));
        }
    }

    /**
     * Set the {@link IFlowEditorSelectionListener} that gets warned whenever an {@link ISelectable} gets set or changed
     * in the {@link SelectionManager}
     *
     * @param lis the {@link IFlowEditorSelectionListener} that receives selection events
     */
    public void addFlowEditorSelectionListener(IFlowEditorSelectionListener lis) {
        // null and listeners already present are ignored, so each listener is notified once per
        // change.
        if (lis != null && !_selectionListeners.contains(lis)) {
            _selectionListeners.add(lis);
        }
    }

    /**
     * Remove a listener from the {@link SelectionManager}.
     *
     * @param lis the {@link IFlowEditorSelectionListener} that is being removed
     */
    public void removeFlowEditorSelectionListener(IFlowEditorSelectionListener lis) {
        if (lis != null) {
            _selectionListeners.remove(lis);
        }
    }

    /**
     * Clear the selection if the {@link IModelObject} that is passed is the same as the one managed by the current
     * selection in the {@link FlowEditor}.
     *
     * @param delObj the model object that is to be deleted
     */
    public void checkForDeletedSelection(IModelObject delObj) {
        // Compared by identity, not equals, unlike the rename and reconnect listeners.
        if (_currentSelection != null && _currentSelection.getModelObject() == delObj) {
            clearSelection();
        }
    }

    /**
     * Called upon loss of editor focus.
     */
    public void viewHasLostFocus() {
        if (_currentSelection != null) {
            // Keeps the selected style but drops focus. Listeners and the selection provider are
            // not told.
            _currentSelection.selectWithoutFocus();
        }
    }

    /**
     * Called upon gain of editor focus.
     */
    public void viewHasGainedFocus() {
        if (_currentSelection != null) {
            // Passing the same selectable skips deselect, reapplies the focused style, notifies
            // listeners again and republishes the selection.
            setSelectedElement(_currentSelection);
        }
    }
}
