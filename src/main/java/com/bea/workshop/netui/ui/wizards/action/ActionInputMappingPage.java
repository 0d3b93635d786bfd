/*
 * Builds one table row for each parameter of the control method chosen on the preceding
 * ActionPropertiesPage, lets the user pick a value source for each, and writes the chosen
 * expressions into the action bean's control operation on finish. setVisible compares the control,
 * method, request-args flag and form bean with the values saved when rows were last built, and
 * rebuilds the rows only when one of them differs. In request mode each row holds one free-text
 * expression edited through a text cell editor. Otherwise a row offers form-bean expressions
 * through a read-only combo. Each edit, and each time the page is shown, reruns validation, which
 * sets the page message and the error state that canFinish reads.
 */
package com.bea.workshop.netui.ui.wizards.action;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.expression.ExpressionNode;
import com.bea.workshop.netui.core.expression.ExpressionSvc;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ControlOperationBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This page lets the user select input parameter mappings for the selected control operation.
 */
public class ActionInputMappingPage extends WizardPage {
    /**
     * Supplies every title, column label, description and message shown on this page, looked up by
     * key.
     */
    private static ResourceLoader _resourceLoader = new ResourceLoader(ActionInputMappingPage.class);

    private IPageFlowModel _jpfModel;
    private ActionBean _actionBean;
    /**
     * Set by validateAndUpdate; canFinish compares it with IMessageProvider.ERROR, which
     * DialogPage inherits, so the two constant sets agree.
     */
    private int _messageType;
    private String _message;

    private Text _descriptionLabel;        
    private Table _table;
    private TableViewer _tableViewer;
    private TextCellEditor _formTextCellEditor;
    private ComboBoxCellEditor _formComboCellEditor;
    /**
     * Sized to the table's column count; setLayout fills only the form column slot, so the method
     * column slot stays null and gets no editor.
     */
    private CellEditor[] _editors;
   
    private TableColumn _formColumn;
    private TableColumn _methodColumn;
    
    /**
     * Indexes must match the order in which createControl adds the columns, and the IDs must match
     * the order passed to setColumnProperties, because the label provider switches on the index
     * and the cell modifier on the ID.
     */
    private static final int COLUMN_INDEX_FORM_COLUMN = 0;
    private static final int COLUMN_INDEX_METHOD_COLUMN = 1;
    private static final String COLUMN_ID_FORM_COLUMN = "form property column";
    private static final String COLUMN_ID_METHOD_COLUMN = "method arg column";
    
    /**
     * These four fields hold the prior-page state from the last rebuild; mappingObjectsChanged
     * compares against them, and their initial null values force a rebuild the first time the page
     * is shown.
     */
    private boolean _loadArgsFromRequest = false;
    private IControlReference _controlRef = null;
    private IControlMethod _controlMethod = null;
    private FormBeanObject _formBeanObj;
    
    /**
     * Holds one InputMapping per method parameter in declaration order; the content provider
     * displays it and setInputMapping reads it in the same order, so list position equals
     * parameter position.
     */
    private ArrayList _mappingList;
    /**
     * Last element handled by mappingSelectionChanged, so selecting the same row again does not
     * reload the combo items.
     */
    private Object _oldSelection;

    /**
     * Initialize the mapping page with the selected JPF model and the ActionBean.
     * 
     * @param model the JPF model
     * @param actionBean the action bean for the ActionWizard
     */
    public ActionInputMappingPage(IPageFlowModel model, ActionBean actionBean) {
        super("Action Input Mapping Page");
        
        setTitle(_resourceLoader.resource("inputMappingPageTitle"));
        
        _jpfModel = model;
        _actionBean = actionBean;
        
        _mappingList = new ArrayList();
        
        _oldSelection = null;
    }
    
    /**
     * Only the error state blocks finishing; the warning for a partly mapped method still lets the
     * wizard finish.
     */
    protected boolean canFinish() {
        return _messageType != IMessageProvider.ERROR;
    }
    
    /**
     * Copies the selected expressions into the action bean before calling clearCache on
     * FormBeanExpressionNode, whose getMatchingExpressionNodes this page uses while building rows.
     */
    public void finish() {
        setInputMapping();
        FormBeanExpressionNode.clearCache();
    }
    
