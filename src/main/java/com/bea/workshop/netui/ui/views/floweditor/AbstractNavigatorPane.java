/*
 * Base for the flow editor's top (page flow) and bottom (shared flow) navigator panes: a draw2d
 * canvas with no scroll bars. The canvas holds a collapse icon and the navigator widget's bold
 * label over a banded background drawn by its content figure. The constructor derives every height
 * from the canvas font via setSizeVariables before sizing the figure and placing the label.
 * Subclasses answer isTopPane, which picks the background style, and getState, which is passed to
 * the editor when the collapse icon is clicked.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.CommonLabels;
import com.bea.workshop.netui.ui.util.NavigatorPaneUtil;
import com.bea.workshop.netui.ui.widgets.NavigatorWidget;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractNavigatorPane {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(AbstractNavigatorPane.class);

    protected FigureCanvas _figureCanvas; // Canvas
    protected static final int LABEL_X_INSET = 25; // small inset that keeps labels from covering up the collapse icons or being placed too close to the edges
    protected int _labelWidth = -1; // width of the bold label
    protected int _labelYPos = -1; // y position of the label
    protected int _paneHeight = -1;
    protected int _figureHeight = -1;

    /**
     * Stripe heights for the two background styles, filled by setSizeVariables. In each trio the
     * third height is whatever the first two leave of the pane height.
     */
    private int _topPaneRectHeight1, _topPaneRectHeight2, _topPaneRectHeight3;
    private int _bottomPaneRectHeight1, _bottomPaneRectHeight2, _bottomPaneRectHeight3;

    
    // paints the background of the navigator panes.
    protected Figure _contentPane = new Figure() {
        // The figure's own colors, set by setColorsForTopNavigationPane or
        // setColorsForBottomNavigationPane, become the gradient endpoints. The pushed state is
        // restored before paintClientArea, so the icon and label paint with those colors rather
        // than whatever the background painting left behind. popState runs even if painting
        // throws.
        public void paint(Graphics g) {
            Color localBg = getLocalBackgroundColor();
            if(localBg != null) {
                g.setBackgroundColor(localBg );
            }

            Color localFg = getLocalForegroundColor();
            if(localFg != null) {
                g.setForegroundColor(localFg);
            }

            g.pushState();
            try {
                paintFigure(g);

                if (isTopPane()) {
                    paintTopPane(g);
                } else {
                   paintBottomPane(g);
                }
                g.restoreState();
                paintClientArea(g);
            } finally {
                g.popState();
            }
        }

        private void paintTopPane(Graphics g) {
            // Passes the figure's bounds and top stripe heights; the color changes
            // NavigatorPaneUtil makes are undone by restoreState in paint.
            NavigatorPaneUtil.paintGradient(g, bounds,
                    _topPaneRectHeight1, _topPaneRectHeight2, _topPaneRectHeight3);

            int lastX = bounds.x + bounds.width;

            g.setForegroundColor(FlowEditorConstants.TOP_NAV_PANE_TOP_BORDER_COLOR);
            // The top border is drawn along y = 0, across the same width as the bands.
            g.drawLine(bounds.x, 0, lastX, 0);
        }

        private void paintBottomPane(Graphics g) {
              // From the top, the bands are a solid light stripe of height1 from bounds.y + 1, a
              // gradient of height2 directly below it, then a solid dark stripe of height3. The
              // gradient is filled first, while the figure's own colors are still set, because the
              // two solid fills change the background color.
              int nextY = bounds.y + _bottomPaneRectHeight1 + 1;

              g.fillGradient(bounds.x,
                      nextY, bounds.width, _bottomPaneRectHeight2,
                      true);

              nextY = bounds.y + 1;

              g.setBackgroundColor(FlowEditorConstants.BOTTOM_NAV_PANE_LIGHT_COLOR);
              g.fillRectangle(
                      bounds.x, nextY,
                      bounds.width, _bottomPaneRectHeight1);

              nextY += _bottomPaneRectHeight1 + _bottomPaneRectHeight2;
              g.setBackgroundColor(FlowEditorConstants.BOTTOM_NAV_PANE_DARK_COLOR);
              g.fillRectangle(
                      bounds.x, nextY,
                      bounds.width, _bottomPaneRectHeight3);
           g.setForegroundColor(FlowEditorConstants.BOTTOM_NAV_PANE_TOP_BORDER_COLOR);
           // The border line sits on bounds.y, the row just above the light stripe.
           g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
        }
    };

    protected Image _collapseImage = IconSvc.get().getImage("toggle-on.gif");
    protected Image _collapseHoverImage = IconSvc.get().getImage("toggle-over.gif");
    protected Label _collapseIcon = new Label(_collapseImage); // the little collapse icon
    protected FlowEditor _editor;
    protected NavigatorWidget _navigatorWidget;

    public AbstractNavigatorPane(FlowEditor editor, Composite parent, NavigatorWidget navWidget) {
        assert(editor != null);
        assert(parent != null);
        assert(navWidget != null);

        _editor = editor;

        // set up the canvas
        _figureCanvas = new NetuiFigureCanvas(parent);
        // Must run after the canvas exists, because every height comes from its font. It must also
        // run before the figure sizes below, which use _paneHeight.
        setSizeVariables();

        // set up the grid data
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        _figureCanvas.setLayoutData(gd);

        _figureCanvas.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        _figureCanvas.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
        _contentPane.setRequestFocusEnabled(true);
        _contentPane.setLayoutManager(new XYLayout());

        // set the size of the pane to be 210 pixels wide
        _contentPane.setMinimumSize(new Dimension(210, _paneHeight));
        _contentPane.setPreferredSize(new Dimension(210, _paneHeight));

        _figureCanvas.setContents(_contentPane);

        // add the collapse icon
        Rectangle r = new Rectangle(0, 0, 16, 20);
        // The icon sits in a 16 by 20 box at the top-left corner; LABEL_X_INSET keeps the label to
        // its right.
        _collapseIcon.setOpaque(false);
        _collapseIcon.setToolTip(new Label(_resourceLoader.resource("collapse-pane-tooltip")));
        _contentPane.add(_collapseIcon, r);

        _navigatorWidget = navWidget;

        // draw the bold page flow/shared flow label
        String navLabelText = _navigatorWidget.getNavigatorLabel().getText();
        Dimension d = FigureUtilities.getTextExtents(navLabelText, _figureCanvas.getFont());
        // The label box is as wide as the widest of the three fixed labels, not the current text,
        // so its size is the same whichever label is shown. The field is still -1 here because its
        // initializer runs before this constructor body.
        if (_labelWidth == -1) {
            _labelWidth = getMaxLabelWidth(_figureCanvas.getFont());
        }        

        // Centers the text vertically: a pane height of 22 and text height of 15 give (22 - 15) /
        // 2 = 3.
        _labelYPos = (_paneHeight - d.height)/2;

        r = new Rectangle(LABEL_X_INSET, _labelYPos, _labelWidth, d.height + 2);
        _contentPane.add(_navigatorWidget.getNavigatorLabel(), r);

        // add the collapse listener
        _collapseIcon.addMouseListener(new MouseListener.Stub() {
            public void mouseReleased(MouseEvent me) {
                // A click is taken on release and reports the subclass's current state to the
                // editor.
                _editor.collapsedStateChanged(getState());
            }
        });

        _collapseIcon.addMouseMotionListener(new MouseMotionListener.Stub() {
            public void mouseEntered(MouseEvent me) {
                // Hovering swaps in the highlight image, and leaving restores the normal one.
                _collapseIcon.setIcon(_collapseHoverImage);
            }

            public void mouseExited(MouseEvent me) {
                _collapseIcon.setIcon(_collapseImage);
           }
        });
    }

    private void setSizeVariables() {
        // compute the pane and stripe heights from the canvas font
        FontMetrics fm = FigureUtilities.getFontMetrics( _figureCanvas.getFont());
        // Never smaller than the default of 22; a font height of 17 gives max(22, 17 + 9) = 26.
        _paneHeight = Math.max(NavigatorPaneUtil.DEFAULT_PANE_HEIGHT, fm.getHeight() + NavigatorPaneUtil.PANE_PADDING);
        
        // Scales the default stripe heights in proportion, using integer division. For 26: 8 * 26
        // / 22 = 9 and 10 * 26 / 22 = 11, leaving 26 - 20 = 6 for the third. At the default 22
        // they are 8, 10 and 4.
        _topPaneRectHeight1 = (NavigatorPaneUtil.DEFAULT_TOP_PANE_RECT_HEIGHT_1 * _paneHeight) / NavigatorPaneUtil.DEFAULT_PANE_HEIGHT;
        _topPaneRectHeight2 = (NavigatorPaneUtil.DEFAULT_TOP_PANE_RECT_HEIGHT_2 * _paneHeight) / NavigatorPaneUtil.DEFAULT_PANE_HEIGHT;
        _topPaneRectHeight3 = _paneHeight - (_topPaneRectHeight1 + _topPaneRectHeight2);
        
        _bottomPaneRectHeight1 = (NavigatorPaneUtil.DEFAULT_BOTTOM_PANE_RECT_HEIGHT_1 * _paneHeight) / NavigatorPaneUtil.DEFAULT_PANE_HEIGHT;
        _bottomPaneRectHeight2 = (NavigatorPaneUtil.DEFAULT_BOTTOM_PANE_RECT_HEIGHT_2 * _paneHeight) / NavigatorPaneUtil.DEFAULT_PANE_HEIGHT;
        // Here the third stripe gets one extra row: for 26 the first two are 10 and 9, so the
        // third is 26 - (10 + 9 - 1) = 8.
        _bottomPaneRectHeight3 = _paneHeight - (_bottomPaneRectHeight1 + _bottomPaneRectHeight2 - 1);
        
        // For a 26-pixel pane this is 26 - 6 = 20.
        _figureHeight = _paneHeight - NavigatorPaneUtil.FIGURE_PADDING;
    }

    /**
     * Sets the colors for the top(page flow) navigation pane
     */
    void setColorsForTopNavigationPane() {
        // These two colors become the start and end of the gradients painted for the top pane.
        _contentPane.setForegroundColor(FlowEditorConstants.GREY_BLUE_BG_COLOR);
        _contentPane.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
    }

    /**
     * Sets the colors for the bottom (shared flow) navigation pane
     */
    void setColorsForBottomNavigationPane() {
        _contentPane.setForegroundColor(FlowEditorConstants.BOTTOM_NAV_PANE_LIGHT_COLOR);
        _contentPane.setBackgroundColor(FlowEditorConstants.BOTTOM_NAV_PANE_DARK_COLOR);
    }

    public Composite getMainComposite() {
        return _figureCanvas;
    }

    /**
     * Returns the current state of the navigator pane.
     *
     * @return the current state of the navigator pane.
     */
    protected abstract FlowEditor.NavigatorPaneState getState();

    /**
     * Returns an indication of whether this is a top navigation pane.
     *
     * @return <code>true</code> if this is a top navigation pane.
     */
    protected abstract boolean isTopPane();

    /**
     * Returns the maximum width of the bold text label
     *
     * @param f the figure canvas's font
     * @return the maximum width of the bold text label
     */
    public static int getMaxLabelWidth(Font f) {

        Dimension d = FigureUtilities.getTextExtents(CommonLabels.FLOW_PATH_LABEL, f);
        int maxWidth = d.width;
        d = FigureUtilities.getTextExtents(CommonLabels.PAGE_FLOW_LABEL, f);
        maxWidth = Math.max(maxWidth, d.width);

        d = FigureUtilities.getTextExtents(CommonLabels.SHARED_FLOW_LABEL, f);
        maxWidth = Math.max(maxWidth, d.width);

        return maxWidth;
    }
}
