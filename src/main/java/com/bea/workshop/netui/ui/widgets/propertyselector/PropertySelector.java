package com.bea.workshop.netui.ui.widgets.propertyselector;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.beans.ExpressionNodeBean;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.TypeResolver;
import com.bea.workshop.netui.ui.swing.widgets.propertyselector.PropertySelectionListener;
import com.bea.workshop.netui.ui.swing.widgets.propertyselector.PropertySelectorImpl;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * SWT widget that interacts with the JPropertySelector. Interfaces presented and
 * methods used are similar (exact in many cases) to SWT's Tree class.
 */
public class PropertySelector extends Composite implements DisposeListener {
	private static ResourceLoader _resourceLoader = new ResourceLoader(PropertySelector.class);
	private static ResourceLoader _trResourceLoader = new ResourceLoader(TypeResolver.class);

	/**
	 * Read once at class load from TypeResolver's resources, not from this class's.
	 */
	public static final String TYPE_RESOLVER_TITLE = _trResourceLoader.resource("dlg-title");

	private Shell _parentShell;
	private Frame _frame;
	private IPageFlowModel _model;
	private boolean _excludeRepeatingType;
    private PropertySelectorImpl _propertySelector;
    /**
     * Listeners are kept here because refresh builds a new impl each time; doRefresh attaches all
     * of them to it.
     */
    private List<PropertySelectionListener> _propertySelectionListeners = new ArrayList<PropertySelectionListener>();
    // should be one of:
    //      PropertySelector.FOR_INPUT_PAGE
    //      PropertySelector.FOR_OUTPUT_PAGE
    private int _type;
    
    /**
     * A constant meaning that PropertySelector is beind used in a JPF
     * Input page for a form bean property.
     * 
     * This constant is used as the <code>type</code> argument to
     * {@link PropertySelector#PropertySelector(Composite,int,ExpressionNodeBean,int,IPageFlowModel,boolean,Control)} 
     *
     */
    public static final int FOR_INPUT_PAGE = 1;
    
    /**
     * A constant meaning that PropertySelector is beind used in a JPF
     * Output page for a form bean property.
     * 
     * This constant is used as the <code>type</code> argument to
     * {@link PropertySelector#PropertySelector(Composite,int,ExpressionNodeBean,int,IPageFlowModel,boolean,Control)} 
     *
     */
    public static final int FOR_OUTPUT_PAGE = 2;
    private Control _nextTabFocusControl;

	/**
	 * This constructor takes no ExpressionNodeBean, instead refresh(ExpressionNodeBean bean) will be needed later to
	 * construct the page.
	 * 
	 * @param parent the parent composite that this is a child of. Must not be null.
     * @param style the style of this. For example SWT.BORDER.
	 */
	public PropertySelector(Composite parent, int style, int type, IPageFlowModel model, final Control nextTabFocusControl) {
		this(parent, style, null, type, model, false, nextTabFocusControl);
	}