    /**
     * Example: three rows where two have an expression and one has none gives hasMappings and
     * incompleteMapping both true, which is a warning. No row with an expression, including an
     * empty list from a method without parameters, gives an error. updateButtons then makes the
     * dialog call canFinish again, so this page must belong to an ActionWizard that is open in a
     * dialog.
     */
    protected void validateAndUpdate() {
        _message = "";
        _messageType = DialogPage.NONE;

        boolean hasMappings = false;
        boolean incompleteMapping = false;
        for (Iterator i = _mappingList.iterator(); i.hasNext(); ) {
            InputMapping mapping = (InputMapping) i.next();
            if (mapping.getCurrentExpression() != null) {
                hasMappings = true;
            } else {
                incompleteMapping = true;
            }
        }
        if (!hasMappings) {
            _message = _resourceLoader.resource("messageNoInputMapping");
            _messageType = DialogPage.ERROR;
        } else if (incompleteMapping) {
            _message = _resourceLoader.resource("messageIncompleteMapping");
            _messageType = DialogPage.WARNING;
        }

        setMessage(_message, _messageType);
        
        ActionWizard wizard = (ActionWizard) this.getWizard();
        assert wizard != null : "null wizard";
        wizard.getDialog().updateButtons();
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        
        // Two grid columns, with the table spanning both, so the table fills the full row under
        // the description.
        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        
        // A read-only wrapping Text rather than a label, so that setLayout can swap the
        // description when the mode changes.
        _descriptionLabel = new Text(container, SWT.WRAP | SWT.READ_ONLY);
        _descriptionLabel.setText(_resourceLoader.resource("formMappingDescription"));
        
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The width hint gives the wrapping text a preferred width instead of letting one long
        // line set the dialog width.
        gd.widthHint = 330;
        
        _descriptionLabel.setLayoutData(gd);
        
        _table = new Table(container, SWT.MULTI
                | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.HIDE_SELECTION);
        _table.setData("name","bea.netui.wizard.ActionWizard.table.InputMappingTable");
        _table.setLinesVisible(true);
        _table.setHeaderVisible(true);    
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        _table.setLayoutData(gridData);
        
        // The form column has no title yet; setLayout gives it one for the current mode each time
        // rows are rebuilt.
        _formColumn = new TableColumn(_table, SWT.NONE);
        _formColumn.setWidth(160);
        _formColumn.setResizable(true);
        TableColumn methodColumn = new TableColumn(_table, SWT.NONE);
        methodColumn.setText(_resourceLoader.resource("inputMappingMethodArgumentLabel"));
        methodColumn.setWidth(200);
        
        Point oldSize = _table.getSize();
        // Keeps the current width and sets only the table's height.
        _table.setSize(oldSize.x, 324);
        
        // Must follow the column creation, because createTableViewer sizes the editor array from
        // getColumnCount.
        createTableViewer();
        
        addSelectionChangeListener();
        
        setControl(container);
    }
    
    /**
     * Column properties give the IDs that the cell modifier receives as its property argument. The
     * combo starts with no items; mappingSelectionChanged fills it for whichever row is selected.
     */
    private void createTableViewer() {
        assert(_table != null) : " NUll Table";
        _tableViewer = new TableViewer(_table);
        
        String [] ids = {COLUMN_ID_FORM_COLUMN,
                         COLUMN_ID_METHOD_COLUMN};
        
        _tableViewer.setColumnProperties(ids);
        
        _editors = new CellEditor[_table.getColumnCount()];

        _formTextCellEditor = new TextCellEditor(_table);
        _formComboCellEditor = new ComboBoxCellEditor(_table,
                new String[0],
                SWT.READ_ONLY);
        
        ICellModifier cellModifier = new FormCellModifier();
        _tableViewer.setCellModifier(cellModifier);
        
        _tableViewer.setContentProvider(new InputMappingContentProvider());
        _tableViewer.setLabelProvider(new InputMappingLabelProvider());
        // The input is only a placeholder: the content provider ignores it and returns
        // _mappingList.
        _tableViewer.setInput(new Object());
    }

