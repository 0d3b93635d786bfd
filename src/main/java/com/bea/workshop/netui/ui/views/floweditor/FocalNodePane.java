/*
 * Builds the top part of a flow editor: a draw2d canvas that shows the current focal model
 * object's icon, badges, name and diagnostic squiggle over a painted gradient, and below it a
 * strip with toolbar buttons and a suggestion text field for jumping to another node. The owning
 * FlowEditor drives the pane through setFocalNode, updateQuickJumpPane and
 * sourceSelectionHasChanged. The pane's buttons, drops and quick-jump entries all call
 * _editor.setFocalNode to move to another node. _focalNode is shared state read by painting, text
 * sizing, selection and menu code, and buildSections must run first because it creates the label
 * and widgets those paths use. A private selection adapter is registered with the editor's
 * selection manager so the focal label's clicks and highlighting take part in the diagram's
 * selection.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.ICompletionProposalAppliedListener;
import com.bea.workshop.common.ui.util.FontUtil;
import com.bea.workshop.common.ui.util.SquiggleLabelPainter;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.NewActionAction;
import com.bea.workshop.netui.ui.actions.NewExceptionHandlerAction;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.text.suggestion.BaseNodeNameContentProcessor;
import com.bea.workshop.netui.ui.text.suggestion.BaseNodeProposal;
import com.bea.workshop.netui.ui.text.suggestion.NonTerminalNodeFilter;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.NewElementEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.NewPageEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;
import com.code.eparse.EParse;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Renders the Focal Pane portion of the flow editor. Does the following upon construction.
 * 1. Builds the focal node label and its content pane.
 * 2. Adds drop listener that will control how model objects get handled when dropped.
 * 3. Instantiates the footer toolbars.
 * 4. Instantiates the listeners for the widget in the footer
 */
public class FocalNodePane implements DisposeListener {

    /**
     * Resource loader tied to this class; supplies the tooltip and message texts looked up by key
     * below.
     */
    private static final ResourceLoader EMPTY_RESOURCE_LOADER = new ResourceLoader(FocalNodePane.class);
    /**
     * Lower bound in pixels on the label width. Both sizing methods clamp to it, so a narrow
     * canvas still gets a 170-pixel label and text budget.
     */
    private static final int MIN_FOCAL_NODE_WIDTH = 170;
    /**
     * Inset in pixels of the label and icon from the pane's top-left corner; also subtracted from
     * the canvas width before clamping.
     */
    private static final int FOCAL_NODE_OFFSET = 8;
    /**
     * Fixed label height applied by setFocalNodeLabelBounds on every refresh.
     */
    private static final int FOCAL_NODE_HEIGHT = 30;

    /**
     * The icon is always drawn at (8, 8), independent of the label's text layout.
     */
    private static final Point ICON_LOCATION = new Point(FOCAL_NODE_OFFSET, FOCAL_NODE_OFFSET);
    /**
     * Upper limits on the y position of the text background and of the drawn text; the label's
     * paintFigure clamps with Math.min so neither sits lower than these.
     */
    private static final int TEXT_BOUNDS_YPOS = 13;
    private static final int TEXT_LOC_YPOS = 5;
    /**
     * Horizontal room of 34 pixels reserved for the icon, both when fitting text and when
     * extending the double-click hit area.
     */
    private static final int ICON_WIDTH = 14 + 14 + 6;

    /**
     * Canvas that hosts _focalNodeContentPane and also serves as the drop target and the owner of
     * popup menus.
     */
    private FigureCanvas _focalNodePane;