	/**
	 * 
	 * @param parent the parent composite that this is a child of. Must not be null.
     * @param style the style of this. For example SWT.BORDER.
     * @param type one of {@link PropertySelector#FOR_INPUT_PAGE} or {@link PropertySelector#FOR_OUTPUT_PAGE}
     * @param model the pageflow model for JPF's project.
     * @param excludeRepeatingType a hint to the PropertySelector that we don't want to show fields
     *        of the given repeating type.
	 */
	public PropertySelector(Composite parent, int style, ExpressionNodeBean bean, int type, IPageFlowModel model,
	                        boolean excludeRepeatingType, final Control nextTabFocusControl) {
		super(parent, style | SWT.EMBEDDED);
        assert model != null;
        addDisposeListener(this);
        // Starts at zero size; the parent's layout sets the real size.
        setSize(0, 0);
		_model = model;
		assert parent.getShell() != null;
        _parentShell = parent.getShell();
        _type = type;
		_excludeRepeatingType = excludeRepeatingType;
        _nextTabFocusControl = nextTabFocusControl;
		setLayout(new FillLayout());
		_frame = SWT_AWT.new_Frame(this);
		_frame.setLayout(new GridLayout(1, 1));
		// give the tree the focus, and a selection, when the frame is activated
		_frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowActivated(WindowEvent e) {
				// On activation, the tree takes focus and row 0 is selected if nothing is
				// selected, so the keyboard works at once.
				if (_propertySelector != null) {
					_propertySelector.getJTree().requestFocus();
					if (_propertySelector.getJTree().getLastSelectedPathComponent() == null)
						_propertySelector.getJTree().setSelectionRow(0);
				}
			}
		});
		// if bean is null, construction of the PropertySelectorImpl is
		// delayed until refresh is called
		if (bean != null)
	        refresh(bean);
    }

	private void doRefresh(ExpressionNodeBean bean) {
		assert bean != null;
		// Passes the model, type and focus control held by this widget; every refresh rebuilds
		// from them.
		_propertySelector = new PropertySelectorImpl(_parentShell, bean, _type, _model, _excludeRepeatingType,
				_nextTabFocusControl);

		// Replays every registered listener onto the new impl, including those added before the
		// first refresh.
		for (PropertySelectionListener listener : _propertySelectionListeners)
			_propertySelector.addPropertySelectionListener(listener);

        try {
            // refresh runs this off the UI thread, so the frame is changed on the Swing thread.
            // invokeAndWait blocks until that is done, and its InterruptedException or
            // InvocationTargetException is logged.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (_frame != null) {
                        _frame.removeAll();
			            _frame.add(_propertySelector.getComponent());
			            _frame.setVisible(true);
                    }
                }
            });
        } catch (Exception e) {
            assert e instanceof InterruptedException || e instanceof InvocationTargetException;

            LoggingService.logFatal(NetuiUIPlugin.getDefault(), e);
        }
    }

    public void refresh(final ExpressionNodeBean bean) {
        assert bean != null;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InterruptedException {
				try {
				    // The task length is UNKNOWN, so the monitor shows indefinite progress while
				    // the impl is built.
				    monitor.beginTask(_resourceLoader.resource("constructing"), IProgressMonitor.UNKNOWN);
					doRefresh(bean);
				    monitor.done();
				} catch (OperationCanceledException e) {
					// Cancellation is turned into InterruptedException, the one checked type this
					// run method may throw.
					throw new InterruptedException(e.getMessage());
				}
			}
		};

		IProgressService ps = PlatformUI.getWorkbench().getProgressService();

		try {
			// Shows a busy cursor and runs the runnable in a non-UI thread. This call returns only
			// after doRefresh has finished.
			ps.busyCursorWhile(runnable);
		} catch (Exception e) {
			LoggingService.logFatal(NetuiUIPlugin.getDefault(), e);

			assert e instanceof InvocationTargetException || e instanceof InterruptedException : "Exception was an unexpected type: "
				+ e.getClass().getName();
			assert false : "Exception shouldn't happen here.";
		}

		// Focus goes back to the parent shell after the rebuild, unless the shell has been
		// disposed meanwhile.
		if (_parentShell != null && !_parentShell.isDisposed())
			_parentShell.forceFocus();
	}


	/**
     * Sets the <code>listener</code> to receive selection events from this Tree control.
     * 
     * @param listener the listener to notify
     */
    public void addPropertySelectionListener(PropertySelectionListener listener) {
    	// Only stored here; the listener reaches an impl when doRefresh attaches it.
    	_propertySelectionListeners.add(listener);
    }
    
    /**
     * Removes the <code>listener</code> from this Tree's listeners.
     * 
     * @param listener the listener to remove
     */
    public void removePropertySelectionListener(PropertySelectionListener listener) {
    	// Removed from the stored list and from the current impl, so it receives no further
    	// events.
    	_propertySelectionListeners.remove(listener);
    	if (_propertySelector != null)
    		_propertySelector.removePropertySelectionListener(listener);
    }
    
	/**
	 * This and the delegating methods below need an impl; before the first refresh they throw
	 * NullPointerException. Use isImplNull to check.
	 */
	public boolean areAmbiguousTypesResolved() {
		return _propertySelector.areAmbiguousTypesResolved();
	}

    public boolean isPropertySelected() {
        return _propertySelector.isPropertySelected();
    }
    
    /**
     * The number of selected nodes; 0 when nothing is selected.
     */
    public int countSelections() {
    	return _propertySelector.getSelectedNodes().size();
    }


	public List<ExpressionNodeBean> getRowIdNodes() {
		return _propertySelector.getRowIdNodes();
	}
	
	public void setRowIdNodes(List<ExpressionNodeBean> rowIdNodes) {
		_propertySelector.setRowIdNodes(rowIdNodes);
	}


	/**
	 * Returns the ExpressionNodeBeans for the selected nodes.
	 * 
	 * @return list of ExpressionNodeBeans
	 */
	public List<ExpressionNodeBean> getSelectedNodes() {
		return _propertySelector.getSelectedNodes();
	}
	
	/**
	 * Marks the nodes of the given ExpressionNodeBeans as selected.
	 * 
	 * @param selectedNodes the list of ExpressionNodeBeans to mark as selected.
	 */
	public void setSelectedNodes(List<ExpressionNodeBean> selectedNodes){
		_propertySelector.setSelectedNodes(selectedNodes);
	}


	public void enableRowIdCheckboxes() {
		_propertySelector.enableRowIdCheckboxes();
	}


	public JTree getJTree() {
		return _propertySelector.getJTree();
	}


	public boolean isImplNull() {
        return _propertySelector == null;
    }
    
	public void widgetDisposed(DisposeEvent e) {
		// The frame is disposed on the Swing thread; afterwards _frame is null for any later Swing
		// callbacks.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				assert _frame != null;
				_frame.dispose();
				_frame = null;
			}
		});
	}

	/**
	 * Do an invokeLater on the Swing thread just to make sure we're manipulating the JPropertySelector
	 * on the Swing thread of control.
	 */
	@Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
		if (visible) {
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


	public void setNextTabFocusControl(Control control) {
		// Stored for impls built by later refreshes and also passed to the current impl, if any.
		_nextTabFocusControl = control;
		if (_propertySelector != null)
			_propertySelector.setNextTabFocusControl(control);
	}
}
