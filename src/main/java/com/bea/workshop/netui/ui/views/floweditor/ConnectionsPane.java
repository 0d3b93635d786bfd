/*
 * Shows a vertical, vertically scrolling list of link figures inside the FigureCanvas it is given,
 * and handles their selection and context menus. setLinks clears the pane, stores the list, calls
 * the newLinksSet hook, sizes the pane and adds one figure per link from the subclass's
 * newConnectionFigure. Each link row gets a LinkSelectionAdapter, which registers with the
 * editor's selection manager and recolors the row when that manager selects or deselects it.
 * Right-clicks on a row open a menu from the link's IMenuProvider. Right-clicks on empty pane
 * space open a menu the subclass fills, but only while the editor has a focal node.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.ui.util.LinkConstants;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.views.floweditor.actions.LinkToExistingNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.widgets.Menu;

/**
 * This class is derived from <code>org.eclipse.draw2d.Panel</code>
 * and lists links vertically. It is set as the contents of the
 * <code>org.eclipse.draw2d.FigureCanvas</code> passed to the constructor.
 *
 */
public abstract class ConnectionsPane extends Panel {
    private static final int DEFAULT_SELECTABLE_LABEL_HEIGHT = 16;
    protected static final int SELECTABLE_LABEL_HEIGHT_PADDING = 3;
    protected static final int LINK_HEIGHT_PADDING = 9;
    /**
     * Height of one link row, derived in the constructor from the label height and never below 25.
     */
    protected int _linkHeight;

    protected final FigureCanvas _swtContainer;
    /**
     * Starts as the shared empty list so size checks work before setLinks runs; afterwards it
     * refers to whatever list setLinks was given.
     */
    protected List<? extends ILink> _links = FlowEditor.EMPTY_LINK_LIST;
    protected FlowEditor _editor;
    protected final int _selectableLabelHeight;

    protected ConnectionsPane(FlowEditor editor, FigureCanvas fc) {
        super();
        _editor = editor;
        _swtContainer = fc;
        // Makes this pane the canvas contents so the canvas scrolls it; the next two lines allow
        // vertical scrolling only.
        _swtContainer.setContents(this);
        _swtContainer.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        _swtContainer.setVerticalScrollBarVisibility(FigureCanvas.ALWAYS);
        setBackgroundColor(ColorConstants.white);
        FontMetrics fm = FigureUtilities.getFontMetrics(_swtContainer.getFont());
        // A font height of 13 gives 13 + 3 = 16, equal to the floor of 16; a font height of 15
        // gives 18.
        _selectableLabelHeight = Math.max(fm.getHeight() + SELECTABLE_LABEL_HEIGHT_PADDING, DEFAULT_SELECTABLE_LABEL_HEIGHT);
        // Adds 9 to the label height, so 16 gives 25 and 18 gives 27, with 25 as the minimum.
        _linkHeight = Math.max(_selectableLabelHeight + LINK_HEIGHT_PADDING, 25);

        FlowLayout layout = new FlowLayout();
        layout.setHorizontal(false);
        layout.setMinorSpacing(3);
        setLayoutManager(layout);
        setMinimumSize(new Dimension(FlowEditorConstants.MIN_PANE_WIDTH, FlowEditorConstants.MIN_PANE_HEIGHT));

        setRequestFocusEnabled(true);

        // Both moves and resizes of the canvas control let the subclass re-lay out its figures.
        _swtContainer.addControlListener(new org.eclipse.swt.events.ControlListener() {
            public void controlMoved(org.eclipse.swt.events.ControlEvent e) {
                containerResized();
            }
            public void controlResized(org.eclipse.swt.events.ControlEvent e) {
                containerResized();
            }
        });

        // Listens on the pane itself, so releases on empty space clear the selection and can show
        // the pane menu.
        addMouseListener(new ContextMenuListener());
    }
    