    /**
     * Returns a row only when exactly one is selected, and null for no selection or several
     * selected rows.
     */
    private TableItem getSelectedTableItem() {
        return _table.getSelectionCount() == 1 ? _table.getSelection()[0] : null;
    }

    private void addSelectionChangeListener() {
        _tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                mappingSelectionChanged(e);
            }
        });
    }
    
    /**
     * In request mode the form column uses the text editor, so there are no combo items to load.
     * Otherwise the combo is loaded with the selected row's display labels in list order, so combo
     * index i stands for list element i, which FormCellModifier.modify relies on. The code then
     * looks for the entry whose label equals the row's current expression.
     */
    private void mappingSelectionChanged(SelectionChangedEvent e) {
        if (_loadArgsFromRequest) {
            return;
        }
        
        //
        // Populate the cell editor for the form property column with the selected mapping
        // object
        //
        
        Object selection = ((IStructuredSelection) e.getSelection()).getFirstElement();
        // Reselecting the same element keeps the combo items already loaded.
        if (selection == _oldSelection) {
            return;
        }

        if (selection instanceof InputMapping) {
            InputMapping mapping = (InputMapping) selection;
            if (mapping == null) {
                return;
            }

            ArrayList expressionList = mapping.getParameterExpressionList();

            // Set the items for the cell editor
            String [] expressionArr = new String[expressionList.size()];
            int index = 0;
            for (Iterator p = expressionList.iterator(); p.hasNext(); ) {
                ParameterExpression paramExpr = (ParameterExpression) p.next();
                expressionArr[index++] = paramExpr.getDisplayLabel();
            }
            _formComboCellEditor.setItems(expressionArr);

            // Now select the item 
            index = 0;
            for (Iterator p = expressionList.iterator(); p.hasNext(); ) {
                ParameterExpression paramExpr = (ParameterExpression) p.next();
                if (mapping.getCurrentExpression().getDisplayLabel().equals(
                        paramExpr.getDisplayLabel())) {
                    _formComboCellEditor.setValue(new Integer(index++));
                    break;
                }
            }
        }
        
        // Recorded even when the selection is not an InputMapping, for example null for an empty
        // selection.
        _oldSelection = selection;
    }

    /**
     * Rows are rebuilt only when the page becomes visible and the prior-page state differs.
     * Validation runs every time the page is shown, so messages and buttons reflect choices made
     * on earlier pages.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            //
            // The page should be visible.  Let's check if we need to recompute the list of
            // mappings.
            //
            
            if (mappingObjectsChanged()) {
                // Must come before setLayout and the loop below, because both read the fields this
                // call saves.
                saveMappingObjects();

                _table.removeAll();
                
                _mappingList.clear();
                
                setLayout();
                
                //
                // Get the list of parameter names from the selected method.
                //
                
                List paramNames = _controlMethod.getParameterNames();
                List paramTypes = _controlMethod.getParameterTypes();
                
                assert(paramTypes.size() == paramNames.size()) : "Number of parameters " 
                                                                + "differ from number of " 
                                                                + "parameter types"; 
                
                int nParams = paramTypes.size();
                
                HashSet formPropertySet = new HashSet();
                
                // For each parameter, the row takes its candidates from one of three cases: the
                // request, the whole form, or form-bean properties of a matching type.
                for (int i = 0; i < nParams; i++) {
                    String paramName = (String) paramNames.get(i); 
                    String paramType = (String) paramTypes.get(i);
                
                    InputMapping mapping = new InputMapping();
                    
                    // Request mode gives one expression equal to the parameter name, so a
                    // parameter named id maps to id until the user edits it.
                    if(_loadArgsFromRequest) {
                        ParameterExpression paramExpr = new ParameterExpression(paramName, 
                                                                                paramName);
                        mapping.addParameterExpression(paramExpr);
                        mapping.setCurrentExpression(paramExpr);
                    } else {
                        assert(_formBeanObj != null) : "null form bean object";

                        // The whole form is offered only for a single-parameter method. A method
                        // with two parameters of the form bean's type goes to the else branch for
                        // both, because nParams is 2.
                        if (nParams == 1 && ActionWizardUtil.isAssignableFrom(
                                _formBeanObj.getFullyQualifiedType(), 
                                paramType, 
                                _jpfModel.getProject())) {                        
                            ParameterExpression paramExpr = new ParameterExpression("form", "form");

                            mapping.addParameterExpression(paramExpr);
                            mapping.setCurrentExpression(paramExpr);
                        } else {                        
                            // Candidate nodes come from the form bean that match the parameter
                            // type. When there are none, the current expression stays null, which
                            // makes the row count as incomplete in validateAndUpdate.
                            List assignableNodes = 
                                FormBeanExpressionNode.getMatchingExpressionNodes(
                                        _formBeanObj, 
                                        paramType, 
                                        _jpfModel.getFile(), 
                                        _jpfModel.getProject());
    
                            for (Iterator j = assignableNodes.iterator(); j.hasNext(); ) {
                                ExpressionNode node = (ExpressionNode) j.next();
                                // The NetUI EL rendering is the label shown in the table, and the
                                // Java EL rendering is what setInputMapping hands to the action
                                // bean.
                                mapping.addParameterExpression(new ParameterExpression(node.renderExpressionToString(ExpressionSvc.ELType.NETUI_EL_TYPE), node
                                        .renderExpressionToString(ExpressionSvc.ELType.JAVA_EL_TYPE)));
                            }
                            if (assignableNodes.size() > 0) {
                                mapping.setCurrentExpression((ParameterExpression) mapping
                                        .getParameterExpressionList().get(0));
                            }
                        }
                    }

                    // Example: type java.lang.String and name id give the method column text
                    // "java.lang.String id".
                    mapping.setMethodArg(paramType + " " + paramName);
                    
                    _mappingList.add(mapping);
                }
                
                // Passing true updates the labels of existing items as well as the item set.
                _tableViewer.refresh(true);
            }
            
            validateAndUpdate();
        }
        
        super.setVisible(visible);
    }
    
    /**
     * Adds null for each unmapped row, so every list position still lines up with the method
     * parameter at the same position.
     */
    public void setInputMapping() {
        ArrayList paramExpressions = new ArrayList();
        for (Iterator i = _mappingList.iterator(); i.hasNext(); ) {
            InputMapping mapping = (InputMapping) i.next();
            if (mapping.getCurrentExpression() != null) {
                paramExpressions.add(mapping.getCurrentExpression().getExpression());
            } else {
                paramExpressions.add(null);
            }
        }
        _actionBean.getControlOperation().addAllParameters(paramExpressions);
    }

    /**
     * Relies on this page coming right after an ActionPropertiesPage; with assertions disabled,
     * any other previous page makes the cast throw ClassCastException.
     */
    private ActionPropertiesPage getActionPropertiesPage() {
        IWizardPage previousPage = getPreviousPage();
        assert(previousPage instanceof ActionPropertiesPage) : "Invalid previous page";
        
        ActionPropertiesPage propertiesPage = (ActionPropertiesPage) previousPage;
        
        return propertiesPage;
    }

    /**
     * Picks the form column title, the description and the form column editor for the current
     * mode. setCellEditors is called again because the editor in the array slot changes between
     * modes.
     */
    private void setLayout() {
        if (_loadArgsFromRequest) {
            _formColumn.setText(_resourceLoader.resource("inputMappingRequestColumnLabel"));
            _descriptionLabel.setText(_resourceLoader.resource("inputMappingDescription"));
        } else {
            _formColumn.setText(_resourceLoader.resource("formPropertyColumnLabel"));
            _descriptionLabel.setText(_resourceLoader.resource("formMappingDescription"));
        }
        
        if (_loadArgsFromRequest) {
            _editors[COLUMN_INDEX_FORM_COLUMN] = _formTextCellEditor;
        } else {
            _editors[COLUMN_INDEX_FORM_COLUMN] = _formComboCellEditor;
        }

        _tableViewer.setCellEditors(_editors);
    }
    
    /**
     * Reports true on the first call, because _controlRef is still null, and afterwards whenever
     * one of the saved values no longer matches the current state.
     */
    private boolean mappingObjectsChanged() {
        //
        // We are here since we are not sure if the selected objects in prior pages
        // have changed.  Get the presently selected page and check if the objects have
        // changed.
        //
        
        ActionPropertiesPage propertiesPage = getActionPropertiesPage();
        
        IControlReference controlRef = propertiesPage.getSelectedControl();
        IControlMethod controlMethod = propertiesPage.getSelectedControlMethod();
        boolean loadArgsFromRequest = loadArgsFromRequest();
        FormBeanObject formBeanObj = _actionBean.getForm();
        boolean generateFormBean = propertiesPage.getGenerateFormBean ();
        
        assert(controlRef != null) : "Null control reference";
        assert(controlMethod != null) : "Null control method";
        
        // A mode change alone forces a rebuild, because rows hold different kinds of expressions
        // in each mode.
        if (loadArgsFromRequest != _loadArgsFromRequest) {
            return true;
        }
        
        // Controls are compared by object id, while the method and the form bean below are
        // compared by reference, so an equal but distinct method object also counts as a change.
        if (_controlRef == null || !_controlRef.getObjectId().equals(controlRef.getObjectId())) {
            return true;
        }
        
        if (_controlMethod == null || _controlMethod != controlMethod) {
            return true;
        }
        
        if (formBeanObj != _formBeanObj) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The flag lives on the action bean's control operation; the assertion requires that operation
     * to exist.
     */
    private boolean loadArgsFromRequest() {
        ControlOperationBean controlOp = _actionBean.getControlOperation();
        assert(controlOp != null) : "Null ControlOperationBean in the ActionBean";
        
        return controlOp.getLoadArgsFromRequest();
    }
    
    /**
     * Saves the current prior-page state in the fields that mappingObjectsChanged compares against
     * the next time the page is shown.
     */
    private void saveMappingObjects() {
        ActionPropertiesPage propertiesPage = getActionPropertiesPage();
        _controlRef = propertiesPage.getSelectedControl();
        _controlMethod = propertiesPage.getSelectedControlMethod();
        _loadArgsFromRequest = loadArgsFromRequest();
        _formBeanObj = _actionBean.getForm();
    }
    
    //
    // Cell modifier, content and label providers for the input mapping table
    //
    
    private class FormCellModifier implements ICellModifier {
        /**
         * Only the form column is editable; the method column shows the fixed parameter signature.
         */
        public boolean canModify(Object element, String property) {
            assert(property != null) : "null property";
            
            return COLUMN_ID_FORM_COLUMN.equals(property);
        }

        /**
         * The value type must suit the active editor: a String for the text editor in request
         * mode, and an Integer combo index otherwise. The request branch reads the current
         * expression without a null check, which holds for rows built there, because each one gets
         * a current expression.
         */
        public Object getValue(Object element, String property) {
            assert(property != null);
            assert(element instanceof InputMapping) : element + " not an InputMapping";
            
            InputMapping mapping = (InputMapping) element;
            if (COLUMN_ID_FORM_COLUMN.equals(property)) {
                if (_loadArgsFromRequest) {
                    return mapping.getCurrentExpression().getExpression();
                }
                
                // Gives -1 when the row has no current expression.
                int index = mapping.getCurrentExpressionIndex();
                return new Integer(index);
            } else if (COLUMN_ID_METHOD_COLUMN.equals(property)) {
                return mapping.getMethodArg();
            }
            
            return null;
        }

        /**
         * JFace passes the TableItem here rather than the element, so the mapping is taken from
         * the item's data.
         */
        public void modify(Object element, String property, Object value) {
            assert(property != null) : "null property";
            assert(element != null && element instanceof TableItem) : element 
                                                                    + " not a TableItem";
            
            Object data = ((TableItem)element).getData();
            assert(data != null && data instanceof InputMapping) : data 
                                                                 + " not an InputMapping";
            
            InputMapping mapping = (InputMapping) data;
            assert(value != null) : "null value";
            
            if (COLUMN_ID_FORM_COLUMN.equals(property)) {
                // Request mode replaces the row's candidate list with a single entry whose label
                // and expression are both the trimmed text, so "  id " is stored as "id".
                if (_loadArgsFromRequest) {
                    mapping.clearParameterExpressionList();
                    
                    String expr = ((String) value).trim();
                    ParameterExpression paramExpr = new ParameterExpression(expr, expr);
                    mapping.addParameterExpression(paramExpr);
                    mapping.setCurrentExpression(paramExpr);
                } else {
                    // The combo reports -1 when nothing is selected, and that leaves the current
                    // expression unchanged.
                    int index = ((Integer) value).intValue();
                    if (index != (-1)) {
                        mapping.setCurrentExpression(
                                (ParameterExpression) mapping.getParameterExpressionList().get(
                                        index));
                    }
                }
            }
            
            // Refreshes the labels and then revalidates, so the message and Finish button follow
            // each edit.
            _tableViewer.refresh();
            validateAndUpdate();
        }
    }
    
    private class InputMappingContentProvider implements IStructuredContentProvider {

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        
        public void dispose() {
        }
        
        /**
         * Returns an array copy of the mapping list in parameter order.
         */
        public Object[] getElements(Object parent) {
            return _mappingList.toArray();
        }
    }

    private class InputMappingLabelProvider implements ITableLabelProvider {
        public void addListener(ILabelProviderListener listener) {
        }
        
        public void removeListener(ILabelProviderListener listener) {
        }
        
        /**
         * Returning false means no single property change relabels a row; the page relies on
         * refresh instead.
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }
        
        public void dispose() {
        }
        
        /**
         * A null text for a row without a current expression leaves the form cell blank.
         */
        public String getColumnText(Object element, int columnIndex) {
            assert(element instanceof InputMapping) : "Element not an instance of InputMapping";
            
            InputMapping mapping = (InputMapping) element;

            switch (columnIndex) {
            case COLUMN_INDEX_FORM_COLUMN:
                ParameterExpression expr = mapping.getCurrentExpression();
                return (expr != null) ? expr.getDisplayLabel() : null;
            case COLUMN_INDEX_METHOD_COLUMN:
                return mapping.getMethodArg();
            }
            
            return null;
        }
        
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }
    
    /**
     * Pairs the text shown in the table with the expression string written to the action bean; in
     * request mode and for the whole-form case both hold the same text.
     */
    private class ParameterExpression {
        private String _displayLabel = null;
        private String _expression = null;

        public ParameterExpression(String label, String expression) {
            _displayLabel = label;
            _expression = expression;
        }

        public String getDisplayLabel() {
            return _displayLabel;
        }

        public void setDisplayLabel(String label) {
            _displayLabel = label;
        }

        public String getExpression() {
            return _expression;
        }

        public void setExpression(String expression) {
            _expression = expression;
        }
    }    

    /**
     * Row model for one method parameter: the candidate expressions, the chosen one (null when
     * unmapped), and the parameter's signature text for the method column.
     */
    private class InputMapping {
        private ArrayList _paramExprList = new ArrayList();
        private ParameterExpression _currentExpression = null;
        private String _methodArg;

        public ArrayList getParameterExpressionList() {
            return _paramExprList;
        }
        
        public void setParameterExpressionList(ArrayList exprList) {
            _paramExprList = exprList;
        }
        
        public void clearParameterExpressionList() {
            assert(_paramExprList != null);
            
            _paramExprList.clear();
        }
        
        public void addParameterExpression(ParameterExpression exprList) {
            assert(_paramExprList != null);
            
            _paramExprList.add(exprList);
        }

        public ParameterExpression getCurrentExpression() {
            return _currentExpression;
        }

        /**
         * indexOf compares with equals, which ParameterExpression does not override, so the match
         * is by reference; the result is -1 when the current expression is null or not in the
         * list.
         */
        public int getCurrentExpressionIndex() {
            return _paramExprList.indexOf(_currentExpression);
        }
        
        public void setCurrentExpression(ParameterExpression expr) {
            _currentExpression = expr;
        }

        public String getMethodArg() {
            return _methodArg;
        }

        public void setMethodArg(String arg) {
            _methodArg = arg;
        }        
    }    	
}
