package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A figure and label in a FlowEditor pane that SelectionManager can select. SelectionManager
 * registers it under its model object's id, so getModelObject must not return null at
 * registration. SelectionManager calls select when the editor has focus and selectWithoutFocus
 * otherwise. It scrolls getWidget into view in the pane from getSelectablePaneType before calling
 * either.
 */
public interface ISelectable {
    /**
     * Get the model object associated with this {@link ISelectable}. In the case that a figure in FlowEditor represents two
     * different model objects - like a page and a link - this method returns the model object for the element, rather than
     * the link
     *
     * @return the model object associated with this {@link ISelectable}
     */
    IPageFlowModelObject getModelObject();

    /**
     * Convenience method for removing selection behavior from associated figure and label.
     */
    void deselect();

    /**
     * Convenience method for setting selection behavior on the associated figure and label with ordinary focus, as
     * appropriate.
     */
    void select();

    /**
     * Convenience method for setting selection behaviour on the associated figure and label with hybrid focus, as
     * appropriate. Hybrid focus means that the ISelectable should have its style reflect the fact that it is selected,
     * but that it should <i>not</i> have focus.
     */
    void selectWithoutFocus();

    /**
     * Get the pane of the {@link FlowEditor} that this {@link ISelectable} lives in.
     *
     * @return the {@link SelectablePaneType} that this {@link ISelectable} lives in
     */
    SelectablePaneType getSelectablePaneType();

    /**
     * Wire the renaming keyboard driver for this {@link ISelectable}.
     */
    void associateRenameDriver();

    /**
     * Display a context menu for the {@link ISelectable}. Parameters <code>x</code> and <code>y</code> indicate
     * the position of the menu.
     */
    void renderContextMenu(int x, int y);

    /**
     * Get the Rectangle within which this {@link ISelectable}'s Figure is contained.
     *
     * @return the bounds of the {@link ISelectable}
     */
    Rectangle getBounds();

    /**
     * Get the {@link IFigure} used to render this {@link ISelectable}.
     *
     * @return the {@link IFigure} used to render this {@link ISelectable}
     */
    IFigure getWidget();
}