    /**
     * Old figures are removed first so rows never pile up, and the hook runs after _links is set
     * but before any figure is built.
     */
    protected void setLinks(List<? extends ILink> links) {
        removeAll();
        _links = links;
        newLinksSet();
        // Each row takes _linkHeight plus 4 of spacing, so 3 links with a row height of 25 need 3
        // * 29 = 87; an empty list falls back to MIN_PANE_HEIGHT (10). The width is MIN_WIDTH plus
        // two spacings: 137 + 8 = 145.
        int minHeight = _links.size() > 0 ? _links.size() * (_linkHeight + FlowEditorConstants.COMPONENT_SPACING): FlowEditorConstants.MIN_PANE_HEIGHT;
        setMinimumSize(new Dimension(FlowEditorConstants.MIN_WIDTH + FlowEditorConstants.COMPONENT_SPACING * 2, minHeight));
        Collection<? extends ILink> sortedCollection = getSortedLinks();
        // Figures are added in the order getSortedLinks returns, which fixes their top-to-bottom
        // order under the vertical layout.
        for (ILink link: sortedCollection) {
            add(newConnectionFigure(link));
        }
        repaint();
    }
    
    protected void setToolTipText(IPageFlowModelObject pfmObj, IFigure figure) {
        // Relies on the link's label adapter being an INetuiLabelProvider; a null tooltip leaves
        // the figure without one.
        String text = ((INetuiLabelProvider)pfmObj.getAdapter(ILabelProvider.class)).getToolTip(pfmObj);
        if (text != null) {
            org.eclipse.draw2d.Label mlLabel = new org.eclipse.draw2d.Label();
            mlLabel.setText(text);
            figure.setToolTip(mlLabel);
        }
    }
    
    protected Collection<? extends ILink> getSortedLinks() {
        return _links;
    }

    protected void newLinksSet() {
        // NOP
    }

    /**
     * Called once per link from setLinks; the returned figure becomes one row.
     */
    protected abstract Figure newConnectionFigure(ILink link);
    protected abstract void containerResized();
    protected abstract void setInsertElementMenuItems(Menu menu);
    protected abstract void setPopupContents(Menu menu);
    protected abstract LinkToExistingNodeAction getLinkToExistingNodeAction();
    protected abstract SelectablePaneType getSelectablePaneType();
    protected abstract boolean canAddNewElement(IPageFlowModelObject pfmObj);

    public FigureCanvas getFigureCanvas() {
        return _swtContainer;
    }

    /**
     * Builds a new menu on each call, lets the subclass fill it, and attaches it to the canvas
     * only while it is shown; the hide listener detaches it unless the canvas is already disposed.
     * x and y are in figure coordinates, so the viewport's scroll offset is subtracted first: a
     * click at y 300 with the view scrolled to 200 maps to control y 100.
     */
    public void renderContextMenu(int x, int y) {
        Menu menu = new Menu(_swtContainer);
        setPopupContents(menu);
        _swtContainer.setMenu(menu);
        menu.addMenuListener(new MenuAdapter() {
            public void menuHidden(MenuEvent e) {
                if (!_swtContainer.isDisposed()) {
                    _swtContainer.setMenu(null);
                }
            }
        });

        Point vLoc = _swtContainer.getViewport().getViewLocation();
        org.eclipse.swt.graphics.Point p = _swtContainer.toDisplay(x - vLoc.x, y - vLoc.y);
        menu.setLocation(p);
        menu.setVisible(true);
    }

    protected interface RepositionablePane {
        void setWidth(int width);
    }

    /**
     * Binds one clickable figure to a link model object and its row container, and acts as the
     * ISelectable that the editor's selection manager drives through select, selectWithoutFocus
     * and deselect.
     */
    protected class LinkSelectionAdapter implements MouseListener, ISelectable {
        protected Figure _selectableFigure;
        protected Figure _linkContainer;
        protected ILink _linkModelObject;
        protected Link _linkFigure;

        protected LinkSelectionAdapter(Figure selectable, Figure container, Link linkFigure, ILink linkMo) {
            _selectableFigure = selectable;
            _linkModelObject = linkMo;
            _selectableFigure.addMouseListener(this);
            _linkContainer = container;
            _linkFigure = linkFigure;
            // Sets the selected background up front but leaves the row transparent, so the color
            // only shows once select makes the row opaque.
            _linkContainer.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
            _linkContainer.setForegroundColor(LinkConstants.UN_VISISTED_LINK_COLOR);
            _linkContainer.setOpaque(false);
            _editor.getSelectionManager().register(this);
        }

