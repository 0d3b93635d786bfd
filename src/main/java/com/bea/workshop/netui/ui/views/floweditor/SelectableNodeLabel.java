/*
 * A Draw2d label shows a page flow model object in the flow editor, taking its text and icon from
 * the object's ILabelProvider adapter and taking part in selection through SelectionManager. A
 * mouse release goes to handleLabelClick, which selects labels that have an icon and opens a
 * context menu on button 3. A double click runs the menu provider's double-click action. select,
 * selectWithoutFocus and deselect switch colors and opacity, and paintFigure fills the highlight
 * only while the label is opaque. Before most popups open, associateRenameDriver stores a rename
 * driver on the model object, placed at the label's on-screen text rectangle.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectableNode;
import com.bea.workshop.netui.ui.views.floweditor.event.RenameModelListener;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;

public class SelectableNodeLabel
        extends Label
        implements ISelectableNode
{
    protected final IPageFlowModelObject _pfmObject;
    protected final FigureCanvas _parentControl;
    protected Color _currentForegroundColor; // foreground color restored on deselect
    protected ISelectable _selectableLink; // optional: can be set by the user in order to link 
                                           // this selectable node to another selectable object

    public SelectableNodeLabel(IPageFlowModelObject pfmObj, FigureCanvas control)
    {
        // pfmObj must supply an ILabelProvider adapter, since the adapter is cast and dereferenced
        // here with no null check.
        super(((ILabelProvider) pfmObj.getAdapter(ILabelProvider.class)).getText(pfmObj));
        Image image = ((ILabelProvider) pfmObj.getAdapter(ILabelProvider.class)).getImage(pfmObj);
        if ( image != null )
            setIcon(image);

        setOpaque(false);
        // The background is set now but is only painted once select or selectWithoutFocus makes
        // the label opaque.
        setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
        // The initial color is both applied and remembered, so deselect can bring it back after a
        // selection color.
        setForegroundColor(_currentForegroundColor = FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR);

        _pfmObject = pfmObj;
        _parentControl = control;

        // With no canvas, or a canvas without a font, the JFace default font is used; a null
        // canvas also means no context menu is ever shown.
        Font f = _parentControl == null ? null : _parentControl.getFont();
        if ( f == null )
            f = JFaceResources.getDefaultFont();

        setFont(f);

        addMouseListener(new MouseListener.Stub()
        {
            public void mouseReleased(MouseEvent me)
            {
                handleLabelClick(me);
            }

            public void mouseDoubleClicked(MouseEvent me)
            {
                IMenuProvider menuProv = (IMenuProvider) _pfmObject.getAdapter(IMenuProvider.class);
                // The adapter is required, but this check runs only when assertions are enabled.
                assert menuProv != null;
                IAction action = menuProv.getDoubleClickAction(_pfmObject);
                if ( action != null )
                    action.run();

            }
        });
    }

    public void deselect()
    {
        // Only the foreground is restored; the background may keep a selection color, but it is
        // not painted while transparent.
        setForegroundColor(_currentForegroundColor);
        setOpaque(false);
    }

    public IPageFlowModelObject getModelObject()
    {
        return _pfmObject;
    }

    public void select()
    {
        setForegroundColor(FlowEditorConstants.SELECTED_FOREGROUND_COLOR);
        setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);

        // Opacity is what makes paintFigure draw the highlight rectangle.
        setOpaque(true);
    }

    public void selectWithoutFocus()
    {
        // Selection without focus uses black text on a separate background, so it looks different
        // from a focused selection.
        setForegroundColor(ColorConstants.black);
        setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_WOUT_FOCUS_COLOR);

        setOpaque(true);
    }

    protected void handleLabelClick(MouseEvent e)
    {
        // only labels with an icon become the selected element
        if ( getIcon() != null )
            SelectionManager.get().setSelectedElement(this);

        // display the context menu if the right mouse button was clicked
        if ( _parentControl != null && e.button == 3 )
            renderContextMenu(e.x, e.y);

    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        Rectangle r = getTextBounds();
        Rectangle labelBounds = getBounds();

        // The fill covers the text only, widened one pixel left and two right, over the label's
        // full height; text at x=20 with width 50 fills from 19 to 72.
        if ( isOpaque() )
            graphics.fillRectangle(r.x - 1, labelBounds.y, r.width + 3, labelBounds.height);

        Image icon = getIcon();

        if ( icon != null )
        {
            Rectangle ib = getIconBounds();
            graphics.drawImage(icon, new Point(ib.x, ib.y));
        }

        // The text location is relative to the label, so drawing shifts to the label origin and
        // shifts back afterwards, leaving the Graphics offset as it was received.
        graphics.translate(labelBounds.x, labelBounds.y);
        // getSubStringText gives the text as Label has shortened it to fit the available width.
        graphics.drawText(getSubStringText(), getTextLocation());
        graphics.translate(-labelBounds.x, -labelBounds.y);
    }

    @Override
    public String toString()
    {
        // Every instance returns the same widget-name constant rather than its own text.
        return NetuiUIWidgetNames.FLOW_EDITOR_SELECTABLE_LABEL;
    }

    public SelectablePaneType getSelectablePaneType()
    {
        // default is null, unless explicitly overridden
        return null;
    }

    public ISelectable getSelectableLink()
    {
        return _selectableLink;
    }

    public void setSelectableLink(ISelectable selLink)
    {
        _selectableLink = selLink;
    }

    /**
     * Calculate the location of the name
     */
    public void associateRenameDriver()
    {
        Rectangle r = getTextBounds();
        // This needs a non-null canvas, which renderContextMenu ensures by only being reached when
        // one exists.
        Point viewportLoc = _parentControl.getViewport().getViewLocation();

        // translate the text bounds relative to the visible area of the viewport
        org.eclipse.swt.graphics.Point shellP = _parentControl.toDisplay((r.x - viewportLoc.x), (r.y - viewportLoc.y));
        org.eclipse.swt.graphics.Rectangle clientArea = FlowEditor.get().getClientArea();

        // clamp the left edge to a minimum offset and to the client area
        shellP.x = Math.max(shellP.x, 9);
        // With clientArea.x 0, a computed x of 4 becomes 9; with clientArea.x 12, it becomes 12.
        shellP.x = Math.max(shellP.x, clientArea.x);

        Rectangle parentBounds = FlowEditorUtil.figureToDisplayBounds(_parentControl, _parentControl.getContents());
        parentBounds = FlowEditorUtil.adjustBoundsForClientArea(parentBounds);

        // Only the text origin is converted to display coordinates; the width and height stay in
        // figure units.
        RenameAction.RenameDriver driver = new RenameAction.RenameDriver(new org.eclipse.swt.graphics.Rectangle(shellP.x, shellP.y, r.width, r.height), new org.eclipse.swt.graphics.Rectangle(parentBounds.x, parentBounds.y, parentBounds.width, parentBounds.height));
        driver.setModelListener(new RenameModelListener(_pfmObject, getSelectablePaneType()));
        // The driver is stored on the model object, keyed by the RenameDriver class, before the
        // popup is built, so menu actions can find it.
        _pfmObject.setUserObject(RenameAction.RenameDriver.class, driver);
    }

    public void renderContextMenu(int x, int y)
    {
        Menu menu;

        // Unspecified path destinations get their own menu and no rename driver.
        if ( _pfmObject instanceof IUnspecifiedPathDestination )
        {
            menu = FlowEditorUtil.getPopupContentsForMysteryNode(_parentControl, (IUnspecifiedPathDestination) _pfmObject);
        }
        else
        {
            associateRenameDriver();

            menu = ((IMenuProvider) _pfmObject.getAdapter(IMenuProvider.class)).getPopupContents(_parentControl, _pfmObject);
        }

        // The menu is attached to the canvas only while shown; the listener below detaches it once
        // hidden.
        _parentControl.setMenu(menu);
        menu.addMenuListener(new MenuAdapter()
        {
            @SuppressWarnings("synthetic-access")
            public void menuHidden(MenuEvent e)
            {
                // The menu has been hidden: reset the canvas menu so it doesn't popup again
                if ( !_parentControl.isDisposed() )
                    _parentControl.setMenu(null);
            }
        });

        // find the top corner of the viewport visible area
        Point viewportLoc = _parentControl.getViewport().getViewLocation();
        // translate relative to the visible area
        org.eclipse.swt.graphics.Point p = _parentControl.toDisplay((x - viewportLoc.x), (y - viewportLoc.y));

        menu.setLocation(p);

        menu.setVisible(true);
    }

    public IFigure getWidget()
    {
        return this;
    }
}
