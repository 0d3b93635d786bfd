/*
 * Builds the flow editor's header strip: an upstream tool bar, a title bar showing the focal
 * node's type, and a downstream tool bar. They are created in that order as three children of the
 * given parent. The title bar is a draw2d canvas that tiles three background images to a height
 * taken from the bold font, and both tool bars use that same height. Each tool bar has
 * insert-element and link-to-existing-node buttons that act through a ConnectionsPane supplied
 * later by setUpstreamPane or setDownstreamPane, and newFocalNode enables them for the node in
 * focus. The downstream bar also listens to the editor's selection manager to enable its reconnect
 * and edit-inputs/outputs buttons, and dispose drops that listener and frees the images this class
 * creates.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.ui.util.FontUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.actions.EditActionOutputAction;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.floweditor.actions.LinkToExistingNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.ReconnectLinkAction;
import com.bea.workshop.netui.ui.views.floweditor.event.IFlowEditorSelectionListener;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectableNode;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class HeaderPane {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(HeaderPane.class);
    /**
     * Vertical room added to the bold font's height when sizing the header.
     */
    private static final int TITLE_PANE_PADDING = 7;
    /**
     * Header height at which the background images are used as loaded; a taller header scales
     * them.
     */
    private static final int DEFAULT_TITLE_PANE_HEIGHT = 20;
    private UpstreamToolBar _upstreamToolBar;
    private DownstreamToolBar _downstreamToolbar;
    private Label _title = new Label();
    /**
     * Widths read from the unscaled image data; scaling changes only the height, so these stay
     * valid for the tiling done in paint.
     */
    private int _leftIconWidth;
    private int _rightIconWidth;
    private int _centerIconWidth;
    private Image _leftImage;
    private Image _rightImage;
    private Image _centerImage;

    private Image _newElementImage;
    private Image _linkToExistingNodeImage;
    private Image _reconnectImage;
    private Image _editInputOutputImage;
    private FlowEditor _editor;
    /**
     * Height shared by the title bar, both tool bars and the expand-button pane; never below
     * DEFAULT_TITLE_PANE_HEIGHT.
     */
    private int _headerPaneHeight;
    private Font _boldFont;

    public HeaderPane(FlowEditor editor, Composite parent) {
        _editor = editor;
        _boldFont = FontUtil.getBold();
        FontMetrics fm = FigureUtilities.getFontMetrics(_boldFont);
        // Example: a bold font 15 pixels tall gives max(20, 22) = 22, so createImages scales the
        // backgrounds; a 12-pixel font gives max(20, 19) = 20 and they are used as loaded.
        _headerPaneHeight = Math.max(DEFAULT_TITLE_PANE_HEIGHT, fm.getHeight() + TITLE_PANE_PADDING);

        // Must follow the height computation, since createImages reads _headerPaneHeight to decide
        // whether to scale.
        createImages();

        // The children are added to parent in this order, so its grid places them as upstream bar,
        // title, downstream bar, spanning 2, 2 and 3 columns. The upstream gradient runs dark to
        // light, the downstream one light to dark.
        _upstreamToolBar = new UpstreamToolBar(parent, 2, FlowEditorConstants.TOOLBAR_DARK_BG_COLOR,
                FlowEditorConstants.TOOLBAR_LIGHT_BG_COLOR);
        buildTitleHeader(parent);
        _downstreamToolbar = new DownstreamToolBar(parent, 3, FlowEditorConstants.TOOLBAR_LIGHT_BG_COLOR,
                FlowEditorConstants.TOOLBAR_DARK_BG_COLOR);
    }

    /**
     * Loads the three header backgrounds and four 12-pixel tool bar icons; each Image created here
     * is freed in dispose.
     */
    private void createImages() {
        ImageDescriptor leftImageDescriptor = IconSvc.get().loadImageDescriptor("header-bkgnd-left.gif");
        ImageDescriptor rightImageDescriptor = IconSvc.get().loadImageDescriptor("header-bkgnd-right.gif");
        ImageDescriptor centerImageDescriptor = IconSvc.get().loadImageDescriptor("header-bkgnd-center.gif");

        _leftIconWidth = leftImageDescriptor.getImageData().width;
        _centerIconWidth = centerImageDescriptor.getImageData().width;
        _rightIconWidth = rightImageDescriptor.getImageData().width;

        // Only a header taller than the default needs stretched backgrounds; each image keeps its
        // own width and takes the header height.
        if (_headerPaneHeight > DEFAULT_TITLE_PANE_HEIGHT) {
            ImageData id = leftImageDescriptor.getImageData().scaledTo(_leftIconWidth, _headerPaneHeight);
            _leftImage = new Image(Display.getDefault(), id);

            id = centerImageDescriptor.getImageData().scaledTo(_centerIconWidth, _headerPaneHeight);
            _centerImage = new Image(Display.getDefault(), id);

            id = rightImageDescriptor.getImageData().scaledTo(_rightIconWidth, _headerPaneHeight);
            _rightImage = new Image(Display.getDefault(), id);
        } else {
            _leftImage = leftImageDescriptor.createImage();
            _rightImage = rightImageDescriptor.createImage();
            _centerImage = centerImageDescriptor.createImage();
        }

        _linkToExistingNodeImage = IconSvc.get().loadImageDescriptor("pfm12/link-existing-node-12.gif").createImage();
        _newElementImage = IconSvc.get().loadImageDescriptor("pfm12/element-new-12.gif").createImage();
        _reconnectImage = IconSvc.get().loadImageDescriptor("pfm12/reconnect-node-12.gif").createImage();
        _editInputOutputImage = IconSvc.get().loadImageDescriptor("pfm12/input-output-12.gif").createImage();
    }

    private void buildTitleHeader(Composite parent) {
        // The canvas fills its two parent columns and never scrolls, so a narrow header is clipped
        // rather than scrolled.
        FigureCanvas mainContainer = new FigureCanvas(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        mainContainer.setLayoutData(gd);

        mainContainer.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        mainContainer.setVerticalScrollBarVisibility(FigureCanvas.NEVER);

        // Overrides paint so the background images are drawn before the figure's own painting and
        // its children.
        Figure contents = new Figure() {
            @Override
            public void paint(Graphics g) {
                if (getLocalBackgroundColor() != null) {
                    g.setBackgroundColor(getLocalBackgroundColor());
                }

                if (getLocalForegroundColor() != null) {
                    g.setForegroundColor(getLocalForegroundColor());
                }

                g.pushState();
                Rectangle r1 = getBounds();
                try {
                    g.drawImage(_leftImage, 0, 0);

                    // Example: width 100, left 5, right 5, center 10 gives 95; center tiles land
                    // at x = 5, 15, ..., 85, the last reaching 95, where the right image starts.
                    // If the center width does not divide evenly, the right image, drawn last,
                    // covers the overlap.
                    int availableCenterWidth = r1.width - _rightIconWidth;

                    // Tile the center image between the left and right end images.
                    for (int x = _leftIconWidth; x < availableCenterWidth; x += _centerIconWidth) {
                        g.drawImage(_centerImage, x, 0);
                    }

                    g.drawImage(_rightImage, r1.x + availableCenterWidth, 0);

                    // paintFigure runs with the colors set above; restoreState returns to the
                    // pushed state before children paint, and popState in finally balances
                    // pushState even if drawing throws.
                    paintFigure(g);

                    g.restoreState();

                    paintClientArea(g);
                } finally {
                    g.popState();
                }
            }
        };

        XYLayout layout = new XYLayout();
        contents.setLayoutManager(layout);
        // XYLayout places children at fixed rectangles; the minimum size keeps the figure at least
        // 70 pixels wide by the header height.
        contents.setMinimumSize(new Dimension(70, _headerPaneHeight));

        _title.setFont(_boldFont);
        _title.setForegroundColor(ColorConstants.white);
        _title.setLabelAlignment(PositionConstants.LEFT);
        // A width of -1 lets XYLayout use the label's preferred width; the label starts 12 pixels
        // in and spans the full header height.
        contents.add(_title, new Rectangle(12, 0, -1, _headerPaneHeight));

        mainContainer.setContents(contents);
    }

    /**
     * Must be called before newFocalNode gets a non-null object, because the tool bar then asks
     * this pane whether elements can be added.
     */
    public void setUpstreamPane(ConnectionsPane up) {
        _upstreamToolBar.setConnectionsPane(up);
    }

    public void setDownstreamPane(ConnectionsPane up) {
        _downstreamToolbar.setConnectionsPane(up);
    }

    /**
     * Updates both tool bars first, then shows the object's type name from its label-provider
     * adapter, or clears the title for null. The adapter is cast to INetuiLabelProvider, so a
     * model object must adapt to one.
     */
    public void newFocalNode(IPageFlowModelObject pfmObj) {
        _upstreamToolBar.newFocalNode(pfmObj);
        _downstreamToolbar.newFocalNode(pfmObj);

        if (pfmObj == null) {
            _title.setText("");
        } else {
            _title.setText(((INetuiLabelProvider) pfmObj.getAdapter(ILabelProvider.class)).getTypeAsDisplayString(pfmObj));
        }
    }

    /**
     * Only the upstream bar holds expand buttons, so only it reacts to navigator collapse changes.
     */
    void collapsedStateChanged(FlowEditor.NavigatorPaneState pane) {
        _upstreamToolBar.collapsedStateChanged(pane);
    }

    /**
     * Frees the seven images from createImages and unregisters the downstream bar's selection
     * listener.
     */
    public void dispose() {
        _leftImage.dispose();
        _rightImage.dispose();
        _centerImage.dispose();

        _newElementImage.dispose();
        _linkToExistingNodeImage.dispose();
        _reconnectImage.dispose();
        _downstreamToolbar.dispose();
        _editInputOutputImage.dispose();
    }

    /**
     * Base of both tool bars: a Canvas in the parent grid hosting an SWT ToolBar with the insert
     * and link buttons. Subclass constructors, not this one, call setToolBarParentLayout,
     * createToolBar and addToolBarPaintListener, because subclass fields such as the expand-button
     * labels are initialized only after this constructor returns.
     */
    protected abstract class ToolBarHeader {
        protected org.eclipse.swt.widgets.Canvas _toolBarParent;

        protected ConnectionsPane _connectionsPane = null;

        protected ToolBar _toolBar = null;

        /**
         * The canvas foreground and background hold the two gradient end colors;
         * GC.fillGradientRectangle in the paint listeners blends from the foreground to the
         * background color.
         */
        protected ToolBarHeader(Composite parent, int span, Color leftHandColor, Color rightHandColor) {
            _toolBarParent = new Canvas(parent, SWT.NONE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = span;
            _toolBarParent.setLayoutData(gd);
            _toolBarParent.setForeground(leftHandColor);
            _toolBarParent.setBackground(rightHandColor);
        }

        /**
         * Runs after setToolBarParentLayout so the tool bar takes the intended grid column, and
         * before newFocalNode, which reads _toolBar.
         */
        protected final void createToolBar() {
            _toolBar = new ToolBar(_toolBarParent, SWT.FLAT);
            _toolBar.setBackground(FlowEditorConstants.TOOLBAR_LIGHT_BG_COLOR);

            final ToolItem ti = new ToolItem(_toolBar, SWT.DROP_DOWN);
            ti.setImage(_newElementImage);
            ti.addListener(SWT.Selection, new Listener() {
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    assert _connectionsPane != null;
                    // A new menu is built on each click and filled by the connections pane, so its
                    // entries follow the pane's current state.
                    Menu menu = new Menu(_editor.getMainComposite().getShell(), SWT.POP_UP);
                    _connectionsPane.setInsertElementMenuItems(menu);

                    // A click on the button runs the first enabled entry; the arrow opens the menu.
                    if (event.detail != SWT.ARROW) {
                        for (MenuItem mi : menu.getItems()) {
                            if (mi.isEnabled()) {
                                // A Selection event naming the item is sent to it as if the user
                                // had picked it; if no entry is enabled, nothing runs.
                                org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
                                e.widget = mi;
                                mi.notifyListeners(SWT.Selection, e);
                                break;
                            }
                        }
                    } else {
                        // The menu opens at the item's bottom-left corner, converted from tool bar
                        // to display coordinates.
                        org.eclipse.swt.graphics.Rectangle rect = ti.getBounds();
                        Point pt = new Point(rect.x, rect.y + rect.height);
                        pt = _toolBar.toDisplay(pt);
                        menu.setLocation(pt.x, pt.y);
                        menu.setVisible(true);
                    }
                }
            });

            ti.setToolTipText(_resourceLoader.resource("new-node-tool-tip"));

            final ToolItem linkExistingNodeItem = new ToolItem(_toolBar, SWT.PUSH);
            linkExistingNodeItem.setImage(_linkToExistingNodeImage);
            linkExistingNodeItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    assert _connectionsPane != null;
                    // Runs the pane's action only when it reports itself enabled.
                    LinkToExistingNodeAction lten = _connectionsPane.getLinkToExistingNodeAction();
                    if (lten.isEnabled()) {
                        lten.run();
                    }
                }
            });
            linkExistingNodeItem.setToolTipText(_resourceLoader.resource("link-to-existing-node-tool-tip"));
        }

        public void setConnectionsPane(ConnectionsPane pane) {
            assert pane != null;
            _connectionsPane = pane;
        }

        /**
         * Enables or disables every item now on the tool bar, including items a subclass added
         * after createToolBar, by one test: a non-null object the pane can add elements to.
         * _connectionsPane must be set first when pfmObj is non-null, or the call fails with a
         * NullPointerException.
         */
        public void newFocalNode(IPageFlowModelObject pfmObj) {
            boolean enabled = (pfmObj == null)
                    ? false
                    : _connectionsPane.canAddNewElement(pfmObj);

            ToolItem[] toolItems = _toolBar.getItems();
            for (ToolItem ti : toolItems) {
                ti.setEnabled(enabled);
            }
        }

        /**
         * Lays out the tool bar parent's children; the subclass constructor calls it before
         * createToolBar.
         */
        protected abstract void setToolBarParentLayout();

        /**
         * Installs the gradient painting on the tool bar parent.
         */
        protected abstract void addToolBarPaintListener();
    }

    /**
     * Left-hand tool bar: a 16-pixel expand-button pane beside the shared tool bar, with buttons
     * that reopen collapsed navigator panes.
     */
    protected class UpstreamToolBar extends ToolBarHeader {
        private FigureCanvas _expandButtonPane;
        /**
         * These images come from IconSvc.getImage and are not among those HeaderPane.dispose
         * frees.
         */
        private Image _expandTopImage = IconSvc.get().getImage("toggle-off-top.gif");
        private Image _expandBottomImage = IconSvc.get().getImage("toggle-off-bottom.gif");
        private Image _expandTopHoverImage = IconSvc.get().getImage("toggle-off-top-over.gif");
        private Image _expandBottomHoverImage = IconSvc.get().getImage("toggle-off-bottom-over.gif");

        private Label _expandTopIcon = new Label(_expandTopImage);
        private Label _expandBottomIcon = new Label(_expandBottomImage);

        public UpstreamToolBar(Composite parent, int span, Color leftHandColor, Color rightHandColor) {
            super(parent, span, leftHandColor, rightHandColor);
            // Created before setToolBarParentLayout, which sets its layout data and contents, and
            // before createToolBar, so it occupies the first grid column.
            _expandButtonPane = new FigureCanvas(_toolBarParent, SWT.NONE);
            _expandButtonPane.setBackground(leftHandColor);
            setToolBarParentLayout();

            createToolBar();

            addToolBarPaintListener();

            GridData gd = new GridData();
            gd.grabExcessVerticalSpace = true;
            gd.verticalIndent = 0;
            gd.heightHint = _headerPaneHeight;
            gd.minimumHeight = _headerPaneHeight;
            gd.verticalAlignment = GridData.VERTICAL_ALIGN_FILL;
            _toolBar.setLayoutData(gd);

            Label toolTipLabel = new Label(_resourceLoader.resource("expand-navigation-pane-tool-tip"));
            _expandTopIcon.setToolTip(toolTipLabel);
            _expandBottomIcon.setToolTip(toolTipLabel);
        }

        @Override
        protected void setToolBarParentLayout() {
            // Two columns, the expand pane and then the tool bar, 30 pixels apart with no margins,
            // so the 35-pixel gradient from the paint listener spans the gap.
            GridLayout gl = new GridLayout(2, false);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginLeft = 0;
            gl.marginTop = 0;
            gl.horizontalSpacing = 30;
            gl.marginWidth = 0;
            gl.marginRight = 0;
            _toolBarParent.setLayout(gl);

            GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL);
            gd.grabExcessVerticalSpace = true;
            gd.horizontalIndent = 0;
            gd.verticalIndent = 0;
            gd.heightHint = _headerPaneHeight;
            gd.minimumHeight = _headerPaneHeight;
            gd.widthHint = 16;
            gd.minimumWidth = 16;
            _expandButtonPane.setLayoutData(gd);

            Figure contentPane = new Figure();
            _expandButtonPane.setContents(contentPane);
            contentPane.setOpaque(false);
            XYLayout tbl = new XYLayout();
            contentPane.setLayoutManager(tbl);

            _expandTopIcon.setOpaque(false);
            _expandTopIcon.setLabelAlignment(PositionConstants.SOUTH_WEST);
            // The two 16x10 icons stack in the 20-pixel pane: the top at y 0, the bottom at y 10.
            Rectangle r = new Rectangle(0, 0, 16, 10);
            contentPane.add(_expandTopIcon, r);
            _expandTopIcon.addMouseListener(new MouseListener.Stub() {
                @Override
                public void mouseReleased(MouseEvent me) {
                    // The top button reopens the page flow navigator when it is collapsed,
                    // otherwise the flow path navigator; this matches setExpandButtonState, which
                    // shows the top button whenever either pane is collapsed.
                    FlowEditor.NavigatorPaneState type = (_editor.PageFlowNavigatorState.isCollapsed())
                            ? _editor.PageFlowNavigatorState
                            : _editor.FlowPathNavigatorState;

                    _editor.collapsedStateChanged(type);
                }
            });
            // Hover swaps in the highlighted image and restores the plain one on exit.
            _expandTopIcon.addMouseMotionListener(new MouseMotionListener.Stub() {
                @Override
                public void mouseEntered(MouseEvent me) {
                    _expandTopIcon.setIcon(_expandTopHoverImage);
                }

                @Override
                public void mouseExited(MouseEvent me) {
                    _expandTopIcon.setIcon(_expandTopImage);
                }
            });

            _expandBottomIcon.setOpaque(false);
            _expandBottomIcon.addMouseListener(new MouseListener.Stub() {
                @Override
                public void mouseReleased(MouseEvent me) {
                    // The bottom button shows only when both panes are collapsed, when the top one
                    // takes the page flow navigator, so this one opens the flow path navigator.
                    _editor.collapsedStateChanged(_editor.FlowPathNavigatorState);
                }
            });
            _expandBottomIcon.addMouseMotionListener(new MouseMotionListener.Stub() {
                @Override
                public void mouseEntered(MouseEvent me) {
                    _expandBottomIcon.setIcon(_expandBottomHoverImage);
                }

                @Override
                public void mouseExited(MouseEvent me) {
                    _expandBottomIcon.setIcon(_expandBottomImage);
                }
            });
            _expandBottomIcon.setLabelAlignment(PositionConstants.SOUTH_WEST);
            r = new Rectangle(0, 10, 16, 10);
            contentPane.add(_expandBottomIcon, r);

            // Sets initial visibility from the editor's current pane states.
            setExpandButtonState();
        }

        @Override
        protected void addToolBarPaintListener() {
            // Paints right of the expand pane: a 35-pixel horizontal gradient from the dark
            // foreground to the light background, then a solid light fill to the right edge,
            // restoring the GC colors afterward. Example: a pane ending at x 16 on a 300-wide
            // canvas gives a gradient over 16 to 51 and fill over 51 to 300.
            _toolBarParent.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    GC gc = e.gc;
                    Color curBg = gc.getBackground();
                    Color curFg = gc.getForeground();

                    org.eclipse.swt.graphics.Rectangle r1 = _toolBarParent.getBounds();
                    org.eclipse.swt.graphics.Rectangle r2 = _expandButtonPane.getBounds();

                    int start = r2.x + r2.width;
                    gc.fillGradientRectangle(start, r1.y, 35, r1.height, false);

                    gc.setBackground(FlowEditorConstants.TOOLBAR_LIGHT_BG_COLOR);
                    gc.fillRectangle(start + 35, r1.y, r1.width - (start + 35), r1.height);

                    gc.setBackground(curBg);
                    gc.setForeground(curFg);
                }
            });
        }

        /**
         * Cases: only the page flow pane collapsed or only the flow path pane collapsed shows the
         * top button; both collapsed shows both; neither shows none.
         */
        private void setExpandButtonState() {
            boolean topExpandButtonEnabled = false;
            boolean bottomExpandedButtonEnabled = false;
            if (_editor.PageFlowNavigatorState.isCollapsed()) {
                topExpandButtonEnabled = true;
            }

            if (_editor.FlowPathNavigatorState.isCollapsed()) {
                if (!topExpandButtonEnabled) {
                    topExpandButtonEnabled = true;

                } else {
                    bottomExpandedButtonEnabled = true;
                }
            }

            _expandTopIcon.setVisible(topExpandButtonEnabled);
            _expandBottomIcon.setVisible(bottomExpandedButtonEnabled);
        }

        /**
         * The argument is unused; visibility is recomputed from the editor's fields, so the editor
         * must update its state before calling this.
         */
        private void collapsedStateChanged(FlowEditor.NavigatorPaneState pane) {
            setExpandButtonState();
        }
    }

    /**
     * Right-hand tool bar: a filler label pushes the tool bar to the right, and reconnect and
     * edit-inputs/outputs buttons follow the shared ones. As a selection listener it enables those
     * two buttons for the current downstream selection.
     */
    public class DownstreamToolBar extends ToolBarHeader implements IFlowEditorSelectionListener {
        private ToolItem _reconnetToolItem;
        private ToolItem _editInputsOutputs;

        public DownstreamToolBar(Composite parent, int span, Color leftHandColor, Color rightHandColor) {
            super(parent, span, leftHandColor, rightHandColor);
            setToolBarParentLayout();

            // createToolBar adds the shared items first, so reconnect and edit come after them.
            createToolBar();
            _reconnetToolItem = new ToolItem(_toolBar, SWT.PUSH);
            _reconnetToolItem.setImage(_reconnectImage);
            _reconnetToolItem.setToolTipText(_resourceLoader.resource("reconnect-tool-tip"));
            _reconnetToolItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    ILink link = null;
                    // A selected node is resolved to its connecting link; any other selection must
                    // itself model an ILink. With assertions off, a wrong type fails at the cast.
                    ISelectable curSel = _editor.getSelectionManager().getCurrentSelection();
                    if (curSel instanceof ISelectableNode) {
                        ISelectable selLink = ((ISelectableNode) curSel).getSelectableLink();
                        assert selLink != null;
                        assert (selLink.getModelObject() instanceof ILink);
                        link = (ILink) selLink.getModelObject();
                    } else {
                        assert (curSel.getModelObject() instanceof ILink);
                        link = (ILink) curSel.getModelObject();
                    }
                    ReconnectLinkAction rla = new ReconnectLinkAction(link);
                    rla.run();
                }
            });

            _editInputsOutputs = new ToolItem(_toolBar, SWT.PUSH);
            _editInputsOutputs.setImage(_editInputOutputImage);
            _editInputsOutputs.setToolTipText(_resourceLoader.resource("edit-input-output-tool-tip"));
            _editInputsOutputs.addListener(SWT.Selection, new Listener() {
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    ISelectable curSel = _editor.getSelectionManager().getCurrentSelection();
                    IForward fwd;
                    if (curSel instanceof ISelectableNode) {
                        ISelectable selLink = ((ISelectableNode) curSel).getSelectableLink();
                        assert selLink != null;
                        assert (selLink.getModelObject() instanceof IForward);
                        fwd = (IForward) selLink.getModelObject();
                    } else {
                        assert (curSel.getModelObject() instanceof IForward);
                        fwd = (IForward) curSel.getModelObject();
                    }
                    // Only a page origin is passed to the action; a forward from an action or
                    // other origin passes null.
                    IPageReference page = (fwd.getOrigin() instanceof IPageReference)
                            ? (IPageReference) fwd.getOrigin()
                            : null;
                    EditActionOutputAction eaoa = new EditActionOutputAction(fwd, page);
                    eaoa.run();
                }
            });

            // End alignment keeps the tool bar at the right, after the filler label in the first
            // column.
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
            gd.grabExcessVerticalSpace = true;
            gd.verticalIndent = 0;
            gd.heightHint = _headerPaneHeight;
            gd.minimumHeight = _headerPaneHeight;
            gd.verticalAlignment = GridData.VERTICAL_ALIGN_FILL;
            _toolBar.setLayoutData(gd);

            // Registered after both buttons exist, since selection events touch them; dispose
            // unregisters it.
            addToolBarPaintListener();
            _editor.getSelectionManager().addFlowEditorSelectionListener(this);
        }

        @Override
        protected void setToolBarParentLayout() {
            // On each move or resize the canvas is widened to reach its parent's right edge if the
            // layout left it short.
            _toolBarParent.addControlListener(new ControlListener() {
                public void controlMoved(ControlEvent e) {
                    resetBounds();
                }

                public void controlResized(ControlEvent e) {
                    resetBounds();
                }

                // Stretch the tool bar parent to reach the right edge of its parent.
                private void resetBounds() {
                    org.eclipse.swt.graphics.Rectangle tbBounds = _toolBarParent.getBounds();
                    org.eclipse.swt.graphics.Rectangle parBounds = _toolBarParent.getParent().getBounds();

                    // Example: parent 500 wide, canvas at x 200 and 290 wide gives 501 - 490 = 11,
                    // so the width grows to 301. The resulting resize event then computes 0 and
                    // leaves the bounds alone, ending the cycle.
                    int diff = (parBounds.width + 1) - (tbBounds.x + tbBounds.width);
                    if (diff > 0) {
                        _toolBarParent.setBounds(tbBounds.x, tbBounds.y, tbBounds.width + diff, tbBounds.height);
                    }
                }
            });
            // Two columns: the filler label grabs all spare width so the tool bar sits at the
            // right, and the 30-pixel right margin keeps it off most of the 35-pixel gradient
            // strip.
            GridLayout gl = new GridLayout(2, false);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginLeft = 0;
            gl.marginTop = 0;
            gl.horizontalSpacing = 0;
            gl.marginWidth = 0;
            gl.marginRight = 30;
            _toolBarParent.setLayout(gl);

            org.eclipse.swt.widgets.Label emptyLabel = new org.eclipse.swt.widgets.Label(_toolBarParent, SWT.NONE);
            emptyLabel.setBackground(FlowEditorConstants.TOOLBAR_LIGHT_BG_COLOR);
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalIndent = 0;
            gd.verticalIndent = 0;
            gd.heightHint = _headerPaneHeight;
            gd.minimumHeight = _headerPaneHeight;
            gd.verticalAlignment = GridData.VERTICAL_ALIGN_FILL;
            emptyLabel.setLayoutData(gd);
        }

        @Override
        protected void addToolBarPaintListener() {
            _toolBarParent.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    GC gc = e.gc;
                    Color curBg = gc.getBackground();
                    Color curFg = gc.getForeground();

                    org.eclipse.swt.graphics.Rectangle r1 = _toolBarParent.getBounds();

                    // Only the last 35 pixels get a gradient, from the light foreground to the
                    // dark background; the filler label and tool bar cover the rest with the light
                    // color.
                    int start = r1.width - 35;
                    gc.fillGradientRectangle(start, r1.y, 35, r1.height, false);

                    gc.setBackground(curBg);
                    gc.setForeground(curFg);
                }
            });
        }

        /**
         * HeaderPane.dispose calls this so the selection manager stops calling back into this tool
         * bar.
         */
        private void dispose() {
            _editor.getSelectionManager().removeFlowEditorSelectionListener(this);
        }

        /**
         * Any deselection disables both buttons, whatever pane it came from.
         */
        public void deselectionOccurred(ISelectable sel) {
            _reconnetToolItem.setEnabled(false);
            _editInputsOutputs.setEnabled(false);
        }

        public void selectionOccurred(ISelectable sel) {
            // Only selections in the downstream pane can enable the buttons; a null selection or
            // one from any other pane disables both.
            if ((sel != null) && (sel.getSelectablePaneType() == SelectablePaneType.DownstreamPane)) {
                IPageFlowModelObject currentSelObj = sel.getModelObject();

                // A shared forward, reached directly or through an unspecified-path destination,
                // can be neither reconnected nor edited here.
                if ((currentSelObj instanceof IUnspecifiedPathDestination)
                        && PopupContentsSvc.isSharedForward(((IUnspecifiedPathDestination) currentSelObj).getForward())) {
                    _reconnetToolItem.setEnabled(false);
                    _editInputsOutputs.setEnabled(false);
                } else if (currentSelObj instanceof IForward) {
                    if (PopupContentsSvc.isSharedForward((IForward) currentSelObj)) {
                        _reconnetToolItem.setEnabled(false);
                        _editInputsOutputs.setEnabled(false);
                    } else {
                        IForward forward = (IForward) currentSelObj;

                        IForwardOrigin origin = forward.getOrigin();
                        // Edit is offered for a forward from a non-simple action or from a
                        // non-action origin; a simple action's forward can still be reconnected.
                        if (origin instanceof IAction) {
                            if (((IAction) origin).isSimple()) {
                                _editInputsOutputs.setEnabled(false);
                            } else {
                                _editInputsOutputs.setEnabled(true);
                            }
                        } else {
                            _editInputsOutputs.setEnabled(true);
                        }
                        _reconnetToolItem.setEnabled(true);
                    }
                } else {
                    // Any other downstream object can be reconnected; edit depends on whether a
                    // node's link models an IForward, so a node reaching here needs a non-null
                    // selectable link.
                    _reconnetToolItem.setEnabled(true);
                    _editInputsOutputs.setEnabled((currentSelObj instanceof IForward)
                            || ((sel instanceof ISelectableNode) && ((ISelectableNode) sel).getSelectableLink()
                                    .getModelObject() instanceof IForward));
                }
            } else {
                _reconnetToolItem.setEnabled(false);
                _editInputsOutputs.setEnabled(false);
            }
        }
    }
}
