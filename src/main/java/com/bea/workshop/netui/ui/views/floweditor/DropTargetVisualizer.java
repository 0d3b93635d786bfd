package com.bea.workshop.netui.ui.views.floweditor;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Class to help manage visualization of drop targets in the flow editor outline.
 * In order to draw transient stuff like bounding boxes without causing all the
 * stuff to get into the document model, we must draw directly into the canvas. However,
 * we don't want this stuff to remain in the canvas if we are no longer "on top" of the
 * drop target - this is accomplished by the <copyPixelData> and <redrawPixelData>
 */
public class DropTargetVisualizer {
    private Figure _currentDropTarget = null;
    private final FigureCanvas _parent;
    private Image _image;
    private Rectangle _bounds = null;

    /**
     * Create a new DropTargetVisualizer
     * @param par the canvas the drop targets are drawn on
     */
    public DropTargetVisualizer(FigureCanvas par) {
        assert par != null;
        _parent = par;
    }

    /**
     * Unselect the current selected figure and redraw the display
     * @param display
     */
    public void unselectOldTarget(Display display) {
        if (_currentDropTarget != null) {
            // Saved pixels are put back on screen before the image holding them is disposed.
            redrawPixelData(_bounds);
            _image.dispose();
            _image = null;
            _currentDropTarget = null;
            _bounds = null;
        }
    }

    /**
     * Draw a select rectangle around the specified figure on top of
     * the canvas.
     * @param f
     */
    public void selectTarget(Figure f, Display display) {
        assert f != null;
        _currentDropTarget = f;
        // Bounds are in display coordinates. The pixels under the outline are saved before it is
        // drawn, so unselectOldTarget can restore them.
        org.eclipse.draw2d.geometry.Rectangle rect = getIndicatorBounds();
        _bounds = FlowEditorUtil.adjustBoundsForClientArea(new Rectangle(rect.x, rect.y, rect.width, rect.height));

        copyPixelData(_bounds);
        drawRectangle(display, FlowEditorConstants.DROP_TARGET_HIGHLIGHT_COLOR, _bounds);
    }

    private org.eclipse.draw2d.geometry.Rectangle getIndicatorBounds() {
        // When the target is the whole contents, the visible viewport is outlined instead of the
        // full scrolled contents.
        if (_parent.getContents() == _currentDropTarget) {
            return FlowEditorUtil.figureToDisplayBounds(_parent, _parent.getViewport());
        }
        return FlowEditorUtil.figureToDisplayBounds(_parent, _currentDropTarget);
    }

    static void drawRectangle(Display display, Color color, Rectangle rect) {
        // A GC on the Display paints directly on the screen, outside the figure tree. Nothing
        // drawn here is kept by the canvas.
        GC gc = new GC(display);
        gc.setForeground(color);
        gc.drawRectangle(rect);
        gc.dispose();
    }

    private void copyPixelData(Rectangle rect) {
        Display display = _parent.getDisplay();

        if (_image != null) {
            _image.dispose();
        }

        // SWT drawRectangle covers x to x + width inclusive. A 100 x 20 outline therefore touches
        // 101 x 21 pixels, and the saved copy must match that size.
        _image = new Image(display, rect.width + 1, rect.height + 1);
        _image.type = 0;
        GC gc = new GC(display);
        gc.copyArea(_image, rect.x, rect.y);
        gc.dispose();
    }
    
    private void redrawPixelData(Rectangle rect) {
        assert _image != null;

        Display display = _parent.getDisplay();
        GC gc = new GC(display);
        gc.drawImage(_image, rect.x, rect.y);
        gc.dispose();
    }
    
    public Figure getCurrentDropTargetFigure() {
        return _currentDropTarget;
    }
}
