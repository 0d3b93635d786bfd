/*
 * Draws one page-flow link in the overview as a bendpoint-routed polyline with an arrowhead and,
 * unless the link is neither a catch nor a forward, an opaque clickable text label. The
 * constructor picks the tooltip prefix and default color from the kind of link, builds the label
 * and tooltip, then registers a figure listener that places the label in the overview's link-label
 * layer once the connection has been routed. After that the line color follows four flags (own
 * selection, source selection, target selection, tracing mode), and the link's own selection
 * overrides the other three. The overridden setForegroundColor keeps the label text the same color
 * as the line.
 */
package com.bea.workshop.netui.ui.views.overview.figures;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorConstants;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewLabelLayoutManager;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewLinkPart;

import java.util.List;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The figure for a link in the overview. It branches depending on the type of link it is
 * rendering.
 */
public class OverviewLinkFigure extends PolylineConnection implements OverviewFigure {

    /**
     * Supplies the tooltip prefix strings looked up by key in the constructor.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(OverviewLinkFigure.class);

    /**
     * Default color for forwards and other links that are neither catches nor validation-error
     * forwards.
     */
    private static final Color DEFAULT_OVERVIEW_FWD_COLOR = new ColorKey(48, 99, 147).getColor();
    /**
     * Used in tracing mode when the target end is selected but the source end is not, i.e. the
     * link leads into the selection.
     */
    private static final Color INCOMING_LINK_COLOR = new ColorKey(40, 152, 96).getColor();

    private final Overview _overview;
    private final ILink _pfmLink;
    /**
     * Stays null for links that are neither catches nor forwards, so every use checks for null
     * first.
     */
    private Label _label = null;
    /**
     * Bounds last returned by the label layout manager in figureMoved; setLabelState restores the
     * label to these when unselected and keeps their x and y when selected.
     */
    private Rectangle _labelBounds = new Rectangle(0, 0, 0, 0);
    /**
     * Chosen once by link kind in the constructor and restored whenever neither selection nor
     * tracing dimming applies.
     */
    private final Color _defaultFgColor;
    /**
     * While true, updateLinkColor leaves the color set by setSelectedAndFocusState untouched.
     */
    private boolean _isSelected;
    private boolean _sourceSelected;
    private boolean _targetSelected;
    /**
     * Rescaled by setSelectedAndFocusState: 10.5 by 4.5 when selected, 7.0 by 3.0 otherwise.
     */
    private PolygonDecoration _targetDecoration = new PolygonDecoration();
    private boolean _tracingEnabled;
    /**
     * When false, the label is hidden and neither placed nor restyled.
     */
    private boolean _showLabel;

    /**
     * Throws IllegalArgumentException for a null link part and IllegalStateException if the link
     * is already disposed.
     */
    public OverviewLinkFigure(Overview overview,
                              OverviewLinkPart linkPart,
                              boolean tracingEnabled,
                              boolean labelVisible) {
        if (linkPart == null)
            throw new IllegalArgumentException("Link part is null");

        _overview = overview;

        // Checked only when assertions are enabled; otherwise a wrong model object fails on the
        // cast below.
        assert linkPart.getPageFlowModelObject() instanceof ILink;

        _pfmLink = (ILink) linkPart.getPageFlowModelObject();

        if (_pfmLink.isDisposed())
            throw new IllegalStateException("Link is disposed");

        _tracingEnabled = tracingEnabled;
        _showLabel = labelVisible;

        setTargetDecoration(_targetDecoration);
        setConnectionRouter(new BendpointConnectionRouter());

        String ttPrefix;
        boolean hasText = true;

        ILinkOrigin origin = _pfmLink.getOrigin();
        // A link whose origin is the model's controller counts as class-level: it uses the
        // class-level prefix keys and its tooltip omits the origin-->destination line.
        boolean classLevelLink = origin == ((IPageFlowModel) _pfmLink.getModel()).getController();

        // Order matters: a catch is tested first, and validation-error forwards must be tested
        // before the general forward case.
        if (_pfmLink instanceof ICatch) {
            ttPrefix = _resourceLoader.resource(classLevelLink ?

                                                "tt-class-level-catch-prefix" :

                                                "tt-catch-prefix");

            _defaultFgColor = FlowEditorConstants.CATCH_FILL_COLOR;
        } else if (_pfmLink instanceof IForward &&
                   ((IForward) _pfmLink).isValidationErrorForward()) {
            ttPrefix = _resourceLoader.resource("tt-val-error-forward-prefix");
            _defaultFgColor = FlowEditorConstants.VAL_ERROR_FWD_FILL_COLOR;
        } else {
            if (_pfmLink instanceof IForward) {
                ttPrefix = _resourceLoader.resource(classLevelLink ?

                                                    "tt-class-level-forward-prefix" :

                                                    "tt-forward-prefix");
            } else {
                // Links that are neither catches nor forwards get the action-call prefix and no
                // label.
                ttPrefix = _resourceLoader.resource("tt-action-call-prefix");
                hasText = false;
            }

            _defaultFgColor = DEFAULT_OVERVIEW_FWD_COLOR;
        }

        // The label provider, obtained through the link's adapter, supplies the label text and
        // every part of the tooltip.
        INetuiLabelProvider labelProvider = ((INetuiLabelProvider) _pfmLink.getAdapter(ILabelProvider.class));

        if (hasText) {
            String linkName = labelProvider.getText(_pfmLink);
            addLabel(linkName);
        }

        // With tracing on and nothing selected yet, the link starts dimmed; _label already exists
        // here, so the override colors it too.
        if (_tracingEnabled)
            setForegroundColor(ColorConstants.lightGray);
        else
            setForegroundColor(_defaultFgColor);

        // Must follow addLabel so the label receives the tooltip as well.
        setToolTip(ttPrefix, labelProvider, classLevelLink);

        addFigureListener();
    }

