package com.bea.workshop.netui.ui.views.floweditor.event;

/**
 * A node shown with its link. SelectionManager keys it on both object ids.
 */
public interface ISelectableNode extends ISelectable {
    /**
     * Get the {@link ISelectable} link associated with this node in the pane.
     *
     * @return the {@link ISelectable} link associated with this node in the pane
     */
    ISelectable getSelectableLink();
}
