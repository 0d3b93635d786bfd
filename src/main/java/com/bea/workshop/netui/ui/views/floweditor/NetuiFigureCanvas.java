package com.bea.workshop.netui.ui.views.floweditor;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A FigureCanvas whose viewport stops validating once the canvas or its vertical bar has been
 * disposed.
 */
public class NetuiFigureCanvas extends FigureCanvas {

    private boolean _verticalBarIsDisposed = false;

    /**
     * Constructor for the NetuiFigureCanvas class.
     *
     * @param parent the parent composite
     */
    public NetuiFigureCanvas(Composite parent) {
        super(parent);

        // Records bar disposal, which the canvas's own disposed state may not reflect.
        getVerticalBar().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                _verticalBarIsDisposed = true;
            }
        });

        // Skip validation once the canvas or its vertical bar is gone
        setViewport(new Viewport(true) {
            public void validate() {
                if (!NetuiFigureCanvas.this.isDisposed() && !_verticalBarIsDisposed) {
                    super.validate();
                }
            }
        });
    }

}