    /**
     * Builds, for example, "prefix: name", then a second line "origin-->destination" for
     * non-class-level links, then the provider's own tooltip on a further line if it is not empty.
     */
    private void setToolTip(String ttPrefix, INetuiLabelProvider labelProvider, boolean isClassLevelLink) {
        ILinkOrigin origin = _pfmLink.getOrigin();
        ILinkDestination dest = _pfmLink.getDestination();
        StringBuilder sb = new StringBuilder();
        sb.append(ttPrefix + ": " + labelProvider.getText(_pfmLink));

        String defaultTT = labelProvider.getToolTip(_pfmLink);

        if (!isClassLevelLink) {
            sb.append("\n").append(labelProvider.getText(origin)).append("-->").append(labelProvider.getText(dest));
        }

        if (!StringUtil.isEmpty(defaultTT))
            sb.append("\n").append(defaultTT);

        // Register the tooltip
        setToolTip(new Label(sb.toString()));

        // The label gets its own Label instance rather than sharing the one given to the line.
        if (_label != null)
            _label.setToolTip(new Label(sb.toString()));
    }

    /**
     * The label is created hidden when labels are switched off; labelPropertyUpdated can show it
     * later.
     */
    private void addLabel(String linkName) {
        _label = new Label(linkName);
        _label.setTextAlignment(PositionConstants.CENTER);
        _label.setOpaque(true);
        _label.setVisible(_showLabel);

        _label.addMouseListener(new MouseListener.Stub() {
            public void mousePressed(MouseEvent me) {
                // Maps the model link back to its edit part through the viewer's registry so a
                // click on the label selects the link.
                Object obj = _overview.getViewer().getEditPartRegistry().get(_pfmLink);

                assert obj instanceof EditPart;

                EditPart editPart = (EditPart) obj;
                ScrollingGraphicalViewer viewer = _overview.getViewer();
                List selectedObjects = viewer.getSelectedEditParts();

                // if CTRL is pressed
                if (((me.getState() & SWT.CTRL) != 0)) {
                    // Ctrl-click toggles this link in the selection, Shift-click adds it, and a
                    // plain click makes it the only selection.
                    if (selectedObjects.contains(editPart)) {
                        viewer.deselect(editPart);
                    } else {
                        viewer.appendSelection(editPart);
                    }
                    // if SHIFT is pressed
                } else if (((me.getState() & SWT.SHIFT) != 0)) {
                    _overview.getViewer().appendSelection((EditPart) obj);
                } else {
                    _overview.getViewer().select((EditPart) obj);
                }

                me.consume();
            }
        });
    }

    public Label getLinkLabel() {
        return _label;
    }

    public Overview getOverview() {
        return _overview;
    }

    /**
     * Links keep no neighborhood flag; isEnabledAsANeighbor derives the answer from the source and
     * target flags instead.
     */
    public void setIsWithinSelectedNeighborhood(boolean isSelected) {
        // NOP
    }

    public void sourceSelectionHasChanged(boolean isSelected) {
        _sourceSelected = isSelected;
        updateLinkColor();
    }

