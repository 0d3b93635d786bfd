package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.ui.util.LinkConstants;
import com.bea.workshop.common.ui.util.SquiggleLabelPainter;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A SelectableNodeLabel which renders itself as a navigable HREF link with a valid
 * html-style cursor.  Additionally, it has MouseListener which will cause the
 * PageFlowEditor to make its focal node the node represented by this label.
 */
public class NavigableNodeLabel
    extends SelectableNodeLabel {

    /**
     * Constructs a NavigableNodeLabel
     *
     * @param pfmObj The pageflow model object to represent
     * @param control Control in which this object will be rendered
     */
    public NavigableNodeLabel(IPageFlowModelObject pfmObj,
                              FigureCanvas control) {
        // The model object's adapter must supply an ILabelProvider, because the result is cast and
        // used directly.
        this(pfmObj, ((ILabelProvider)pfmObj.getAdapter(
             ILabelProvider.class)).getImage(pfmObj), control);
    }

    /**
     * Constructs a NavigableNodeLabel
     *
     * @param pfmObj The pageflow model object to represent
     * @param image The label's icon
     * @param control Control in which this object will be rendered
     */
    public NavigableNodeLabel(IPageFlowModelObject pfmObj,
                              Image image,
                              FigureCanvas control) {
        super(pfmObj, control);

        if (image != null) {
            setIcon(image);
        }

        // The color tracks the visited state at construction time.
        _currentForegroundColor =
            VisitedNodes.hasBeenVisited(pfmObj) ? LinkConstants.VISISTED_LINK_COLOR :
                                       LinkConstants.UN_VISISTED_LINK_COLOR;

        setForegroundColor(_currentForegroundColor);

        addMouseMotionListener(new MouseMotionListener.Stub() {
            public void mouseEntered(MouseEvent me) {
                setCursor(me);
            }

            public void mouseExited(MouseEvent me) {
                NavigableNodeLabel.this.setCursor(LinkConstants.ARROW_CURSOR);
            }

            public void mouseHover(MouseEvent me) {
                setCursor(me);
            }

            public void mouseMoved(MouseEvent me) {
                setCursor(me);
            }

            private void setCursor(MouseEvent me) {
                // Only the text bounds act as a link; the icon area keeps the arrow cursor.
                if (getTextBounds().contains(me.x, me.y)) {
                    NavigableNodeLabel.this.setCursor(LinkConstants.HAND_CURSOR);
                }
                else {
                    NavigableNodeLabel.this.setCursor(LinkConstants.ARROW_CURSOR);
                }
            }
        });
    }

    /**
     * NavigableNodeLabels are rendered like html links
     *
     * @param graphics The Graphics context onto which we will be painting
     * @see Figure#paintFigure(Graphics)
     */
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);

        Rectangle r =  getTextBounds();
        // Draws the underline on the last row of the text bounds. When diagnostics supply a color,
        // the squiggle runs 3 pixels below it.
        int y = r.y + r.height - 1;
        graphics.drawLine(r.x, y, r.width + r.x, y);

        Color squiggleColor = DiagnosticUtil.getDiagnosticColor(_pfmObject.getDiagnostics());
        if (squiggleColor != null) {
            SquiggleLabelPainter.paintHorizontalBumpyLine(graphics, r.x, y + 3, r.width,
                squiggleColor);
        }
    }

    /**
     * If the clicked sh-less mouse is a left-button click, FlowEditor's
     * focal node set to the PFMObject linked to this figure.
     *
     * @param e shift-less mouse event
     */
    protected void handleLabelClick(MouseEvent e) {
        // Only a left-button click on the text navigates; all other clicks go to the superclass.
        if (e.button == 1 &&
                getTextBounds().contains(e.x, e.y)) {
            FlowEditor editor = FlowEditor.get();
            editor.setFocalNode(_pfmObject);
        }
        else {
            super.handleLabelClick(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return NetuiUIWidgetNames.FLOW_EDITOR_NAVIGABLE_LABEL;
    }
}