        /**
         * Runs the double-click action supplied by the link's menu provider; with no provider or
         * no action, nothing happens.
         */
        public void mouseDoubleClicked(MouseEvent me) {
            IPageFlowModelObject linkPfmObj = _linkModelObject;
            IMenuProvider mp = ((IMenuProvider)linkPfmObj.getAdapter(IMenuProvider.class));
            if (mp == null) {
                return;
            }
            IAction action = mp.getDoubleClickAction(linkPfmObj);
            if (action != null) {
                action.run();
            }

        }

        public void mousePressed(MouseEvent me) {}
        public void mouseReleased(MouseEvent me) {
            _editor.getSelectionManager().setSelectedElement(this);
            // Button 3 is the right button in SWT numbering; the row is selected before the menu
            // opens, so the menu applies to it.
            if (me.button == 3) {
                renderContextMenu(me.x, me.y);
            }
        }

        /**
         * Shadows the pane's renderContextMenu: the menu comes from the link's IMenuProvider
         * instead of setPopupContents, and nothing is shown without a provider. It attaches,
         * detaches and converts scroll offsets the same way the pane version does.
         */
        public void renderContextMenu(int x, int y) {
            associateRenameDriver();

            Point viewportLoc = _swtContainer.getViewport().getViewLocation();
            IPageFlowModelObject pfmObj = _linkModelObject;
            IMenuProvider menuProvider = (IMenuProvider)pfmObj.getAdapter(IMenuProvider.class);
            if (menuProvider == null) {
                return;
            }

            Menu menu = menuProvider.getPopupContents(_swtContainer, _linkModelObject);
            _swtContainer.setMenu(menu);
            menu.addMenuListener(new MenuAdapter() {
                public void menuHidden(MenuEvent e) {
                    if (!_swtContainer.isDisposed()) {
                        _swtContainer.setMenu(null);
                    }
                }
            });

            org.eclipse.swt.graphics.Point p = _swtContainer.toDisplay(x - viewportLoc.x, y - viewportLoc.y);
            menu.setLocation(p);

            menu.setVisible(true);
        }

        /**
         * Resets only the foreground and opacity; the background stays set but is hidden while the
         * row is transparent.
         */
        public void deselect() {
            _linkFigure.deselect();
            _linkContainer.setForegroundColor(LinkConstants.UN_VISISTED_LINK_COLOR);
            _linkContainer.setOpaque(false);
        }

        public IPageFlowModelObject getModelObject() {
            return _linkModelObject;
        }

        public void select() {
            _linkFigure.select();
            _linkContainer.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
            _linkContainer.setForegroundColor(FlowEditorConstants.SELECTED_FOREGROUND_COLOR);
            _linkContainer.setOpaque(true);
        }

        /**
         * Differs from select by using another background and black text, while still making the
         * row opaque.
         */
        public void selectWithoutFocus() {
            _linkFigure.select();
            _linkContainer.setForegroundColor(ColorConstants.black);
            _linkContainer.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_WOUT_FOCUS_COLOR);
            _linkContainer.setOpaque(true);
        }

        /**
         * Delegates to the enclosing pane, so every row reports its pane's type.
         */
        public SelectablePaneType getSelectablePaneType() {
            return ConnectionsPane.this.getSelectablePaneType();
        }

        public void associateRenameDriver() {
            ((IPageFlowModelObject)_linkModelObject).setUserObject(RenameAction.RenameDriver.class, null);
        }

        /**
         * Bounds and widget come from the link figure, not from the figure that receives the
         * clicks.
         */
        public Rectangle getBounds() {
            return _linkFigure.getBounds();
        }

        public IFigure getWidget() {
            return _linkFigure;
        }
    }

    protected class ContextMenuListener implements MouseListener {
        public void mouseDoubleClicked(MouseEvent me) {}
        public void mousePressed(MouseEvent me) {}
        /**
         * Any release on empty pane space clears the selection; the menu needs both a focal node
         * and the right button.
         */
        public void mouseReleased(MouseEvent me) {
            _editor.getSelectionManager().clearSelection();
            if ((_editor.getFocalNode() != null) && (me.button == 3)) {
                renderContextMenu(me.x, me.y);
            }
        }
    }
}
