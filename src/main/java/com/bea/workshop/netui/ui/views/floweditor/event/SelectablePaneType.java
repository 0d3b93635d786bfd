package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Interface that models the different panes that exist in the {@link FlowEditor}. There are three panes:
 * <ul>
 * <li>Upstream - the upstream pane of the FlowEditor.</li>
 * <li>Focal - the center pane that holds the focal node.</li>
 * <li>Downstream - the downstream pane of the FlowEditor.</li>
 * </ul>
 * The abstraction is meant to simplify mapping selections to and from the different panes. No implementation is required
 * for clients of the interface - implementations of this interface are <i>already</i> provided.
 *
 */
public interface SelectablePaneType {

    /**
     * Get the {@link FigureCanvas} of this pane in the given editor.
     *
     * @param editor the {@link FlowEditor}
     * @return the rendered {@link FigureCanvas}
     */
    FigureCanvas getFigureCanvas(FlowEditor editor);

    // ------------- Static Implementations below -------------

    public static final SelectablePaneType UpstreamPane   = new SelectablePaneType() {
                                                    // These three constants are the only
                                                    // implementations. Panes are compared by identity,
                                                    // for example _pane == DownstreamPane.
                                                    public FigureCanvas getFigureCanvas(FlowEditor editor) {
                                                        return editor.getUpstreamPane().getFigureCanvas();
                                                    }

                                                    @Override
                                                    public void renderContextMenu(FlowEditor editor) {
                                                        Rectangle rect = getFigureCanvas(editor).getViewport().getBounds();
                                                        // The menu opens at ((x + width) / 2, (y + height) /
                                                        // 2) of the viewport bounds. With bounds (0, 0, 400,
                                                        // 300) that is (200, 150), the centre. Integer
                                                        // division drops an odd half, so a width of 401
                                                        // still gives 200.
                                                        editor.getUpstreamPane().renderContextMenu((rect.x + rect.width) / 2,
                                                                (rect.y + rect.height) / 2);

                                                    }
                                                };

    public static final SelectablePaneType FocalPane      = new SelectablePaneType() {
                                                    public FigureCanvas getFigureCanvas(FlowEditor editor) {
                                                        return editor.getCenterPane().getFocalNodePane();
                                                    }

                                                    @Override
                                                    public void renderContextMenu(FlowEditor editor) {
                                                        // This reads the focal node pane directly rather
                                                        // than through getFigureCanvas. Both give the same
                                                        // canvas.
                                                        Rectangle rect = editor.getCenterPane().getFocalNodePane().getViewport().getBounds();
                                                        editor.getCenterPane().renderContextMenu((rect.x + rect.width) / 2,
                                                                (rect.y + rect.height) / 2);

                                                    }
                                                };

    public static final SelectablePaneType DownstreamPane = new SelectablePaneType() {
                                                    public FigureCanvas getFigureCanvas(FlowEditor editor) {
                                                        return editor.getDownstreamPane().getFigureCanvas();
                                                    }

                                                    @Override
                                                    public void renderContextMenu(FlowEditor editor) {
                                                        Rectangle rect = getFigureCanvas(editor).getViewport().getBounds();
                                                        editor.getDownstreamPane().renderContextMenu((rect.x + rect.width) / 2,
                                                                (rect.y + rect.height) / 2);

                                                    }
                                                };

    /**
     * Pop up the context menu of this pane.
     *
     * @param editor - passed editor
     */
    void renderContextMenu(FlowEditor editor);

}
