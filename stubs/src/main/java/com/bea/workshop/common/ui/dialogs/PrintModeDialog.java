/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.bea.workshop.common.util.ResourceLoader;

/**
 * Asks how a figure is laid on the printed page. {@link #open()} returns one of the print modes
 * of {@link PrintFigureOperation}, or -1 when cancelled.
 */
public class PrintModeDialog extends Dialog {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);
    private static final int[] MODES = { PrintFigureOperation.TILE, PrintFigureOperation.FIT_PAGE,
        PrintFigureOperation.FIT_WIDTH, PrintFigureOperation.FIT_HEIGHT };

    private final Button[] _buttons = new Button[MODES.length];
    private int _mode = -1;

    public PrintModeDialog(Shell parent) {
        super(parent);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(_resourceLoader.resource("print-mode-title"));
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        for (int i = 0; i < MODES.length; i++) {
            _buttons[i] = new Button(area, SWT.RADIO);
            _buttons[i].setText(_resourceLoader.resource("print-mode." + MODES[i]));
        }
        _buttons[0].setSelection(true);
        return area;
    }

    protected void okPressed() {
        for (int i = 0; i < MODES.length; i++) {
            if (_buttons[i].getSelection()) {
                _mode = MODES[i];
            }
        }
        super.okPressed();
    }

    public int open() {
        return super.open() == OK ? _mode : -1;
    }
}
