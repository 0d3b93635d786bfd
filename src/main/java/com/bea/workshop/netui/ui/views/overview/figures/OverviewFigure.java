package com.bea.workshop.netui.ui.views.overview.figures;

/**
 * This interface was created and formalized so that the overview manager can identify the content
 * inside a node's figure (or its decorator) and call some methods on them (such as highlighting)
 */
public interface OverviewFigure {

    /**
     * When a node is selected or unselected, the selection state is passed down to the node's
     * figures
     *
     * @param isSelected if {@code true}, the selection state is on. Otherwise, off.
     * @param hasFocus   if {@code true}, the focus state is on. Otherwise, off.
     */
    void setSelectedAndFocusState(boolean isSelected, boolean hasFocus);

    /**
     * When a node gains or loses focus, the focus state is passed down to the node's figures
     *
     * @param hasFocus if {@code true}, the focus state is on. Otherwise, off.
     */
    void setFocus(boolean hasFocus);

    /**
     * When a node's neighbors are selected or unselected, the neighbor's selection state is passed
     * down to the node's figures
     *
     * @param isSelected if {@code true}, the selection state is on. Otherwise, off.
     */
    void setIsWithinSelectedNeighborhood(boolean isSelected);

    /**
     * @return {@code true} if the node or link is enabled as a neighbor
     */
    boolean isEnabledAsANeighbor();

    /**
     * Called when the graph tracing property has been updated
     *
     * @param tracingEnabled If {@code true}, the tracing mode is enabled
     */
    void graphTracingPropertyUpdated(boolean tracingEnabled);
}
