/*
 * Builds the toolbar strip above the page flow overview diagram: a page flow navigator, a left
 * toolbar with graph tracing, link label and layout toggles, a zoom combo, and a right toolbar
 * with delete, export and print buttons. The constructor creates one SWT canvas and places each
 * region on it as a child canvas, then adds a resize listener on the parent. That listener wraps
 * the regions into one to four rows depending on the available width. Buttons are draw2d Labels
 * whose icons are swapped by updateToolItems and by hover listeners. Every button and zoom handler
 * runs its action against the shared Overview and then gives focus back to it.
 */
package com.bea.workshop.netui.ui.views.overview;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.ui.systemresources.FontKey;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.CommonLabels;
import com.bea.workshop.netui.ui.util.NavigatorPaneUtil;
import com.bea.workshop.netui.ui.views.floweditor.AbstractNavigatorPane;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorConstants;
import com.bea.workshop.netui.ui.views.floweditor.NetuiFigureCanvas;
import com.bea.workshop.netui.ui.views.overview.actions.OverviewExportToImageAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleGraphDirectionAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleGraphTracingAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleShowLabelAction;
import com.bea.workshop.netui.ui.views.overview.actions.ZoomAction;
import com.bea.workshop.netui.ui.widgets.PageFlowNavigatorWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class OverviewToolbarPane {
	/**
	 * Looks up tooltip and dialog strings by key, relative to this class.
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader(
			OverviewToolbarPane.class);
	/**
	 * The view this toolbar drives; every action and state query goes through it.
	 */
	private Overview _overview;
	/**
	 * Parent of every toolbar region; the resize listener sizes it and positions its children.
	 */
	private Canvas _toolbarCanvas;
	// page flow navigator
	private FigureCanvas _pfNavigatorCanvas;
	private Figure _pfNavigatorBGFigure;
	private PageFlowNavigatorWidget _navigatorWidget;
	// left tool bar
	private FigureCanvas _leftToolBarCanvas;
	private Figure _leftToolBarBGFigure;
	// middle zoom combo
	private Canvas _comboParent;
	private CCombo _zoomCombo;
	// right tool bar
	private FigureCanvas _rightToolBarCanvas;
	private Figure _rightToolBarBGFigure;

	private Label _graphTracingBtn;
	private Label _linkLableBtn;
	private Label _layoutBtn;

	private Label _deleteBtn;
	private Label _exportBtn;
	private Label _printBtn;

	// buttons
	private Image _graphTracingImage;
	private Image _graphTracingOnImage;
	private Image _graphTracingHoverImage;
	private Image _graphTracingDimmedImage;

	private Image _layoutImage;
	private Image _layoutNSImage;
	private Image _layoutHoverImage;

	private Image _linkLabelImage;
	private Image _linkLabelOnImage;
	private Image _linkLabelHoverImage;
	private Image _linkLabelDimmedImage;

	private Image _deleteImage;
	private Image _deleteDimmedImage;
	private Image _deleteHoverImage;
	private Image _exportImage;
	private Image _exportHoverImage;
	private Image _exportDimmedImage;
	private Image _printImage;
	private Image _printHoverImage;
	private Image _printDimmedImage;

	// constants
	private static final int NAVIGATOR_MIN_WIDTH = 250;
	private static final int LABEL_X_INSET = 5;
	private static final int ZOOM_COMBO_WIDTH = 90;
	private static final int ZOOM_COMBO_HEIGHT = 16;
	private static final int LEFT_TOOLBAR_WIDTH = 95;
	private static final int RIGHT_TOOLBAR_WIDTH = 95;
	private static final int IMAGE_WIDTH = 24;
	private static final int IMAGE_HEIGHT = 18;
	/**
	 * Width needed to fit all four regions on one row, 250 + 95 + 90 + 95 = 530; anything narrower
	 * wraps.
	 */
	private static int wrappingMinSize = NAVIGATOR_MIN_WIDTH
			+ LEFT_TOOLBAR_WIDTH + ZOOM_COMBO_WIDTH + RIGHT_TOOLBAR_WIDTH;

	// computed values
	protected int _labelWidth = -1;
	protected int _labelYPos = -1;
	/**
	 * Height of one toolbar row, set by setSizeVariables from the canvas font; every row, button
	 * offset and gradient band is derived from it.
	 */
	protected int _paneHeight = -1;
	protected int _figureHeight = -1;
	/**
	 * Three bands that split _paneHeight for the gradient painted by ToolBarFigure; their sum
	 * always equals _paneHeight.
	 */
	private int _topPaneRectHeight1;
	private int _topPaneRectHeight2;
	private int _topPaneRectHeight3;

	public OverviewToolbarPane(Overview overview, Composite parent) {
		_overview = overview;

		// toolbar canvas
		_toolbarCanvas = new Canvas(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		// _paneHeight is still -1 here, which SWT treats as DEFAULT, because setSizeVariables has
		// not run yet; the resize listener installs the real height later.
		gd.heightHint = _paneHeight;

		_toolbarCanvas.setLayoutData(gd);
		_toolbarCanvas.setBackground(FlowEditorConstants.GREY_BLUE_BG_COLOR);

		// add resize listener to change compoent heights when the
		// toolbar canvas is resized
		parent.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}

			// Picks a row count from the parent width and stacks regions top to bottom. For
			// example, 600 gives one row, 400 gives two (at least 95 + 90 + 95 = 280), 200 gives
			// three (at least 185), and 150 gives four.
			public void controlResized(ControlEvent e) {
				int width = _toolbarCanvas.getParent().getSize().x;
				int nRows = 1;
				int height = 0;

				if (width < wrappingMinSize) {
					if (width >= (LEFT_TOOLBAR_WIDTH + ZOOM_COMBO_WIDTH
							+ RIGHT_TOOLBAR_WIDTH))
						nRows = 2;
					else if (width >= (ZOOM_COMBO_WIDTH + RIGHT_TOOLBAR_WIDTH))
						nRows = 3;
					else
						nRows = 4;
				}

				// Total height grows with the row count; for example, two rows at a pane height of
				// 24 gives 48.
				height = nRows * _paneHeight;

				GridData gd = new GridData();
				gd.horizontalAlignment = GridData.FILL;
				gd.heightHint = height;
				gd.widthHint = width;
				_toolbarCanvas.setLayoutData(gd);
				// Re-lays out the parent so the new height hint applies before the child bounds
				// are set.
				_toolbarCanvas.getParent().layout();

				// Centres the 16-pixel combo vertically in a row; a pane height of 24 gives a
				// margin of 4.
				int topMargin = (_paneHeight - ZOOM_COMBO_HEIGHT)
						/ 2;

				if (nRows == 1) { // single row
					// Fills the row from the right edge leftward. At width 600: right bar 505–600,
					// combo 415–505, left bar 320–415, navigator 0–320.
					int x = width;

					// right bar
					_rightToolBarCanvas.setBounds(x - RIGHT_TOOLBAR_WIDTH, 0,
							RIGHT_TOOLBAR_WIDTH, _paneHeight);
					x -= RIGHT_TOOLBAR_WIDTH;

					_comboParent.setBounds(x - ZOOM_COMBO_WIDTH,
							topMargin, ZOOM_COMBO_WIDTH, ZOOM_COMBO_HEIGHT);
					x -= ZOOM_COMBO_WIDTH;

					// left bar
					_leftToolBarCanvas.setBounds(x - LEFT_TOOLBAR_WIDTH, 0,
							LEFT_TOOLBAR_WIDTH, _paneHeight);

					_pfNavigatorCanvas.setBounds(0, 0, x - LEFT_TOOLBAR_WIDTH,
							_paneHeight);
				} else if (nRows == 2) { // two rows
					// The navigator gets the full first row but never less than
					// NAVIGATOR_MIN_WIDTH, so it can overflow a width below 250.
					_pfNavigatorCanvas.setBounds(0, 0, Math.max(
							NAVIGATOR_MIN_WIDTH, width), _paneHeight);
					_leftToolBarCanvas.setBounds(0, _paneHeight,
							LEFT_TOOLBAR_WIDTH, _paneHeight);
					_comboParent.setBounds(LEFT_TOOLBAR_WIDTH,
							topMargin + _paneHeight, ZOOM_COMBO_WIDTH,
							ZOOM_COMBO_HEIGHT);

					// adjust right bar to take up remaining
					// space
					int rightWidth = width - LEFT_TOOLBAR_WIDTH
							- ZOOM_COMBO_WIDTH;
					_rightToolBarCanvas.setBounds(width - rightWidth,
							_paneHeight, rightWidth, _paneHeight);
				} else if (nRows == 3) {
					_pfNavigatorCanvas.setBounds(0, 0, Math.max(
							NAVIGATOR_MIN_WIDTH, width), _paneHeight);
					// In three rows, the combo sits at the right of row two, the left toolbar
					// takes the rest of that row, and the right toolbar gets row three alone.
					_comboParent.setBounds(width - ZOOM_COMBO_WIDTH,
							topMargin + _paneHeight, ZOOM_COMBO_WIDTH,
							ZOOM_COMBO_HEIGHT);
					_leftToolBarCanvas.setBounds(0, _paneHeight, width
							- ZOOM_COMBO_WIDTH, _paneHeight);
					_rightToolBarCanvas.setBounds(0, _paneHeight * 2, width,
							_paneHeight);
				} else { // 4 rows
					// In four rows, each region takes a full-width row in order.
					_pfNavigatorCanvas.setBounds(0, 0, width, _paneHeight);
					_leftToolBarCanvas.setBounds(0, _paneHeight, width,
							_paneHeight);
					_comboParent.setBounds(0, _paneHeight * 2, width,
							ZOOM_COMBO_HEIGHT);
					_rightToolBarCanvas.setBounds(0, _paneHeight * 3, width,
							_paneHeight);
				}
			}

		});

		// Order matters: images must exist before the buttons are built. The navigator canvas
		// computes _paneHeight, which the toolbars and button layout then read. Listeners need
		// every widget to be present.
		loadImages();
		createPageFlowNavigatorCanvas();
		createLeftToolBar();
		createZoomCombo();
		createRightToolBar(); // contains save, print and delete buttons
		addListeners();
	}

	/**
	 * Fetches every icon variant once. The dimmed variants are derived from the plain images
	 * rather than loaded from files.
	 */
	private void loadImages() {
		_graphTracingImage = IconSvc.get().getImage(
				"overview/node-selection-16.png"); //$NON-NLS-1$
		_graphTracingOnImage = IconSvc
				.get()
				.getImage("overview/node-selection-on-16.png"); //$NON-NLS-1$
		_graphTracingHoverImage = IconSvc.get().getImage(
				"overview/node-selection-hover-16.png"); //$NON-NLS-1$
		_graphTracingDimmedImage = IconSvc
				.convertImageToDimmed(_graphTracingImage);

		_linkLabelImage = IconSvc
				.get().getImage("overview/edge-name-16.png"); //$NON-NLS-1$
		_linkLabelOnImage = IconSvc
				.get().getImage("overview/edge-name-on-16.png"); //$NON-NLS-1$
		_linkLabelHoverImage = IconSvc
				.get().getImage("overview/edge-name-hover-16.png"); //$NON-NLS-1$
		_linkLabelDimmedImage = IconSvc
				.convertImageToDimmed(_linkLabelImage);

		_layoutImage = IconSvc.get().getImage("overview/ns-ew-16.png"); //$NON-NLS-1$
		_layoutNSImage = IconSvc.get()
				.getImage("overview/ns-ew-on-16.png"); //$NON-NLS-1$
		_layoutHoverImage = IconSvc.get().getImage(
				"overview/ns-ew-hover-16.png"); //$NON-NLS-1$
		
		_linkLabelOnImage = IconSvc.get().getImage("overview/edge-name-on-16.png"); //$NON-NLS-1$
		_linkLabelHoverImage = IconSvc.get().getImage("overview/edge-name-hover-16.png"); //$NON-NLS-1$
		_linkLabelDimmedImage = IconSvc.convertImageToDimmed(_linkLabelImage);
		
		_deleteImage = IconSvc.get().getImage("overview/delete.gif"); //$NON-NLS-1$
		_deleteDimmedImage = IconSvc.convertImageToDimmed(_deleteImage);
		_deleteHoverImage = IconSvc.get().getImage("overview/delete-hover-16.png"); //$NON-NLS-1$

		_printImage = IconSvc.get().getImage("overview/print.gif"); //$NON-NLS-1$
		_printHoverImage = IconSvc.get().getImage("overview/print-hover-16.png"); //$NON-NLS-1$
		_printDimmedImage = IconSvc.convertImageToDimmed(_printImage);
		
		_exportImage = IconSvc.get().getImage(
				"overview/save-image-16.png"); //$NON-NLS-1$
		_exportHoverImage = IconSvc.get().getImage(
				"overview/save-image-hover-16.png"); //$NON-NLS-1$
		_exportDimmedImage = IconSvc.convertImageToDimmed(_exportImage);
	}

	/**
	 * Must run after _pfNavigatorCanvas exists, because the widget's popup list button is attached
	 * to that canvas.
	 */
	private void createPageflowNavigatorWidget() {
		_navigatorWidget = new PageFlowNavigatorWidget(
				CommonLabels.PAGE_FLOW_LABEL,
				_resourceLoader.resource("page-flow-icon-tool-tip"),
				NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_BUTTON);

		_navigatorWidget.addPopupListButtonListener(_pfNavigatorCanvas);
	}

	/**
	 * Instantiate the figure canvas, set the layout manager and place the
	 * "Current Page Flow:" label
	 */
	private void createPageFlowNavigatorCanvas() {
		_pfNavigatorCanvas = new NetuiFigureCanvas(_toolbarCanvas);
		// Runs right after the canvas is created, since the row height comes from this canvas's
		// font.
		setSizeVariables();
		_pfNavigatorCanvas
				.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
		_pfNavigatorCanvas
				.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
		_pfNavigatorBGFigure = new ToolBarFigure();
		_pfNavigatorBGFigure.setForegroundColor(FlowEditorConstants.GREY_BLUE_BG_COLOR);
		_pfNavigatorBGFigure.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
		_pfNavigatorBGFigure.setLayoutManager(new XYLayout());
		_pfNavigatorCanvas.setContents(_pfNavigatorBGFigure);

		createPageflowNavigatorWidget();

		// create our label, then figure out where to place it
		String navLabelText = _navigatorWidget.getNavigatorLabel().getText();
		Dimension d = FigureUtilities.getTextExtents(navLabelText,
				_pfNavigatorCanvas.getFont());
		// Uses the shared maximum label width rather than this label's own extent, so updatePane
		// can place following items at a fixed offset.
		_labelWidth = AbstractNavigatorPane
				.getMaxLabelWidth(_pfNavigatorCanvas.getFont());
		// Centres the label text vertically in the row.
		_labelYPos = (_paneHeight - d.height) / 2;
		Rectangle r = new Rectangle(LABEL_X_INSET, _labelYPos, _labelWidth,
				d.height + 2);
		_pfNavigatorBGFigure.add(_navigatorWidget.getNavigatorLabel(), r);
	}

	private void setSizeVariables() {
		// determine things like the top pane's height
		FontMetrics fm = FigureUtilities.getFontMetrics(_pfNavigatorCanvas
				.getFont());
		// The row is at least 22 pixels, otherwise the font height plus 9; for example, a 15-pixel
		// font gives 24.
		_paneHeight = Math
				.max(22, fm.getHeight() + 9);

		// Scales a 8/10/remaining split of a 22-pixel row. At height 24 the bands are 192/22 = 8,
		// then 240/22 = 10, and 24 - 18 = 6.
		_topPaneRectHeight1 = (8 * _paneHeight)
				/ 22;
		_topPaneRectHeight2 = (10 * _paneHeight)
				/ 22;
		_topPaneRectHeight3 = _paneHeight
				- (_topPaneRectHeight1 + _topPaneRectHeight2);

		// Height used for the current page flow label in updatePane; 18 for a 24-pixel row.
		_figureHeight = _paneHeight - 6;
	}

	private void createZoomCombo() {
		_comboParent = new Canvas(_toolbarCanvas, SWT.NONE);
		_comboParent.setBackground(FlowEditorConstants.GREY_BLUE_BG_COLOR);
		_zoomCombo = new CCombo(_comboParent, SWT.FLAT | SWT.SINGLE
				| SWT.BORDER);
		_zoomCombo.setData("name",
				NetuiUIWidgetNames.OVERVIEW_ZOOM_COMBO);
		_zoomCombo.setToolTipText(_resourceLoader.resource("zoom-text"));
		_zoomCombo.add("200%");
		_zoomCombo.add("150%");
		_zoomCombo.add("100%");
		_zoomCombo.add("75%");
		_zoomCombo.add("50%");
		_zoomCombo.add(ZoomAction.FIT_TO_WINDOW);
		_zoomCombo.setVisibleItemCount(6);
		// Index 2 is "100%", the initial zoom shown.
		_zoomCombo.select(2);
		// adjust the font size...
		Font oldFont = _zoomCombo.getFont();
		FontData[] fdarray = oldFont.getFontData();
		assert fdarray.length > 0 : "empty font data";
		FontData fd = fdarray[0];
		_zoomCombo.setFont(new FontKey(fd).getFont());

		_zoomCombo.setBounds(0, 0, ZOOM_COMBO_WIDTH, ZOOM_COMBO_HEIGHT);
	}

	private void createLeftToolBar() {
		_leftToolBarCanvas = new NetuiFigureCanvas(_toolbarCanvas);

		_leftToolBarBGFigure = new ToolBarFigure();
		_leftToolBarBGFigure
				.setForegroundColor(FlowEditorConstants.GREY_BLUE_BG_COLOR);
		_leftToolBarBGFigure.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
		_leftToolBarBGFigure.setLayoutManager(new XYLayout());
		// Fixes the figure at the toolbar width and row height; the resize listener may still give
		// the canvas more room.
		_leftToolBarBGFigure.setMinimumSize(new Dimension(LEFT_TOOLBAR_WIDTH,
				_paneHeight));
		_leftToolBarBGFigure
				.setPreferredSize(new Dimension(LEFT_TOOLBAR_WIDTH, _paneHeight));
		_leftToolBarCanvas.setContents(_leftToolBarBGFigure);

		createLeftToolBarButtons();
		layoutLeftToolBarButtons();
	}

	private void createRightToolBar() {
		_rightToolBarCanvas = new NetuiFigureCanvas(_toolbarCanvas);
		// The right bar uses the variant that also paints a vertical separator at its left edge.
		_rightToolBarBGFigure = new ToolBarFigureWithSeparator();
		_rightToolBarBGFigure
				.setForegroundColor(FlowEditorConstants.GREY_BLUE_BG_COLOR);
		_rightToolBarBGFigure.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
		_rightToolBarBGFigure.setLayoutManager(new XYLayout());
		_rightToolBarBGFigure.setMinimumSize(new Dimension(RIGHT_TOOLBAR_WIDTH,
				_paneHeight));
		_rightToolBarBGFigure.setPreferredSize(new Dimension(
				RIGHT_TOOLBAR_WIDTH, _paneHeight));
		_rightToolBarCanvas.setContents(_rightToolBarBGFigure);

		createRightToolBarButtons();
		layoutRightToolBarButtons();
	}

	private void createLeftToolBarButtons() {
		_graphTracingBtn = new Label(_graphTracingImage);
		_graphTracingBtn.setToolTip(new Label(_resourceLoader
				.resource("graph-tracing-text")));
		_graphTracingBtn.setOpaque(false);

		_linkLableBtn = new Label(_linkLabelImage);
		_linkLableBtn.setToolTip(new Label(_resourceLoader
				.resource("link-label-text")));
		_linkLableBtn.setOpaque(false);

		_layoutBtn = new Label(_layoutImage);
		_layoutBtn.setToolTip(new Label(_resourceLoader
				.resource("layout-text")));
		_layoutBtn.setOpaque(false);
	}

	private void createRightToolBarButtons() {
		// Delete starts disabled and dimmed; updateToolItems enables it once a removable object is
		// selected.
		_deleteBtn = new Label(_deleteDimmedImage);
		_deleteBtn.setEnabled(false);
		_deleteBtn.setToolTip(new Label(_resourceLoader
				.resource("delete-text")));
		_deleteBtn.setOpaque(false);

		_exportBtn = new Label(_exportImage);
		_exportBtn.setToolTip(new Label(_resourceLoader
				.resource("export-text")));
		_exportBtn.setOpaque(false);

		_printBtn = new Label(_printImage);
		_printBtn.setToolTip(new Label(_resourceLoader
				.resource("print-text")));
		_printBtn.setOpaque(false);
	}

	/**
	 * Places the three buttons left to right, each 24 wide with a 5-pixel gap, centred vertically.
	 * At row height 24, y is 3 and the x values are 5, 34 and 63.
	 */
	private void layoutLeftToolBarButtons() {
		Rectangle r;
		int xinset = 5;
		int y = (_paneHeight - IMAGE_HEIGHT) / 2;
		int nextX = xinset;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_leftToolBarBGFigure.add(_graphTracingBtn, r);
		nextX += IMAGE_WIDTH + xinset;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_leftToolBarBGFigure.add(_linkLableBtn, r);
		nextX += IMAGE_WIDTH + xinset;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_leftToolBarBGFigure.add(_layoutBtn, r);
		nextX += IMAGE_WIDTH + xinset;
	}

	private void layoutRightToolBarButtons() {
		Rectangle r;
		int xinset = 5;
		int y = (_paneHeight - IMAGE_HEIGHT) / 2;
		// Starts 5 pixels further in than the left bar so the buttons clear the separator lines at
		// x 5 and 6. The x values are 10, 39 and 68.
		int nextX = xinset + 5;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_rightToolBarBGFigure.add(_deleteBtn, r);
		nextX += IMAGE_WIDTH + xinset;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_rightToolBarBGFigure.add(_exportBtn, r);
		nextX += IMAGE_WIDTH + xinset;

		r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		_rightToolBarBGFigure.add(_printBtn, r);
		nextX += IMAGE_WIDTH + xinset;
	}

	/**
	 * Runs the zoom, then writes a normalized value back into the combo. Fit-to-window text is
	 * shown as typed; any other input is replaced by the level the overview reports after zooming.
	 * A typed "  75% " therefore ends up displayed as whatever getZoomLevel returns.
	 */
	private void runZoomAction(String zoomStr) {
		if (zoomStr != null) {
			zoomStr = zoomStr.trim();
		}
		ZoomAction zoomAction = new ZoomAction(_overview, zoomStr);
		zoomAction.run();
		String zoomLevel = (zoomStr.equals(ZoomAction.FIT_TO_WINDOW))
				? zoomStr
				: _overview.getZoomLevel();
		setCurrentZoomLevel(zoomLevel);
	}

	private void addListeners() {
		// A selection uses the chosen item when one is selected, otherwise the free text typed
		// into the combo.
		_zoomCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				String zoomStr;
				int index = _zoomCombo.getSelectionIndex();
				if (index > -1)
					zoomStr = _zoomCombo.getItem(index);
				else
					zoomStr = _zoomCombo.getText();
				runZoomAction(zoomStr);
				_overview.forceFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Leaving the combo also applies whatever text it holds, so an edit takes effect without
		// pressing Enter.
		_zoomCombo.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {
				String zoomStr = _zoomCombo.getText();
				runZoomAction(zoomStr);
				_overview.forceFocus();
			}
		});

		// Both the traverse and key listeners react to Enter. Each applies the typed text and
		// moves focus back to the overview.
		_zoomCombo.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if (e.keyCode == SWT.CR) {
					String zoomStr = _zoomCombo.getText();
					runZoomAction(zoomStr);
					_overview.forceFocus();
				}
			}
		});

		_zoomCombo.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					String zoomStr = _zoomCombo.getText();
					runZoomAction(zoomStr);
					_overview.forceFocus();
				}
			}
		});

		// Each toggle button creates a fresh action on press. The overview state it flips is then
		// reflected by updateToolItems.
		_graphTracingBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				ToggleGraphTracingAction tracingAction = new ToggleGraphTracingAction(_overview);
				tracingAction.run();
				_overview.forceFocus();
			}
		});

		// The hover condition decides whether entering or leaving the button may swap its icon;
		// see the HoverCondition subclasses.
		_graphTracingBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_graphTracingBtn,
			_graphTracingImage, _graphTracingHoverImage,
			new TracingButtonHoverCondition()));
		
		_linkLableBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				ToggleShowLabelAction labelAction = new ToggleShowLabelAction(_overview);
				labelAction.run();
				_overview.forceFocus();
			}
		});

		_linkLableBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_linkLableBtn,
				_linkLabelImage, _linkLabelHoverImage, new LabelButtonHoverCondition()));
		
		_layoutBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				ToggleGraphDirectionAction layoutAction = new ToggleGraphDirectionAction(_overview);	
				layoutAction.run();
				_overview.forceFocus();
			}
		});

		_layoutBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_layoutBtn,
				_layoutImage, _layoutHoverImage, new LayoutButtonHoverCondition()));

		_deleteBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				// OverviewRemoveAction is an inner class of Overview, so it is created through the
				// _overview instance.
				_overview.new OverviewRemoveAction().run();
				_overview.forceFocus();
			}
		});			

		_deleteBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_deleteBtn,
				_deleteImage, _deleteHoverImage, new DeleteButtonHoverCondition()));



		_exportBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				// Export does nothing until a page flow model part exists, because the action
				// needs its figure.
				if (_overview.getPageFlowModelPart() == null) {
					return;
				}
				
				OverviewExportToImageAction egvAction = new OverviewExportToImageAction(_overview
					.getViewer(), _overview.getPageFlowModelPart().getFigure(),
					_overview.getModel().getProject(), _overview
						.getDefaultImageFileName());
				egvAction.run();
				_overview.forceFocus();
			}
		});

		_exportBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_exportBtn,
				_exportImage, _exportHoverImage, new HoverCondition()));
		
		
		_printBtn.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				if (_overview.getPageFlowModelPart() == null) {
					return;
				}
				// The active shell parents the information dialog shown when printing is
				// unavailable.
				Shell s = PlatformUI.getWorkbench().getDisplay()
						.getActiveShell();

				// The overview's print action decides availability; when it is disabled, the user
				// gets a no-printer message instead.
				if (_overview.getPrintAction().isEnabled()) {
					_overview.getPrintAction().run();
				} else {
					MessageDialog
							.openInformation(s, _resourceLoader
                                                     .resource("no-printer-dlg-title"), _resourceLoader
                                                     .resource("no-printer-dlg-msg"));
				}
				_overview.forceFocus();
			}
		});		
		
		_printBtn.addMouseMotionListener(new ToolBarMouseMotionListener(_printBtn,
				_printImage, _printHoverImage, new HoverCondition()));

	}

	/**
	 * Base condition used by export and print: hover icons are always allowed.
	 */
	private class HoverCondition {
		public boolean enableHover() {
			return true;
		}
	}

	private class TracingButtonHoverCondition extends HoverCondition {
		@Override
		public boolean enableHover() {
			// Hover is suppressed while tracing is on, so the "on" icon set by updateToolItems is
			// not overwritten.
			return !_overview.isTracingEnabled();
		}
	}

	private class LabelButtonHoverCondition extends HoverCondition {
		@Override
		public boolean enableHover() {
			// Likewise, hover is skipped while labels are displayed, to keep the "on" icon.
			return !_overview.getLabelDisplayed();
		}
	}

	private class LayoutButtonHoverCondition extends HoverCondition {
		@Override
		public boolean enableHover() {
			// Hover only applies in west-to-east layout; in the other direction the icon stays on
			// the north-south image.
			return _overview.isLayoutWestToEast();
		}
	}

	private class DeleteButtonHoverCondition extends HoverCondition {
		@Override
		public boolean enableHover() {
			// A disabled delete button keeps its dimmed icon instead of showing the hover image.
			return _deleteBtn.isEnabled();
		}
	}

	/**
	 * Swaps a button between its plain and hover icons on enter and exit, gated by the supplied
	 * condition. The condition is checked on both events.
	 */
	private class ToolBarMouseMotionListener implements MouseMotionListener {

		private Label _button;
		private Image _image;
		private Image _hoverImage;

		HoverCondition _hoverCondition;

		public ToolBarMouseMotionListener(Label button, Image image,
				Image hoverImage, HoverCondition hoverCondition) {
			_button = button;
			_image = image;
			_hoverImage = hoverImage;
			_hoverCondition = hoverCondition;
		}

		public void mouseDragged(MouseEvent me) {
		}

		public void mouseEntered(MouseEvent me) {
			if (_hoverCondition.enableHover()) {
				_button.setIcon(_hoverImage);
			}
		}

		public void mouseExited(MouseEvent me) {
			if (_hoverCondition.enableHover()) {
				_button.setIcon(_image);
			}
		}

		public void mouseHover(MouseEvent me) {
		}

		public void mouseMoved(MouseEvent me) {
		}
	}

	/**
	 * Background figure for the toolbar elements. Paints the background
	 * gradient.
	 */
	private class ToolBarFigure extends Figure {
		/** Computed once on every paint */
		protected Rectangle _bounds;

		/**
		 * @see Figure#paint(Graphics)
		 */
		public void paint(Graphics g) {
			// Caches the bounds for paintBackground, which subclasses also use to draw on top of
			// the gradient.
			_bounds = getBounds();
			Color localBg = getLocalBackgroundColor();
			if (localBg != null) {
				g.setBackgroundColor(localBg);
			}
			Color localFg = getLocalForegroundColor();
			if (localFg != null) {
				g.setForegroundColor(localFg);
			}

			// Saves the graphics state so the background painting cannot leak into the client
			// area. restoreState resets to it before children paint, and popState in finally
			// discards it even if painting throws.
			g.pushState();

			try {
				paintFigure(g);
				paintBackground(g);
				g.restoreState();
				paintClientArea(g);
			} finally {
				g.popState();
			}
		}

		/**
		 * Draws the three-band gradient using the heights computed in setSizeVariables.
		 */
		protected void paintBackground(Graphics g) {
			NavigatorPaneUtil.paintGradient(g, _bounds, _topPaneRectHeight1,
					_topPaneRectHeight2, _topPaneRectHeight3);
		}
	}

	private class ToolBarFigureWithSeparator extends ToolBarFigure {
		@Override
    	protected void paintBackground(Graphics g) {
		    super.paintBackground(g);
		    // A gray line at x+5 and a white line at x+6 form a one-pixel etched separator down
		    // the full height.
		    g.setForegroundColor(ColorConstants.gray);
		    g.drawLine(_bounds.x + 5, _bounds.y, _bounds.x + 5, _bounds.y + _bounds.height);
		    g.setForegroundColor(ColorConstants.white);
		    g.drawLine(_bounds.x + 6, _bounds.y, _bounds.x + 6, _bounds.y + _bounds.height);
		}
	}
	

	/**
	 * A null model disables the toolbar; any model enables it, and icons are refreshed through
	 * setEnabled.
	 */
	void setActivePageFlow(IPageFlowModel model) {
		_navigatorWidget.setActivePageFlow(model);
		setEnabled(model != null);
	}

	/**
	 * Is called back when the list of PageFlow files for the project have been
	 * built.
	 */
	void setProjectPageFlows(Collection<IFile> pageFlows) {
		// Deferred refresh: the widget runs this once it has taken the sorted page flow list.
		Runnable runnable = new Runnable() {
			public void run() {
				updatePane();
			}
		};

		_navigatorWidget.setPageFlowFiles(FlowEditor.sortPageFlows(pageFlows),
				runnable);
	}

	/**
	 * Updates the current page flow label, pops the toolbar list of page flows
	 * if the list has been made available. Refresh the figure.
	 */
	private void updatePane() {
		// The current text is captured before the label is removed and re-added, then written back
		// afterwards.
		String curPageFlow = _navigatorWidget.getCurrentPageFlowLabel()
				.getText();
		// Items after the fixed-width navigator label start 4 pixels past it; for example, a label
		// width of 120 gives x 129.
		int nextX = LABEL_X_INSET + _labelWidth + 4;

		// remove everything from the pane except the "Current Page Flow:" label
		List children = new ArrayList(_pfNavigatorBGFigure.getChildren());
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o != _navigatorWidget.getNavigatorLabel()) {
				assert o instanceof Figure;
				_pfNavigatorBGFigure.remove((Figure)o);
			}
		}

		// and now put back the page flow list button and the current page flow label.
		// if there's another page flow in the project, pop the list button for it
		Collection<IFile> pageFlowFiles = _navigatorWidget.getPageFlowFiles();
		// The popup list button only appears when there is more than one page flow to switch to.
		// It is 16 by 11, roughly centred, and shifts the next item 21 pixels right.
		if ((pageFlowFiles != null) && (pageFlowFiles.size() > 1)) {
			Rectangle r = new Rectangle(nextX, (_paneHeight - 8) / 2, 16, 11);
			_pfNavigatorBGFigure.add(_navigatorWidget.getPopupListButton(), r);
			nextX += 21;
		}

		// get the width that the current page flow label will be
		// this label will take the remaining space in the pane
		Rectangle r = new Rectangle(nextX, _labelYPos, -1, _figureHeight);
		_pfNavigatorBGFigure.add(_navigatorWidget.getCurrentPageFlowLabel(), r);
		_navigatorWidget.getCurrentPageFlowLabel().setText(curPageFlow);

		// flush the changes
		_pfNavigatorBGFigure.repaint();
	}

	void setCurrentZoomLevel(String zoom) {
		_zoomCombo.setText(zoom);
	}

	void selectionOccurred() {
		updateToolItems();
	}

	void deselectionOccurred() {
		updateToolItems();
	}

	/**
	 * Delete is enabled when at least one selected object is removable. The loop stops at the
	 * first removable one; a single selection checks just that object, and a null or empty
	 * selection disables delete. The other buttons then get an on, plain or dimmed icon from their
	 * enabled state and the overview's current mode.
	 */
	public void updateToolItems() {
		IModelObject[] sels = _overview.getSelection();
		if ((sels != null) && (sels.length > 0)) {
			if (sels.length > 1) {
				// Determines if any one object is removable. If so, remove
				// action will be enabled.
				boolean isDeletable = false;
				for (IModelObject sel : sels) {
					isDeletable = RemoveAction.isObjectRemovable(sel);
					if (isDeletable)
						break;
				}
				_deleteBtn.setEnabled(isDeletable);
				_deleteBtn.setIcon(isDeletable ? _deleteImage : _deleteDimmedImage);
			} else {
				boolean isDeletable = RemoveAction.isObjectRemovable(sels[0]);
				_deleteBtn.setEnabled(isDeletable);
				_deleteBtn.setIcon(isDeletable ? _deleteImage : _deleteDimmedImage);
			}
		} else {
			_deleteBtn.setEnabled(false);
			_deleteBtn.setIcon(_deleteDimmedImage);
		}

		if (_linkLableBtn.isEnabled()) {
			if (_overview.getLabelDisplayed()) {
				_linkLableBtn.setIcon(_linkLabelOnImage);
			} else {
				_linkLableBtn.setIcon(_linkLabelImage);
			}
		} else {
			_linkLableBtn.setIcon(_linkLabelDimmedImage);
		}

		if (_layoutBtn.isEnabled()) {
			if (_overview.isLayoutWestToEast()) {
				_layoutBtn.setIcon(_layoutImage);
			} else {
				_layoutBtn.setIcon(_layoutNSImage);
			}
		} else {
			_linkLableBtn.setIcon(_linkLabelDimmedImage);
		}

		if (_graphTracingBtn.isEnabled()) {
			if (_overview.isTracingEnabled()) {
				_graphTracingBtn.setIcon(_graphTracingOnImage);
			} else {
				_graphTracingBtn.setIcon(_graphTracingImage);
			}
		} else {
			_graphTracingBtn.setIcon(_graphTracingDimmedImage);
		}

		if (_exportBtn.isEnabled()) {
			_exportBtn.setIcon(_exportImage);
		} else {
			_exportBtn.setIcon(_exportDimmedImage);
		}

		if (_printBtn.isEnabled()) {
			_printBtn.setIcon(_printImage);
		} else {
			_printBtn.setIcon(_printDimmedImage);
		}
	}

	public FigureCanvas getLeftToolbarCanvas() {
		return _leftToolBarCanvas;
	}

	public FigureCanvas getRightToolbarCanvas() {
		return _rightToolBarCanvas;
	}

	public Figure getGraphTracingButton() {
		return _graphTracingBtn;
	}

	public Figure getLinkLabelButton() {
		return _linkLableBtn;
	}

	public Figure getLayoutButton() {
		return _layoutBtn;
	}

	public Figure getDeleteButton() {
		return _deleteBtn;
	}

	public Figure getExportButton() {
		return _exportBtn;
	}

	public Figure getPrintButton() {
		return _printBtn;
	}

	public CCombo getZoomCombo() {
		return _zoomCombo;
	}

	/**
	 * Enables or disables every region at once, then refreshes icons. Delete's enabled state is
	 * recomputed by updateToolItems from the selection.
	 */
	public void setEnabled(boolean enabled) {
		_pfNavigatorBGFigure.setEnabled(enabled);
		_zoomCombo.setEnabled(enabled);
		_graphTracingBtn.setEnabled(enabled);
		_linkLableBtn.setEnabled(enabled);
		_deleteBtn.setEnabled(enabled);
		_printBtn.setEnabled(enabled);
		_exportBtn.setEnabled(enabled);
		updateToolItems();
	}

	/**
	 * This method should be called when the model changes. Before updating,
	 * check if the model exists and if it is valid.
	 */
	public void modelChanged() {
		IPageFlowModel model = _overview.getModel();
		setEnabled(model != null && model.isValidState());
		Collection<IFile> files = _navigatorWidget.getPageFlowFiles();
		if (files != null && files.size() > 0) {
			_pfNavigatorBGFigure.setEnabled(true);
		}
	}
}
