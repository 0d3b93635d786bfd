/*
 * Embeds a Swing field-arranger table inside an SWT composite through the SWT_AWT bridge. The
 * constructor creates an AWT frame bound to the composite, plus a window listener that makes the
 * frame focusable and hands focus to the table only while the frame is active. refresh builds a
 * new arranger implementation from a bean and swaps its component into the frame. Until refresh
 * has run, the getters that reach the implementation throw NullPointerException, and isImplNull
 * lets callers check for that. Disposing the composite queues the frame's disposal on the Swing
 * thread and then nulls the field, which the listener and refresh check before use.
 */
package com.bea.workshop.netui.ui.widgets.fieldarranger;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.beans.ExpressionNodeBean;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.swing.widgets.fieldarranger.FieldArrangerImpl;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT widget that embeds the Swing field arranger table.
 */
public class FieldArranger extends Composite implements DisposeListener {
	private Frame _frame;
	private FieldArrangerImpl _fieldArranger;
	private boolean _showTypeColumn;
	private Shell _parentShell;
	private Control _nextTabFocusControl;


	public FieldArranger(Composite parent, int style, boolean showTypeColumn, final Control nextTabFocusControl) {
		this(parent, style, null, showTypeColumn, nextTabFocusControl);
	}

	public FieldArranger(Composite parent, int style, ExpressionNodeBean bean, boolean showTypeColumn,
	                     final Control nextTabFocusControl) {
		// SWT.EMBEDDED is added so that SWT_AWT.new_Frame accepts this composite as the host of an
		// AWT frame.
		super(parent, style | SWT.EMBEDDED);
		addDisposeListener(this);

		_showTypeColumn = showTypeColumn;
		assert parent.getShell() != null;
		_parentShell = parent.getShell();
		assert nextTabFocusControl != null;
		_nextTabFocusControl = nextTabFocusControl;
		setLayout(new FillLayout());
		// FillLayout makes the frame fill the whole composite, and the 1x1 grid makes the single
		// Swing component fill the frame.
		_frame = SWT_AWT.new_Frame(this);
		_frame.setLayout(new GridLayout(1, 1));

		// need the Window listener in order to get the focus and/or activation
		// events on the table
		_frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowActivated(WindowEvent e) {
				// _frame is set to null once disposal runs on the Swing thread, so window events
				// that arrive later do nothing.
				if (_frame != null) {
					// make the frame focusable so the table can take the focus
					_frame.setFocusableWindowState(true);

					if (_fieldArranger != null) {
						_fieldArranger.getJTable().requestFocus();
					}
				}
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				if (_frame != null) {
					// make the frame non-focusable while it is inactive
					_frame.setFocusableWindowState(false);
				}
			}
		});

		// With a null bean, no implementation exists until refresh is called.
		if (bean != null)
	        refresh(bean);
    }


	public void refresh(ExpressionNodeBean bean) {
		assert bean != null;
        // Each call replaces the implementation, so a JTable or button obtained earlier belongs to
        // the discarded component.
        _fieldArranger = new FieldArrangerImpl(bean, _showTypeColumn, _parentShell, _nextTabFocusControl);
        try {
			if (_frame != null) {
				// removeAll drops the previous component, so the frame holds only the new one.
				_frame.removeAll();
		        _frame.add(_fieldArranger.getComponent());
		        _frame.setVisible(true);
			}
		} catch (Exception e) {
            assert e instanceof InterruptedException || e instanceof InvocationTargetException;

            LoggingService.logFatal(NetuiUIPlugin.getDefault(), e);
        }
    }

    public JTable getJTable() {
        return _fieldArranger.getJTable();
    }

	public JButton getDownButton() {
		return _fieldArranger.getDownButton();
	}

	public JButton getUpButton() {
		return _fieldArranger.getUpButton();
	}


	public boolean isImplNull() {
        return _fieldArranger == null;
    }

	public void widgetDisposed(DisposeEvent e) {
		// Disposing the AWT frame is queued on the Swing event thread; _frame becomes null only
		// when that task runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				assert _frame != null;
				_frame.dispose();
				_frame = null;
			}
		});
	}

	/**
	 * Do an invokeLater on the Swing thread just to make sure we're manipulating the frame
	 * on the Swing thread of control.
	 */
	@Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
		if (visible) {
			// Relayout happens only when the widget becomes visible: invalidate, doLayout and
			// repaint run in that order so that the embedded component takes the composite's
			// current size.
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                assert _frame != null;
		            _frame.invalidate();
					_frame.doLayout();
					_frame.repaint();
	            }
	        });
		}
    }
}