    /**
     * Figure that paints a gradient background on the FocalNode, with the watermark of the focal node drawn
     * over it using the IconSvc.
     */
    private Figure _focalNodeContentPane = new Figure() {
        // Paints the band in layers: a dark strip from rect.x to start, a 150-pixel horizontal
        // gradient from the foreground (dark) to the background (light) color, and light fill to
        // the right edge. For a bounds of x=0, width=400 this gives dark 0..15, gradient 15..165
        // and light 165..400. Then come the watermark and border, and only after that the
        // children, such as the label.
        @Override
        public void paint(Graphics g) {
            if (getLocalBackgroundColor() != null)
                g.setBackgroundColor(getLocalBackgroundColor());
            if (getLocalForegroundColor() != null)
                g.setForegroundColor(getLocalForegroundColor());

            // The pushed state lets restoreState hand the children a clean graphics state, and
            // popState in finally discards it even if painting throws.
            g.pushState();
            Rectangle rect = _focalNodeContentPane.getBounds();

            Color curBg = g.getBackgroundColor();
            Color curFg = g.getForegroundColor();
            try {
                paintFigure(g);

                final int start = rect.x + 15;
                g.fillGradient(start, rect.y, 150, rect.height, false);

                g.setBackgroundColor(DARK_BG_COLOR);
                g.fillRectangle(rect.x, rect.y, start, rect.height);

                g.setBackgroundColor(LIGHT_BG_COLOR);
                int fillX = start + 150;
                g.fillRectangle(fillX, rect.y, rect.width - fillX, rect.height);

                // The watermark is skipped while there is no focal node, so the empty pane shows
                // only the gradient and border.
                if (_focalNode != null) {
                    g.drawImage(IconSvc.get().getWatermark((IPageFlowModelObject) _focalNode), 0, 0);
                }

                g.setForegroundColor(FlowEditorConstants.ARROW_BORDER_COLOR);
                // Width and height are reduced by one so the right and bottom edges fall inside
                // the bounds.
                g.drawRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);

                g.setBackgroundColor(curBg);
                g.setForegroundColor(curFg);

                // Restoring before paintClientArea keeps the colors set above from leaking into
                // the label's painting.
                g.restoreState();
                paintClientArea(g);
            } finally {
                g.popState();
            }
        }
    };
    /**
     * One-column grid holding the canvas above the quick-jump strip; this pane listens for its
     * disposal.
     */
    private Composite _mainContainer;
    private Label _focalNodeLabel;

    private static final String ELLIPSIS = "...";
    /**
     * Current focal node. It is null when there is no model, when the model has fatal errors or
     * when nothing is selected, and adjustFocalNodeText shows a matching message in each case.
     */
    private IPageFlowModelObject _focalNode = null;

    // Quick Jump Widgets
    private ToolItem _beginActionItem;
    private ToolItem _quickJumpActionItem;
    private ToolItem _synchFromSourceActionItem;
    /**
     * Filter over the model's nodes; created with a null model and re-pointed at the editor's
     * model in updateQuickJumpPane. It backs both the suggestion list and the exact-label lookups.
     */
    private NonTerminalNodeFilter _modelFilter;
    private SuggestionTextField _quickJumpTextField;
    private BaseNodeNameContentProcessor _suggestionProcessor;
    /**
     * Model object matched from the source editor's selection; it enables the synch button and is
     * cleared when it leaves the model or the pane is disposed.
     */
    private IPageFlowModelObject _selectedSourceElement = null;
    /**
     * A single instance serves both as the content pane's mouse listener and as the ISelectable
     * registered with the selection manager.
     */
    private FocalNodeSelectionAdapter _selectionAdapter = new FocalNodeSelectionAdapter();
    // colors
    protected static final Color DARK_BG_COLOR = new ColorKey(166, 202, 233).getColor();
    protected static final Color LIGHT_BG_COLOR = new ColorKey(196, 221, 243).getColor();
    private FlowEditor _editor;
    /**
     * Icon and badges for the current focal node, refreshed in updateLabelInfo and painted by the
     * label.
     */
    private IconSvc.IconWithBadges _iconWithBadges = null;
    /**
     * Passed to EParse.test and also guards the printing of stack traces in isEParsable.
     */
    private static boolean LOG_EPARSE = false;

    /**
     * The container spans two columns of the parent's grid and grabs spare space. The filter must
     * exist before buildSections, because addQuickJumpPane hands it to the suggestion processor.
     */
    public FocalNodePane(FlowEditor editor, Composite c) {
        this._editor = editor;

        _mainContainer = new Composite(c, SWT.NONE);

        GridLayout gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        _mainContainer.setLayout(gl);
        // This GridData is replaced on the next statement and never used.
        GridData gd = new GridData();
        gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        gd.horizontalSpan = 2;
        _mainContainer.setLayoutData(gd);
        _modelFilter = new NonTerminalNodeFilter(null);
        _modelFilter.setIncludeController(true);
        _mainContainer.addDisposeListener(this);
        buildSections();
    }

    /**
     * The old node, possibly null, is unregistered before being replaced, so the selection manager
     * never holds a stale entry. Registering and selecting the adapter afterwards highlights the
     * new node in the diagram, and page references also get a listener on their page model.
     */
    void setFocalNode(IPageFlowModelObject pfmObj) {
        _editor.getSelectionManager().unregister(_focalNode);
        _focalNode = pfmObj;
        setComponentState();

        if (_focalNode != null) {
            // This will make the item selected within the diagram.
            _editor.getSelectionManager().register(_selectionAdapter);
            _editor.getSelectionManager().setSelectedElement(_selectionAdapter);

            if (_focalNode instanceof IPageReference) {
                _editor.addListenerForPageModel((IPageReference) _focalNode);
            }
        } else {
            // No focal node any more (for example it was deleted), so remove the selection highlight.
            _selectionAdapter.deselect();
        }
    }

    /**
     * Brings the label, the QuickJump pane and the content pane up to date with the current focal node.
     */
    private void setComponentState() {
        // Reports the new focal node, null included, to VisitedNodes before the widgets are
        // refreshed.
        VisitedNodes.newFocalNode(_focalNode);
        updateLabelInfo();
        updateQuickJumpPane();
        _focalNodeContentPane.repaint();
    }

    /**
     * Updates the QuickJump tool bar indicating whether or not the begin action and/or create from source widgets should
     * be enabled and if the text field should be enabled.
     */
    void updateQuickJumpPane() {
        // The begin button is enabled only when the editor has a begin action, which is what lets
        // its listener assert a non-null action.
        boolean beginIconEnabled = _editor.getBeginAction() != null;
        _beginActionItem.setEnabled(beginIconEnabled);
        _beginActionItem.setImage(IconSvc.get().getBeginIcon16(!beginIconEnabled));
        IPageFlowModel model = _editor.getModel();
        // The text field is usable only when a model exists and is in a valid state.
        boolean currentJpf = model != null && model.isValidState();
        _quickJumpTextField.setEnabled(currentJpf);
        // A source selection whose object is no longer in the model is dropped, so the synch
        // button cannot jump to a removed object.
        if (_selectedSourceElement != null && !_selectedSourceElement.isContainedInModel())
            _selectedSourceElement = null;
        _synchFromSourceActionItem.setEnabled(_selectedSourceElement != null);
        // The field is cleared only when the model is valid; otherwise the disabled field keeps
        // its text.
        if (currentJpf) {
            _quickJumpTextField.setText("");
        }
        // The filter is re-pointed last, possibly to null, so later suggestions and exact-match
        // lookups search the current model.
        _modelFilter.setPageFlowModel(model);
    }

    public IPageFlowModelObject getFocalNode() {
        return _focalNode;
    }

    public FigureCanvas getFocalNodePane() {
        return _focalNodePane;
    }

    /**
     * Instantiates the various FocalNode and QuickJump panes.
     */
    private void buildSections() {
        // Canvas without scroll bars; its contents are the gradient figure, whose XYLayout places
        // the label by a constraint rectangle.
        _focalNodePane = new FigureCanvas(_mainContainer, SWT.NONE);
        _focalNodePane.setForeground(DARK_BG_COLOR);
        _focalNodePane.setBackground(LIGHT_BG_COLOR);
        _focalNodePane.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        _focalNodePane.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData
                .GRAB_VERTICAL);
        _focalNodePane.setLayoutData(gd);
        _focalNodePane.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_FOCAL_PANE);

        _focalNodePane.setContents(_focalNodeContentPane);
        XYLayout bl = new XYLayout();
        _focalNodeContentPane.setLayoutManager(bl);
        _focalNodeContentPane.setForegroundColor(DARK_BG_COLOR);
        _focalNodeContentPane.setBackgroundColor(LIGHT_BG_COLOR);

        _focalNodeContentPane.addMouseListener(_selectionAdapter);

        // Custom label painting: the text is recomputed on every paint so it tracks the current
        // canvas width, and the background band is drawn only while opaque. The text is drawn
        // after translating to the label's origin, because getTextLocation is relative to the
        // label, and the translation is undone at the end.
        _focalNodeLabel = new Label() {
            @Override
            public void paintFigure(Graphics g) {
                Rectangle r = getTextBounds();
                // keep the text bounds from sitting lower than the allowed position
                r.y = Math.min(r.y, TEXT_BOUNDS_YPOS);

                Rectangle labelBounds = getBounds();

                String labelText = adjustFocalNodeText();
                // Setting the text during paint keeps getText, used by the click hit test and
                // rename sizing, in step with what is drawn.
                _focalNodeLabel.setText(labelText);

                // Only select and selectWithoutFocus make the label opaque, so the band marks the
                // selected state.
                if (isOpaque()) // if this label is transparent, don't paint background
                {
                    g.fillRectangle(r.x - 1, r.y, r.width + 3, r.height);
                }
                Image icon = getIcon();
                if (icon != null) {
                    g.drawImage(icon, ICON_LOCATION);
                    if (_iconWithBadges != null)
                        _iconWithBadges.paintBadges(g, getIconBounds(), new Point(0, 0), false);
                }

                g.translate(labelBounds.x, labelBounds.y);

                Point textLoc = getTextLocation();
                // if the text location is below the allowed distance, shift it back up
                textLoc.y = Math.min(TEXT_LOC_YPOS, textLoc.y);

                g.drawText(labelText, textLoc);

                // now add a squiggle in the diagnostic color if the model object has diagnostics
                if (_focalNode != null) {
                    // A null color means the diagnostics call for no squiggle. Otherwise the wavy
                    // line runs one text height below the text location and is r.width + 2 pixels
                    // wide.
                    Color squiggleColor = DiagnosticUtil.getDiagnosticColor(_focalNode.getDiagnostics());
                    if (squiggleColor != null) {
                        SquiggleLabelPainter
                                .paintHorizontalBumpyLine(g, textLoc.x, textLoc.y + r.height, r.width + 2, squiggleColor);
                    }

                }
                // Undoes the translation so later painting with the same Graphics is not shifted.
                g.translate(-labelBounds.x, -labelBounds.y);
            }

            @Override
            public String toString() {
                // Returns the widget-name constant, so the label's string form identifies it.
                return NetuiUIWidgetNames.FLOW_EDITOR_FOCAL_NODE;
            }
        };

        _focalNodeLabel.setFont(FontUtil.getBold());
        _focalNodeLabel.setLabelAlignment(PositionConstants.LEFT);
        _focalNodeLabel.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
        _focalNodeLabel.setForegroundColor(FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR);
        // In XYLayout, -1 width and height mean preferred size; setFocalNodeLabelBounds later
        // replaces them with the clamped width and fixed height.
        _focalNodeContentPane.add(_focalNodeLabel, new Rectangle(FOCAL_NODE_OFFSET, FOCAL_NODE_OFFSET, -1, -1));

        // The strip is added after the canvas, so in the one-column grid it sits below it.
        addQuickJumpPane();
        addDropListener();
    }

    /**
     * Children go left to right: a toolbar with the begin and synch buttons, a caption, the text
     * field (which grabs spare width) and a second toolbar with the jump button.
     */
    private void addQuickJumpPane() {
        final Canvas quickJumpPane = new Canvas(_mainContainer, SWT.NONE);
        quickJumpPane.setForeground(DARK_BG_COLOR);
        quickJumpPane.setBackground(LIGHT_BG_COLOR);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
        quickJumpPane.setLayoutData(gd);

        GridLayout gl = new GridLayout(5, false);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 4;
        gl.marginBottom = 0;
        gl.marginLeft = 2;
        gl.marginRight = 2;
        gl.marginTop = 0;
        gl.marginWidth = 1;
        gl.marginHeight = 1;
        quickJumpPane.setLayout(gl);

        ToolBar toolBar = new ToolBar(quickJumpPane, SWT.FLAT);
        toolBar.setBackground(LIGHT_BG_COLOR);

        _beginActionItem = new ToolItem(toolBar, SWT.PUSH);
        _beginActionItem.setImage(IconSvc.get().getBeginIcon16());
        _beginActionItem.setToolTipText(EMPTY_RESOURCE_LOADER.resource("navigate-to-begin-tool-tip"));
        _beginActionItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The assert holds because updateQuickJumpPane enables this button only when a
                // begin action exists.
                IAction begAction = _editor.getBeginAction();
                assert begAction != null;
                _editor.setFocalNode(begAction);
            }
        });

        _synchFromSourceActionItem = new ToolItem(toolBar, SWT.PUSH);
        _synchFromSourceActionItem.setImage(IconSvc.get().getImage("synchsrc_misc.gif"));
        _synchFromSourceActionItem.setToolTipText(EMPTY_RESOURCE_LOADER.resource("navigate-to-current-source-tool-tip"));
        _synchFromSourceActionItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // This button is enabled only while a source element is set, as kept by
                // updateQuickJumpPane and setSynchFromSourceWidget.
                assert _selectedSourceElement != null;
                _editor.setFocalNode(_selectedSourceElement);
            }
        });

        org.eclipse.swt.widgets.Label l = new org.eclipse.swt.widgets.Label(quickJumpPane, SWT.LEFT);
        l.setText(EMPTY_RESOURCE_LOADER.resource("quick-jump-text"));
        l.setBackground(LIGHT_BG_COLOR);

        // Choosing a proposal jumps to its model object at once, without pressing Enter or the
        // jump button.
        _suggestionProcessor = new BaseNodeNameContentProcessor(_modelFilter);
        _suggestionProcessor.addProposalAppliedListener(new ICompletionProposalAppliedListener() {
            public void proposalApplied(ICompletionProposal proposal) {
                assert proposal instanceof BaseNodeProposal;
                BaseNodeProposal baseNodeProposal = (BaseNodeProposal) proposal;
                doQuickJump(baseNodeProposal.getModelObject());
            }
        });

        _quickJumpTextField = new SuggestionTextField(quickJumpPane, SWT.SINGLE, _suggestionProcessor);
        _quickJumpTextField.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_QUICK_JUMP_FIELD);
        _quickJumpTextField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        // After each edit the verify listener enables the jump button only if the resulting text
        // matches exactly one node label.
        _quickJumpTextField.addVerifyListener(new NodeExistsVerifyListener());
        _quickJumpTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // Enter jumps only when the verify listener has found a unique match, which
                // doQuickJump depends on.
                if (event.keyCode == SWT.CR && _quickJumpActionItem.isEnabled()) {
                    doQuickJump();
                }
            }
        });

        toolBar = new ToolBar(quickJumpPane, SWT.FLAT);
        toolBar.setBackground(LIGHT_BG_COLOR);

        _quickJumpActionItem = new ToolItem(toolBar, SWT.PUSH);
        _quickJumpActionItem.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_QUICK_JUMP_BUTTON);
        // Starts disabled with the "off" image until the text matches exactly one node.
        _quickJumpActionItem.setEnabled(false);
        _quickJumpActionItem.setImage(IconSvc.get().getImage("quick-jump-off-16.gif"));
        _quickJumpActionItem.setToolTipText(EMPTY_RESOURCE_LOADER.resource("navigate-to-specified-node-tool-tip"));
        _quickJumpActionItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (_quickJumpActionItem.isEnabled()) {
                    doQuickJump();
                }
            }
        });

        // The top edge is drawn at rect.y - 1, outside the client area, so it is clipped and only
        // the sides and bottom of the border show.
        quickJumpPane.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                org.eclipse.swt.graphics.Rectangle rect = quickJumpPane.getClientArea();
                gc.setForeground(FlowEditorConstants.ARROW_BORDER_COLOR);
                gc.drawRectangle(rect.x, rect.y - 1, rect.width - 1, rect.height);
            }
        });
    }

    /**
     * Looks the text up again and takes the single match. This relies on the jump controls being
     * enabled only after the verify listener saw exactly one match; with assertions off, an empty
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    private void doQuickJump() {
        String lookup = _quickJumpTextField.getText();
        List<IPageFlowModelObject> objects = _modelFilter.getModelObjectsByLabel(lookup);
        assert objects.size() == 1 : "Could not get exact match for: " + lookup;
        doQuickJump(objects.get(0));
    }

    /**
     * Every jump path, typed or proposal, ends in the editor's setFocalNode.
     */
    private void doQuickJump(IPageFlowModelObject pfmObject) {
        _editor.setFocalNode(pfmObject);
    }

    /**
     * Provides the icon, text and tool tip for the FocalNode label.
     */
    private void updateLabelInfo() {
        // The icon is set before adjustFocalNodeText runs, because that method reserves ICON_WIDTH
        // only when the label has an icon.
        assert _focalNodeLabel != null && _focalNodeLabel.getFont() != null;
        String toolTipText = null;
        setFocalNodeLabelBounds();
        if (_focalNode != null) {
            _iconWithBadges = IconSvc.get().getIconWithBadges24(_focalNode);
            assert _iconWithBadges != null;
            assert _iconWithBadges._icon != null;
            _focalNodeLabel.setIcon(_iconWithBadges._icon);
            // The tooltip comes from the node's label-provider adapter, which is cast to
            // INetuiLabelProvider.
            INetuiLabelProvider labelProv = (INetuiLabelProvider) _focalNode.getAdapter(ILabelProvider.class);
            toolTipText = labelProv.getToolTip(_focalNode);
        } else {
            _iconWithBadges = null;
            // With no focal node, a valid model shows no icon, while a missing or invalid model
            // shows the error icon beside the message.
            if (_editor.getModel() != null && _editor.getModel().isValidState()) {
                _focalNodeLabel.setIcon(null);
            } else {
                _focalNodeLabel.setIcon(IconSvc.get().getImage("message_error.gif"));
            }

        }

        _focalNodeLabel.setText(adjustFocalNodeText());
        // The tooltip is a separate draw2d Label carrying the text; null removes any earlier
        // tooltip.
        if (toolTipText == null) {
            _focalNodeLabel.setToolTip(null);
        } else {
            org.eclipse.draw2d.Label mlLabel = new org.eclipse.draw2d.Label();
            mlLabel.setText(toolTipText);

            _focalNodeLabel.setToolTip(mlLabel);
        }
    }

    /**
     * An offset of -1 means there is no source selection; any other offset is mapped to the action
     * or exception handler enclosing it.
     */
    void sourceSelectionHasChanged(int offset) {
        if (offset == -1)
            _selectedSourceElement = null;
        else
            _selectedSourceElement = getObjectForSourceSelection(offset);
        setSynchFromSourceWidget();
    }

    /**
     * Lets the caller supply the matched object directly instead of an offset.
     */
    void sourceSelectionHasChanged(IPageFlowModelObject page) {
        _selectedSourceElement = page;
        setSynchFromSourceWidget();
    }

    /**
     * Used to find the ModelObject that corresponds to the offset provided.
     *
     * @param offset Given offset in a source text document.
     * @return Related PageFlowModelObject.
     */
    private IPageFlowModelObject getObjectForSourceSelection(int offset) {
        // Scans actions first, then exception handlers, and returns the first whose AST range
        // contains the offset, inclusive at both ends; a node starting at 100 with length 50
        // matches offsets 100 to 150. Shared, external, global and inherited actions, inherited
        // handlers and objects without an AST node are skipped. Returns null if nothing matches.
        IPageFlowModel model = _editor.getModel();

        List<IAction> actions = model.getActions();

        for (IAction action : actions) {
            if (action.isShared() || action.isExternal() || action.isGlobal() || action.isInherited())
                continue;
            ASTNode astNode = action.getASTNode();
            if (astNode == null) continue;
            int startPos = astNode.getStartPosition();
            if (startPos <= offset && (startPos + astNode.getLength()) >= offset) return action;
        }

        List<IExceptionHandler> exceptHndlrs = model.getExceptionHandlers();
        for (IExceptionHandler eh : exceptHndlrs) {
            if (eh.isInherited()) continue;
            ASTNode astNode = eh.getASTNode();
            if (astNode == null) continue;
            int startPos = astNode.getStartPosition();
            if (startPos <= offset && (startPos + astNode.getLength()) >= offset) return eh;
        }

        return null;
    }

    /**
     * Fills a creation menu: a new-action item, two new-page items (the second built with true)
     * and a new-exception-handler item. The page items are omitted for shared flows. Each item
     * gets an event handler, and the element handlers are also set as the actions' dismissal
     * listeners.
     */
    private void setPopupContents(Menu menu) {
        MenuItem mi = new MenuItem(menu, SWT.PUSH);
        NewActionAction act = new NewActionAction();
        act.setModel(_editor.getModel());
        NewElementEventHandler eventHndlr = new NewElementEventHandler(mi, act, IAction.class, SelectablePaneType.FocalPane);
        act.setDismissalListener(eventHndlr);

        // No new page actions for shared flows.
        if (!_editor.isSharedFlow()) {
            mi = new MenuItem(menu, SWT.PUSH);
            NewPageAction rAct = new NewPageAction();
            rAct.setModel(_editor.getModel());
            // The handler is constructed only for its effect on the menu item; no reference is
            // kept.
            new NewPageEventHandler(mi, rAct, SelectablePaneType.FocalPane);

            mi = new MenuItem(menu, SWT.PUSH);
            NewPageAction jsfAct = new NewPageAction(true);
            jsfAct.setModel(_editor.getModel());
            new NewPageEventHandler(mi, jsfAct, SelectablePaneType.FocalPane);
        }

        mi = new MenuItem(menu, SWT.PUSH);
        NewExceptionHandlerAction eh = new NewExceptionHandlerAction();
        eh.setModel(_editor.getModel());
        eventHndlr = new NewElementEventHandler(mi, eh, IExceptionHandler.class, SelectablePaneType.FocalPane);
        eh.setDismissalListener(eventHndlr);
    }

    /**
     * The canvas accepts only model-object transfers, by move or copy.
     */
    private void addDropListener() {
        int operations = DND.DROP_MOVE | DND.DROP_COPY;
        Transfer[] types = new Transfer[]{ModelObjectTransfer.getInstance()};
        DropTarget target = new DropTarget(_focalNodePane, operations);
        target.setTransfer(types);
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetEvent event) {
                // Drags are refused unless the flow editor of the active workbench window is this
                // pane's editor.
                if (FlowEditor.getFlowEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()) != FocalNodePane
                        .this._editor) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                // Control-method drags are accepted as copies; the drop turns them into new
                // actions.
                if (ModelObjectTransfer.getInstance().getModelObjectTransferType() == ModelObjectTransfer
                        .ModelObjectTransferType.ControlMethod) {
                    event.detail = DND.DROP_COPY;
                    return;
                }
                IPageFlowModelObject currentTrans = ModelObjectTransfer.getInstance().getCurrentTransfer(_editor
                        .getModel());
                // Otherwise only objects that can start or end a link are accepted as focal-node
                // candidates.
                if (currentTrans instanceof ILinkOrigin || currentTrans instanceof ILinkDestination)
                    event.detail = DND.DROP_COPY;
                else
                    event.detail = DND.DROP_NONE;
            }

            @Override
            public void drop(DropTargetEvent event) {
                // The main composite takes focus before the drop is handled.
                _editor.getMainComposite().forceFocus();
                // A control-method drop creates a new action by running its event handler directly
                // with a null event.
                if (event.data instanceof ModelObjectTransfer.ControlMethodInfo) {
                    ModelObjectTransfer.ControlMethodInfo cmi = (ModelObjectTransfer.ControlMethodInfo) event.data;
                    NewActionAction action = new NewActionAction(cmi);
                    action.setModel(_editor.getModel());
                    NewElementEventHandler eventHndlr = new NewElementEventHandler(action, IAction.class, SelectablePaneType.FocalPane);
                    action.setDismissalListener(eventHndlr);
                    eventHndlr.widgetSelected(null);
                } else {
                    // Any other drop carries an object id; the focal node changes only if the id
                    // differs from the current node's, which avoids a redundant refresh.
                    String id = (String) event.data;
                    IPageFlowModelObject newFocalObj = _editor.getModel().getModelObjectById(id);
                    assert newFocalObj != null && !(newFocalObj instanceof ILink) && id != null;
                    if (_focalNode == null || !id.equals(IdUtil.getObjectId(_focalNode))) {
                        _editor.setFocalNode(newFocalObj);
                    }
                }

            }
        });
    }

    /**
     * Formats the FocalNode text so that it fits within the width of the focal node pane.
     *
     * @return The formatted text with possible new line characters included.
     */
    private String adjustFocalNodeText() {

        // Text budget: the canvas width minus 8, clamped to at least 170, minus 34 with an icon or
        // 6 without. A 400-pixel canvas with an icon gives 358; a 100-pixel canvas without one
        // gives 164.
        int width = _focalNodePane.getBounds().width - FOCAL_NODE_OFFSET;

        if (width < MIN_FOCAL_NODE_WIDTH) width = MIN_FOCAL_NODE_WIDTH;

        if (_focalNodeLabel.getIcon() != null)
            width -= ICON_WIDTH;
        else
            width -= (FOCAL_NODE_OFFSET - 2);

        // With no focal node, a message chosen by model state is wrapped over several lines; a
        // real node's label is kept on one line and cut with an ellipsis.
        if (_focalNode == null) {
            IPageFlowModel model = _editor.getModel();
            String t;
            if (model == null) {
                t = EMPTY_RESOURCE_LOADER.resource("no-active-page-flow-msg");
            } else if (!model.isValidState()) {
                t = EMPTY_RESOURCE_LOADER.resource("page-flow-has-fatal-errors");
            } else {
                t = EMPTY_RESOURCE_LOADER.resource("no-selected-element-msg");
            }
            return wrapTextIfNecessary(t, width);
        } else {
            ILabelProvider labelProv = (ILabelProvider) _focalNode.getAdapter(ILabelProvider.class);
            return shortenText(labelProv.getText(_focalNode), width);
        }
    }

    /**
     * Adds ellipse to a given String if the length of the text exceeds the pixel length indicated.
     *
     * @param t     The text that should be shortened if necessary.
     * @param width The pixel width of the available label so that the resulting text will be deemed appropriately
     *              short.
     * @return The text that falls within the limit.
     */
    private String shortenText(String t, int width) {
        // In high-contrast mode the text is returned in full, never truncated.
        if (_focalNodePane.getDisplay().getHighContrast())
            return t;

        // Text strictly narrower than the budget is returned unchanged, without an ellipsis.
        if (FigureUtilities.getTextWidth(t, _focalNodeLabel.getFont()) < width) return t;

        // Tries prefixes from the full length down, each followed by "...", and returns the first
        // that fits, so the longest fitting prefix wins.
        int len = t.length();
        for (int i = len; i >= 0; i--) {
            String subStr = t.substring(0, i) + ELLIPSIS;
            if (FigureUtilities.getTextWidth(subStr, _focalNodeLabel.getFont()) < width) return subStr;
        }

        // Reached only when even "..." alone is too wide.
        return "";
    }

    /**
     * Given a width that the selected node must be contained within.  This algorithm will determine if a new line
     * character must be used thus allowing the text to span multiple lines if necessary.
     *
     * @param text  The text to be evaluated,
     * @param width The pixel width of the space that the text should fit within.
     * @return The text with new line characters inserted where desired.
     */
    private String wrapTextIfNecessary(String text, int width) {
        // Each pass takes the longest row that fits, appends it and continues after the character
        // that follows it, normally the space. With "No element is selected" and room for "No
        // element is", row one ends at index 13 and the text resumes at 14 with "selected". That
        // row ends at 22, which is at least the last index 21, so the loop stops and gives "No
        // element is\nselected".
        final String ROW_SEP = "\n";
        String alteredText = text;
        int nextIndex = 0;
        int lastTextIndex = text.length() - 1;
        StringBuffer sb = new StringBuffer();
        while (true) {
            String rowOfText = getRowOfText(alteredText, width);
            // An empty row, such as "" from shortenText, ends the loop so it cannot spin forever.
            if (StringUtil.isEmpty(rowOfText))
                break;

            sb.append(rowOfText);
            // The end of the row is found with lastIndexOf in the whole text; a row whose text
            // also appears later in the message resolves to that later position.
            nextIndex = text.lastIndexOf(rowOfText) + rowOfText.length();
            if (nextIndex == -1 || nextIndex >= lastTextIndex) break;

            sb.append(ROW_SEP);
            alteredText = text.substring(nextIndex + 1);
        }

        return sb.toString();
    }

    /**
     * For the text and pixel width given we will determine the largest text String that can be displayed in the area
     * specified.
     *
     * @param text  The text to be evaluated, this portion of text should be short enough to fit wholly within the pixel
     *              width specified.
     * @param width The pixel width in which the text must fit.
     * @return The portion of text that fits within the pixel width specified.
     */
    private String getRowOfText(String text, int width) {
        // Recursively drops the last word until the text fits. A single word that is still too
        // wide is cut with an ellipsis by shortenText.
        Font font = _focalNodeLabel.getFont();
        if (FigureUtilities.getTextWidth(text, font) < width) return text;
        int wordSepIndex = text.lastIndexOf(' ');
        if (wordSepIndex == -1) {
            return shortenText(text, width);
        } else {
            return getRowOfText(text.substring(0, wordSepIndex), width);
        }
    }

    /**
     * Resets the label bounds every time we get called, making sure that this label is the same width as the
     * FigureCanvas with some offset.
     */
    private void setFocalNodeLabelBounds() {
        // The label keeps its position but takes the clamped canvas width and the fixed 30-pixel
        // height.
        int width = _focalNodePane.getBounds().width - FOCAL_NODE_OFFSET;

        if (width < MIN_FOCAL_NODE_WIDTH) width = MIN_FOCAL_NODE_WIDTH;
        Rectangle curBounds = _focalNodeLabel.getBounds();
        Rectangle newBounds = new Rectangle(curBounds.x, curBounds.y, width, FOCAL_NODE_HEIGHT);
        _focalNodeLabel.setBounds(newBounds);
    }

    /**
     * Clears the source element when the container is disposed.
     */
    public void widgetDisposed(DisposeEvent e) {
        _selectedSourceElement = null;
    }

    private void setSynchFromSourceWidget() {
        _synchFromSourceActionItem.setEnabled(_selectedSourceElement != null);
    }

    private class NodeExistsVerifyListener implements VerifyListener {
        public void verifyText(VerifyEvent e) {
            // During verification getText still returns the old text, so the pending edit is
            // spliced in by hand: "ab" with "c" inserted at start = end = 2 becomes "abc".
            StringBuffer value = new StringBuffer(_quickJumpTextField.getText());
            value.replace(e.start, e.end, e.text);
            Collection<IPageFlowModelObject> objects = _modelFilter.getModelObjectsByLabel(value.toString());
            if (objects.size() == 1) {
                _quickJumpActionItem.setEnabled(true);
                _quickJumpActionItem.setImage(IconSvc.get().getImage("quick-jump-on-16.gif"));
            } else {
                _quickJumpActionItem.setEnabled(false);
                _quickJumpActionItem.setImage(IconSvc.get().getImage("quick-jump-off-16.gif"));
            }
        }
    }

    /**
     * The menu is attached to the canvas only while shown; the hide listener detaches it unless
     * the canvas is already disposed, so a later right-click does not bring back this menu.
     */
    public void renderContextMenu(int x, int y) {
        Menu menu = new Menu(_focalNodePane);
        setPopupContents(menu);
        _focalNodePane.setMenu(menu);
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuHidden(MenuEvent e) {
                if (!(_focalNodePane.isDisposed()))
                    _focalNodePane.setMenu(null);
            }
        });
        // Converts canvas-relative coordinates to display coordinates for placing the menu.
        org.eclipse.swt.graphics.Point p = _focalNodePane.toDisplay(x, y);
        menu.setLocation(p);
        menu.setVisible(true);
    }

    /**
     * Handles mouse input on the content pane and represents the focal label to the selection
     * manager.
     */
    private class FocalNodeSelectionAdapter extends MouseListener.Stub implements ISelectable {

        @Override
        public void mouseDoubleClicked(MouseEvent e) {
            // A double click runs the node's enabled double-click action, and only when the click
            // lands within the text and icon width.
            if (_focalNode == null)
                return;

            if (isClickWithinAcceptableBounds(e)) {
                IMenuProvider mp = (IMenuProvider) _focalNode.getAdapter(IMenuProvider.class);
                org.eclipse.jface.action.IAction action = mp.getDoubleClickAction(_focalNode);
                if (action != null && action.isEnabled()) {
                    action.run();
                }
            }
        }

        /**
         * Overridden to react to mouse clicks.
         *
         * @param e Mouse event that was generated.
         */
        @Override
        public void mouseReleased(final MouseEvent e) {
            // A ctrl-click on an action may run EParse; if that succeeds, selection is skipped.
            // Otherwise the label becomes selected, and button 3 opens this inner class's node
            // menu, which shadows the outer renderContextMenu.
            if (_focalNode == null)
                return;

            // Determine if an E-Parse operation should be performed.
            if (isEParsable(e))
                return;

            _editor.getSelectionManager().setSelectedElement(this);
            if (e.button == 3) {
                renderContextMenu(e.x, e.y);
            }
        }

        /**
         * E-Parse is only performed on an action when the mouse event carries the CTRL key.
         *
         * @param e Mouse event.
         * @return True if an E-Parse was performed successfully.
         */
        private boolean isEParsable(final MouseEvent e) {
            // A one-element array lets the Runnable write the result. The plugin bundle's root is
            // resolved to a file and must be writable before EParse runs under a busy cursor. Any
            // exception leaves the result false.
            final boolean[] success = new boolean[1];
            success[0] = false;
            if (_focalNode instanceof IAction && ((e.getState() & SWT.CTRL) > 0)) {
                try {
                    Bundle netuiBundle = NetuiUIPlugin.getDefault().getBundle();
                    URL tempFileURL = FileLocator.find(netuiBundle, new Path("/"), null);
                    URL localURL = FileLocator.toFileURL(tempFileURL);
                    final File tempFile = new File(localURL.toURI());
                    if (tempFile.canWrite()) {
                        final String name = ((IAction) _focalNode).getName();
                        Display d = Display.getDefault();
                        BusyIndicator.showWhile(d, new Runnable() {
                            public void run() {
                                success[0] = EParse.test(name, tempFile, LOG_EPARSE);
                            }
                        });
                    }
                } catch (Exception e1) {
                    if (LOG_EPARSE)
                        e1.printStackTrace();
                }
            }

            return success[0];
        }

        /**
         * Restores the unselected color and makes the label transparent, so paintFigure skips the
         * background band.
         */
        public void deselect() {
            // set foreground color for focal node pane.
            _focalNodeLabel.setForegroundColor((FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR));
            _focalNodeLabel.setOpaque(false);
        }

        public IPageFlowModelObject getModelObject() {
            return _focalNode;
        }

        /**
         * Focused selection uses the selected colors and an opaque label.
         */
        public void select() {
            // set background and foregroundcolor for focal node pane.
            _focalNodeLabel.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
            _focalNodeLabel.setForegroundColor(FlowEditorConstants.SELECTED_FOREGROUND_COLOR);
            _focalNodeLabel.setOpaque(true);
        }

        /**
         * Selection without focus uses a distinct background and black text, still opaque.
         */
        public void selectWithoutFocus() {
            _focalNodeLabel.setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_WOUT_FOCUS_COLOR);
            _focalNodeLabel.setForegroundColor(ColorConstants.black);
            _focalNodeLabel.setOpaque(true);
        }

        /**
         * Only the x coordinate is checked: text 120 pixels wide accepts clicks with x up to 154.
         */
        private boolean isClickWithinAcceptableBounds(MouseEvent e) {
            Dimension d = FigureUtilities.getStringExtents(_focalNodeLabel.getText(), _focalNodeLabel.getFont());
            return e.x <= d.width + ICON_WIDTH;
        }

        public SelectablePaneType getSelectablePaneType() {
            return SelectablePaneType.FocalPane;
        }

        /**
         * Computes where an inline rename editor should appear: the text height is centered
         * vertically in the label, with x at 36 pixels on the canvas converted to display
         * coordinates. That rectangle and the parent's display bounds are stored on the node for
         * RenameAction. For a 30-pixel label and 16-pixel text, y is rect.y + 7.
         */
        public void associateRenameDriver() {
            Dimension d = FigureUtilities.getStringExtents(_focalNodeLabel.getText(), _focalNodeLabel.getFont());
            Rectangle rect = _focalNodeLabel.getBounds();
            int y = rect.y + ((rect.height - d.height) / 2);
            org.eclipse.swt.graphics.Point shellP = _focalNodePane.toDisplay(FOCAL_NODE_OFFSET + 28, y - 1);

            // hide rename control too far left
            shellP.x = Math.max(shellP.x, FOCAL_NODE_OFFSET + 1);

            // The parent bounds are converted to display coordinates and then adjusted for the
            // client area before being stored.
            Rectangle parentBounds = FlowEditorUtil.figureToDisplayBounds(_focalNodePane, _focalNodeLabel.getParent
                    ());
            parentBounds = FlowEditorUtil.adjustBoundsForClientArea(parentBounds);
            _focalNode.setUserObject(RenameAction.RenameDriver.class, new RenameAction.RenameDriver(new org
                    .eclipse.swt.graphics.Rectangle(shellP.x, shellP.y, d.width, d.height),
                    new org.eclipse.swt.graphics.Rectangle(parentBounds.x, parentBounds.y,
                            parentBounds.width, parentBounds.height),
                    _focalNodeLabel.getFont
                            ()
            ));
        }

        public void renderContextMenu(int x, int y) {
            // The rename driver is attached before the menu is built, so a rename chosen from the
            // menu can place its editor.
            associateRenameDriver();
            IMenuProvider mp = (IMenuProvider) _focalNode.getAdapter(IMenuProvider.class);
            // The menu comes from the node's IMenuProvider adapter rather than from
            // setPopupContents.
            Menu menu = mp.getPopupContents(_focalNodePane, _focalNode);
            _focalNodePane.setMenu(menu);
            menu.addMenuListener(new MenuAdapter() {
                @Override
                public void menuHidden(MenuEvent e) {
                    if (!(_focalNodePane.isDisposed()))
                        _focalNodePane.setMenu(null);
                }
            });
            org.eclipse.swt.graphics.Point p = _focalNodePane.toDisplay(x, y);
            menu.setLocation(p);
            menu.setVisible(true);
        }

        /**
         * Reports the label's bounds, so selection geometry refers to the label and not to the
         * whole pane.
         */
        public Rectangle getBounds() {
            return _focalNodeLabel.getBounds();
        }

        public IFigure getWidget() {
            return _focalNodeLabel;
        }
    }

}
