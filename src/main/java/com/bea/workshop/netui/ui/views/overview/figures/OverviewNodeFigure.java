/*
 * Renders a page-flow model object in the overview as a label with a badged icon above its text, a
 * highlight behind the text when selected, and a squiggle under the text when its diagnostics
 * yield a color. Selection, focus, neighborhood and tracing flags arrive through the
 * OverviewFigure methods; they switch between the normal icon and a dimmed copy made once in the
 * constructor, and paintFigure reads the same flags for the highlight and the badges. A node is
 * dimmed only while tracing is on and it is neither selected nor within the selected neighborhood.
 */
package com.bea.workshop.netui.ui.views.overview.figures;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.ui.util.SquiggleLabelPainter;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorConstants;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * The figure displayed for a node in the overview.
 */
public class OverviewNodeFigure extends Label implements OverviewFigure {

    private final IPageFlowModelObject _pfmObj;
    private int _preferredWidth;
    private boolean _hasFocus = false;
    private boolean _isSelected = false;
    private IconSvc.IconWithBadges _iconWithBadges;
    private boolean _isNeighborSelected = false;
    /**
     * Created once from the normal icon and swapped in whenever the node is dimmed.
     */
    private Image _dimmedImage = null;
    private boolean _tracingEnabled;

    /**
     * Throws IllegalArgumentException for a null model object; text, icon and tooltip all come
     * from the object's label provider and icon service.
     */
    public OverviewNodeFigure(IPageFlowModelObject pfmObj, boolean tracingEnabled) {
        if (pfmObj == null) {
            throw new IllegalArgumentException("model object cannot be null");
        }

        _pfmObj = pfmObj;
        _tracingEnabled = tracingEnabled;

        INetuiLabelProvider labelProvider = ((INetuiLabelProvider) _pfmObj.getAdapter(ILabelProvider.class));

        String text = labelProvider.getText(_pfmObj);
        this.setText(text);

        _iconWithBadges = IconSvc.get().getIconWithBadges24(_pfmObj);
        // These asserts run only with assertions enabled; a null icon would otherwise fail later.
        assert _iconWithBadges != null;

        Image image = _iconWithBadges._icon;
        assert image != null;

        _dimmedImage = IconSvc.convertImageToDimmed(image);
        _isNeighborSelected = false;

        // Nothing is selected yet, so tracing mode starts the node dimmed.
        if (_tracingEnabled)
            setIcon(_dimmedImage);
        else
            setIcon(image);

        // Not opaque, so the figure never fills its whole bounds; paintFigure fills only the
        // selection rectangle.
        setOpaque(false);
        setTextPlacement(PositionConstants.SOUTH);
        setBackgroundColor(FlowEditorConstants.SELECTED_BACKGROUND_COLOR);
        setForegroundColor(FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR);

        // Tooltip
        Label mlLabel = new Label();

        // set tooltip from the label provider
        String ttText = labelProvider.getToolTip(_pfmObj);

        // An empty provider tooltip removes the tooltip entirely instead of showing a blank one.
        if (StringUtil.isEmpty(ttText)) {
            setToolTip(null);
        } else {
            mlLabel.setText(ttText);
            setToolTip(mlLabel);
        }
    }

    public int getPreferredWidth() {
        return _preferredWidth;
    }

    /**
     * Grows the text bounds 2 pixels up and 2 left, then clips them to the figure's bounds: text
     * at (10, 30, 40, 12) becomes (8, 28, 42, 14) before clipping.
     */
    private Rectangle getSelectionRectangle() {
        Rectangle bounds = getTextBounds();
        bounds.expand(new Insets(2, 2, 0, 0));
        translateToParent(bounds);
        bounds.intersect(this.getBounds());
        return bounds;
    }

    /**
     * The highlight is filled before super paints the icon and text over it, so the text is drawn
     * in the foreground color set here; pushState and popState confine XOR mode to the focus
     * outline.
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        if (_isSelected) {
            Color bgColor, fgColor;
            Rectangle selRectangle = getSelectionRectangle();

            if (_hasFocus) {
                graphics.pushState();
                graphics.setXORMode(true);
                graphics.drawFocus(selRectangle.resize(-1, -1));
                graphics.popState();
                bgColor = FlowEditorConstants.SELECTED_BACKGROUND_COLOR;
                fgColor = FlowEditorConstants.SELECTED_FOREGROUND_COLOR;
            } else {
                bgColor = FlowEditorConstants.SELECTED_BACKGROUND_WOUT_FOCUS_COLOR;
                fgColor = ColorConstants.black;
            }

            graphics.setBackgroundColor(bgColor);
            graphics.fillRectangle(selRectangle);
            graphics.setForegroundColor(fgColor);
        }

        super.paintFigure(graphics);

        // Badges are dimmed under the same condition that selects the dimmed icon.
        if (_iconWithBadges != null) {
            _iconWithBadges.paintBadges(graphics,
                                        bounds,
                                        getIconLocation(),
                                        _tracingEnabled && !_isNeighborSelected && !_isSelected);
        }

        // The squiggle runs along the bottom edge of the text bounds for the full text width.
        Color squiggleColor = DiagnosticUtil.getDiagnosticColor(_pfmObj.getDiagnostics());

        if (squiggleColor != null) {
            Rectangle r = getTextBounds();
            int y = r.y + r.height;
            SquiggleLabelPainter.paintHorizontalBumpyLine(graphics, r.x, y, r.width, squiggleColor);
        }
    }

    public void setFocus(boolean hasFocus) {
        setSelectedAndFocusState(_isSelected, hasFocus);
    }

    /**
     * Re-picks the icon from all flags and repaints, since the highlight in paintFigure depends on
     * both selection and focus.
     */
    public void setSelectedAndFocusState(boolean isSelected, boolean hasFocus) {
        _isSelected = isSelected;
        _hasFocus = hasFocus;

        if (!_isSelected && !_isNeighborSelected && _tracingEnabled)
            setIcon(_dimmedImage);
        else
            setIcon(_iconWithBadges._icon);

        repaint();
    }

    public void setIsWithinSelectedNeighborhood(boolean isSelected) {
        _isNeighborSelected = isSelected;

        // A selected node keeps its normal icon whatever its neighborhood state.
        if (_isSelected)
            return;

        if (!_isNeighborSelected && _tracingEnabled)
            setIcon(_dimmedImage);
        else
            setIcon(_iconWithBadges._icon);
    }

    public boolean isEnabledAsANeighbor() {
        return _isNeighborSelected;
    }

    /**
     * Reuses setIsWithinSelectedNeighborhood with the current flag so the icon is re-picked under
     * the new tracing mode.
     */
    public void graphTracingPropertyUpdated(boolean tracingEnabled) {
        _tracingEnabled = tracingEnabled;
        setIsWithinSelectedNeighborhood(_isNeighborSelected);
    }
}