    public void targetSelectionHasChanged(boolean isSelected) {
        _targetSelected = isSelected;
        updateLinkColor();
    }

    /**
     * With tracing on: neither end selected gives light gray, only the target selected gives the
     * incoming color, a selected source gives the default color; with tracing off the default
     * color is always used.
     */
    private void updateLinkColor() {
        if (_isSelected)
            return;

        if (!_sourceSelected && !_targetSelected && _tracingEnabled)
            setForegroundColor(ColorConstants.lightGray);
        else if (!_sourceSelected && _tracingEnabled)
            setForegroundColor(INCOMING_LINK_COLOR);
        else
            setForegroundColor(_defaultFgColor);
    }

    public void setFocus(boolean hasFocus) {
        setSelectedAndFocusState(_isSelected, hasFocus);
    }

    /**
     * A selected link uses the selection color only when focused, otherwise its default color, and
     * is drawn thicker with a larger arrowhead; unselecting restores width 1 and the small
     * arrowhead.
     */
    public void setSelectedAndFocusState(boolean isSelected, boolean hasFocus) {
        _isSelected = isSelected;

        if (_isSelected) {
            setForegroundColor(hasFocus ? FlowEditorConstants.SELECTED_BACKGROUND_COLOR : _defaultFgColor);
            setLineWidth(2);
            _targetDecoration.setScale(10.5, 4.5);
        } else {
            setForegroundColor(!_sourceSelected && !_targetSelected &&
                               _tracingEnabled ?
                               ColorConstants.lightGray :
                               _defaultFgColor);
            setLineWidth(1);
            _targetDecoration.setScale(7.0, 3.0);
        }

        // Runs after the flags are stored because setLabelState reads _isSelected.
        setLabelState();
        repaint();
    }

    /**
     * True whenever either end of the link is selected.
     */
    public boolean isEnabledAsANeighbor() {
        return (_sourceSelected || _targetSelected);
    }

    @Override
    public void setForegroundColor(Color fg) {
        super.setForegroundColor(fg);

        if (_label != null)
            _label.setForegroundColor(fg);
    }

    public void graphTracingPropertyUpdated(boolean tracingEnabled) {
        _tracingEnabled = tracingEnabled;
        updateLinkColor();
    }

    /**
     * Only toggles visibility; the label is placed on the next figureMoved.
     */
    public void labelPropertyUpdated(boolean showLabel) {
        _showLabel = showLabel;

        if (_label != null)
            _label.setVisible(showLabel);
    }

    /**
     * Each time the connection moves, the label is added to the overview's link-label layer and
     * laid out again, and the resulting bounds are kept for setLabelState.
     */
    private void addFigureListener() {
        addFigureListener(new FigureListener() {
            public void figureMoved(IFigure source) {
                assert source instanceof OverviewLinkFigure;

                Label label = getLinkLabel();

                if (label != null && _showLabel) {
                    PointList points = getPoints();

                    // only place the label once the point location has been set
                    Point start = points.getFirstPoint();

                    // A first point with an x or y of zero is taken as not yet routed, so
                    // placement waits.
                    if (start.x != 0 && start.y != 0) {
                        _overview.getLinkLabelLayer().add(label);
                        _labelBounds = getOverview().getLabelLayoutManager().layoutLinkLabel(OverviewLinkFigure.this, label);
                    }
                }
            }
        });
    }

    /**
     * Selected labels use the selected font and their text size at the stored x and y. In a
     * west-to-east layout with a straight two-point link, the width is capped to end 15 pixels
     * before the last point: x 100, last point x 220 and text width 150 give min(150, 105) = 105.
     */
    private void setLabelState() {
        if (_label != null && _showLabel) {
            if (_isSelected) {
                _label.setFont(OverviewLabelLayoutManager.getSelectedLabelFont());
                Rectangle rect = _label.getTextBounds().getCopy();
                rect.x = _labelBounds.x;
                rect.y = _labelBounds.y;

                if (_overview.isLayoutWestToEast()) {
                    PointList points = getPoints();

                    if (points.size() == 2) {
                        rect.width = Math.min(rect.width,
                                points.getPoint(points.size() - 1).x - rect.x -
                                15);
                    }
                }

                _label.setBounds(rect);
            } else {
                _label.setFont(Display.getCurrent().getSystemFont());
                _label.setBounds(_labelBounds.getCopy());
            }
        }
    }
}
