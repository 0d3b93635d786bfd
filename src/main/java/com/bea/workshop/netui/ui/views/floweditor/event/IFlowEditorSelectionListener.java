package com.bea.workshop.netui.ui.views.floweditor.event;

/**
 * Not to be confused with {@link ISelectionListener}.
 *
 * Listeners of this interface don't listen to <i>selections</i> in the sense of {@link ISelection},
 * rather they listen to the model objects represented as figures and labels in the FlowEditor
 * that have been selected.
 */
public interface IFlowEditorSelectionListener {
    /**
     * Notification that the {@link ISelectable} has become selected.
     *
     * @param selectable the thing that has been selected
     */
    void selectionOccurred( ISelectable selectable );


    /**
     * Notification that the {@link ISelectable} has become deselected.
     *
     * @param selectable the thing that has been deselected
     */
    void deselectionOccurred( ISelectable selectable );
}
