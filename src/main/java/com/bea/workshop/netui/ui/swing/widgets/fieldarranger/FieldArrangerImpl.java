/*
 * Shows the selected properties of an expression bean as a Swing table inside an SWT-hosted wizard
 * page, where the user reorders rows with up and down buttons and picks an input tag per row. The
 * constructor builds the model from the bean, then the table and its renderers, then the button
 * column, all inside an inner panel that getComponent returns. The buttons move a row with its
 * contiguous descendants next to a sibling, then display orders are rewritten on the beans. Enter,
 * Escape and tab moves leaving Swing are posted to the SWT display thread for the parent shell or
 * the next SWT control.
 */
package com.bea.workshop.netui.ui.swing.widgets.fieldarranger;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.beans.ExpressionNodeBean;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FieldArrangerImpl extends JPanel 
{
    private static final long serialVersionUID = 1L;
    /**
     * Supplies the localized column titles read into the static fields below.
     */
    private static ResourceLoader _resourceLoader = new ResourceLoader(FieldArrangerImpl.class);

    /**
     * Root bean whose selected properties become the table rows; the constructor asserts nothing
     * about it, but initTable asserts it is non-null.
     */
    private ExpressionNodeBean _bean;

    /**
     * Choices offered by the combo box editor in the input type column, in display order.
     */
    private static final String[] INPUT_TAGS = new String[]{"textBox", "textArea", "checkBox", "span", "radioButtonGroup", "checkBoxGroup", "select", "hidden"};

    /**
     * When true the model has four columns and column 3 gets the tag editor; when false only three
     * columns exist, so the input type column never appears or becomes editable.
     */
    boolean _showTypeColumn = true;

    private static final String upIconName = "move-row-up.gif";

    private static final String downIconName = "move-row-down.gif";

    private static final String pencilIcon = "pencil.gif";

    /**
     * Shown for read-only beans in the lock column and always as the lock column's header icon.
     */
    private static final ImageIcon readOnlyIcon = (ImageIcon) SwingIconSvc.get().loadIcon("lock.gif");

    /**
     * Shown in the lock column for beans that are not read-only.
     */
    private static final ImageIcon writeableIcon = (ImageIcon) SwingIconSvc.get().loadIcon("lock-transparent.gif");

    private static final String PROP_NAME_COLUMN = _resourceLoader.resource("propNameColumn", new Object[0]);

    private static final String PROP_TYPE_COLUMN = _resourceLoader.resource("propTypeColumn", new Object[0]);

    private static final String INPUT_TYPE_COLUMN = _resourceLoader.resource("inputTypeColumn", new Object[0]);

    private static final String NETUI_TAG_PREFIX = "netui:";

    /**
     * Background for header rows, those whose bean has children, shared by both cell renderers.
     */
    static final Color HEADER_BG = UIManager.getColor("ToolBar.background");

    private JButton _upButton;

    private JButton _downButton;

    /**
     * Inner container holding the scroll pane in the centre and the button column on the east;
     * this, not the FieldArrangerImpl panel itself, is what callers embed.
     */
    private JPanel _mainPane;

    public JButton getUpButton() {
        return _upButton;
    }

    public JButton getDownButton() {
        return _downButton;
    }

    private JTable _propArrangeTable = null;

    private JScrollPane _scroller = null;

    private PropertyArrangeTableModel _propArrangeTableModel = null;

    /**
     * SWT shell that receives tab, return and escape traversals forwarded from the Swing widgets.
     */
    private Shell _parentShell;

    /**
     * SWT control that gets focus when tabbing forward off the buttons.
     */
    private Control _nextTabFocusControl;

    public PropertyArrangeTableModel getPropArrangeTableModel() {
        return _propArrangeTableModel;
    }

    /**
     * Callers must place this inner panel in their container, since all widgets are added to it
     * rather than to this object.
     */
    public Component getComponent()
    {
        return _mainPane;
    }

    

    /**
     * Table that hands backward tab traversal to SWT, so Shift+Tab from the first Swing control
     * leaves the embedded area instead of cycling inside it.
     */
    private class EmbeddedJTable extends JTable {

        private static final long serialVersionUID = -3040646519712796391L;

        public EmbeddedJTable(TableModel model) {
            super(model);
            
            // Lets Enter and Escape typed in the table act on the hosting SWT dialog.
            this.addKeyListener(new WizardKeyAdapter());
        }
        
        @Override
        public void transferFocusBackward()
        {   
            // The Swing call runs on the AWT event thread, so the SWT traversal is queued with
            // asyncExec to run on the SWT UI thread, where SWT widgets must be used.
            Display defaultDisplay = Display.getDefault();
            assert defaultDisplay != null;
            defaultDisplay.asyncExec(new Runnable()
            {
                @Override
                public void run() {
                    _parentShell.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                }
            });
        }
        @Override
        public void transferFocus()
        {   
            // Forward tab stays inside Swing with the default traversal, so focus can reach the
            // buttons next.
            super.transferFocus();
        }
    }

    private class WizardKeyAdapter extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e)
        {
            if (e.getKeyChar() == '\n') {
                Display defaultDisplay = Display.getDefault();
                assert defaultDisplay != null;
                defaultDisplay.asyncExec(new Runnable()
                {
                    @Override
                    public void run() {
                        _parentShell.traverse(SWT.TRAVERSE_RETURN);
                    }
                });            
            } else if (e.getKeyChar() == '\u001b') {
                Display defaultDisplay = Display.getDefault();
                assert defaultDisplay != null;
                defaultDisplay.asyncExec(new Runnable()
                {
                    @Override
                    public void run() {
                        _parentShell.traverse(SWT.TRAVERSE_ESCAPE);
                    }
                });            
            }       
        }
    }

    /**
     * Shows the input type column by default.
     */
    public FieldArrangerImpl(ExpressionNodeBean bean, Shell parentShell, Control nextTabFocusControl) {
        this(bean, true, parentShell, nextTabFocusControl);
    }

    public FieldArrangerImpl(ExpressionNodeBean bean, boolean showTypeColumn, Shell parentShell, Control nextTabFocusControl) {
        _bean = bean;
        _showTypeColumn = showTypeColumn;
        assert parentShell != null;
        _parentShell = parentShell;
        assert nextTabFocusControl != null;
        _nextTabFocusControl = nextTabFocusControl;

        try {
            // Switches the whole Swing look and feel to the platform one; a failure is only logged
            // and the panel is built with the current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
        }
       
        // Must exist before initTable, which adds the scroll pane to it.
        _mainPane = new JPanel(new BorderLayout(4, 16));
          
        // Table first, then buttons; the selection listener set up in initTable reads the buttons,
        // which is fine because it only fires after the user selects a row.
        initTable();
        initComponents();
    }

    /**
     * Takes the scroll pane out of the inner panel, leaving the button column; the table itself
     * remains built.
     */
    public void removeScroller()
    {
        _mainPane.remove(_scroller);        
    }
    
    private void initTable() {
        assert _bean != null : "can't init table with null bean!";

        _propArrangeTableModel = new PropertyArrangeTableModel(_bean);

        _propArrangeTable = new EmbeddedJTable(_propArrangeTableModel);
        // Repaints the selected row when the table gains or loses focus so renderers can redraw it
        // in the new focus state.
        _propArrangeTable.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                int selected = _propArrangeTable.getSelectedRow();
                if ( selected > -1 )
                    _propArrangeTableModel.fireTableRowsUpdated(selected, selected);
            }
            @Override
            public void focusLost(FocusEvent e) {
                int selected = _propArrangeTable.getSelectedRow();
                if ( selected > -1 )
                    _propArrangeTableModel.fireTableRowsUpdated(selected, selected);
            }
        });

        _propArrangeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _propArrangeTable.setColumnSelectionAllowed(false);
        _propArrangeTable.setRowHeight(18);
        ListSelectionModel rowSM = _propArrangeTable.getSelectionModel();
        // Enables each button only when the selected row has a sibling in that direction, which
        // the button actions rely on to find a move target.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selRow = _propArrangeTable.getSelectedRow();
                _upButton.setEnabled(selRow!=-1 && _propArrangeTableModel.getPreviousSiblingRow(selRow)!=-1);
                _downButton.setEnabled(selRow!=-1 && _propArrangeTableModel.getNextSiblingRow(selRow)!=-1);
            }
        });

        // String cells get header shading, tooltips and indentation; the Icon column gets lock
        // icons.
        _propArrangeTable.setDefaultRenderer(String.class, new ToolTipCellRenderer());
        _propArrangeTable.setDefaultRenderer(Icon.class, new IconRenderer());

        //sets width of lock column
        TableColumn col = _propArrangeTable.getColumnModel().getColumn(0);
        // Keeps the lock column at 10 pixels, just wide enough for its icon.
        col.setPreferredWidth(10);
        col.setMaxWidth(10);
        //sets width of prop name column
        col = _propArrangeTable.getColumnModel().getColumn(1);
        col.setPreferredWidth(150);

        if (_showTypeColumn) { // add combo box editor to the input type column
            // Column 3 only exists when the type column is shown, so the editor is attached only
            // then.
            TableColumn tagCol = _propArrangeTable.getColumnModel().getColumn(3);

            tagCol.setCellEditor(new TagEditor(new JComboBox<>()));
        }

        JTableHeader header = _propArrangeTable.getTableHeader();
        header.setDefaultRenderer(new TableHeaderRenderer());
        // Column order is fixed because the model and renderers address columns by index.
        header.setReorderingAllowed(false);
        header.setBackground(new Color(208,224,240));
        _scroller = new JScrollPane(_propArrangeTable);
        _mainPane.add(_scroller, BorderLayout.CENTER);

    }
    
    /**
     * Up button whose forward tab goes to the down button when that is enabled, and otherwise
     * leaves Swing for the next SWT control.
     */
    private class EmbeddedUpButton extends JButton { 

        private static final long serialVersionUID = 5753189170778626958L;

        public EmbeddedUpButton(Icon icon) {
            super(icon);
            this.addKeyListener(new WizardKeyAdapter());
        }

        @Override
        public void transferFocus()
        {            
            // A disabled down button cannot take focus, so normal Swing traversal is used only
            // when it can.
            if (getDownButton().isEnabled()) 
            {
                super.transferFocus();
                return;
            }
            Display defaultDisplay = Display.getDefault();
            assert defaultDisplay != null;
            defaultDisplay.asyncExec(new Runnable()
            {
                @Override
                public void run() {
                    _nextTabFocusControl.setFocus();
                }
            });
        }
    }

    /**
     * Down button is the last Swing control, so forward tab always goes to the next SWT control.
     */
    private class EmbeddedDownButton extends JButton { 
        
        private static final long serialVersionUID = 5969511650800006793L;

        public EmbeddedDownButton(Icon icon) {
            super(icon);
            this.addKeyListener(new WizardKeyAdapter());
        }

        @Override
        public void transferFocus()
        {         
            Display defaultDisplay = Display.getDefault();
            assert defaultDisplay != null;
            defaultDisplay.asyncExec(new Runnable()
            {
                @Override
                public void run() {
                    _nextTabFocusControl.setFocus();
                }
            });
        }
    }

    private void initComponents() {
        Box buttonPane = Box.createVerticalBox();
        buttonPane.setOpaque(true);
        Dimension d;

        Icon icon;
        _upButton = new EmbeddedUpButton(SwingIconSvc.get().loadIcon(upIconName));
        _downButton = new EmbeddedDownButton(SwingIconSvc.get().loadIcon(downIconName));

        _upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Cancels, not stops, any open edit so a pending editor value is discarded instead
                // of being written into a row index that the move reassigns.
                if (_propArrangeTable.isEditing())
                {
                    _propArrangeTable.editingCanceled(new ChangeEvent(this));
                }

                int curSelRow = _propArrangeTable.getSelectedRow();
                // The selected row plus its contiguous descendants move as one block; e.g.
                // selecting row 3 with children at rows 4 and 5 gives {3, 4, 5}.
                int[] selRow = _propArrangeTableModel.getDescendantRows(curSelRow);
                int prevSiblingRow = _propArrangeTableModel.getPreviousSiblingRow(curSelRow);
                // Passing the previous sibling's index as the target moves the block up; that
                // sibling and its descendants shift down below it.
                _propArrangeTableModel.moveRow(selRow[0],  selRow[selRow.length-1], prevSiblingRow);
            }
        });
        
        _upButton.setBorder(BorderFactory.createEmptyBorder());
        icon = _upButton.getIcon();
        d = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        _upButton.setPreferredSize(d);
        _upButton.setMaximumSize(d);
        _upButton.setEnabled(false);
        buttonPane.add(Box.createVerticalGlue());
        buttonPane.add(_upButton);
        buttonPane.add(Box.createVerticalStrut(4));

        _downButton.setBorder(BorderFactory.createEmptyBorder());
        _downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                if (_propArrangeTable.isEditing())
                {
                    _propArrangeTable.editingCanceled(new ChangeEvent(this));
                }

                int curSelRow = _propArrangeTable.getSelectedRow();
                int[] selRow = _propArrangeTableModel.getDescendantRows(curSelRow);                
                // Relies on the enabling rule that a next sibling exists whenever this button can
                // be pressed.
                int nextSiblingRow = _propArrangeTableModel.getNextSiblingRow(curSelRow);
                // The target is the end of the next sibling's subtree, so the block lands after
                // that whole subtree; e.g. block rows 1-2, sibling subtree rows 3-4 gives target
                // 4.
                int moveToRow = _propArrangeTableModel.getLastDescendantRow(nextSiblingRow);
                _propArrangeTableModel.moveRow(selRow[0],  selRow[selRow.length-1], moveToRow);
            }
        });

        _downButton.setBorder(BorderFactory.createEmptyBorder());
        icon = _upButton.getIcon();
        d = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        _downButton.setPreferredSize(d);
        _downButton.setMaximumSize(d);
        _downButton.setEnabled(false);
        buttonPane.add(_downButton);
        buttonPane.add(Box.createVerticalGlue());

        // Buttons sit to the right of the table, centred vertically by glue above and below.
        _mainPane.add(buttonPane, BorderLayout.EAST);
    }

    /**
     * Table model backed by a list of the root bean's selected properties in display order; row
     * count is fixed at construction and only row order changes afterwards.
     */
    public class PropertyArrangeTableModel extends DefaultTableModel {
        private static final long serialVersionUID = 1L;
        private final ExpressionNodeBean _rootBean;
        /**
         * Row order of the table; moveRow reorders it and reassignDisplayOrder copies that order
         * onto the beans.
         */
        private List<ExpressionNodeBean> _props = new ArrayList<>();
        /**
         * Fixed at construction, so the model never adds or removes rows, only reorders them.
         */
        private final int _numRows;
        private final int _numCols;

        private PropertyArrangeTableModel(ExpressionNodeBean bean) {
            assert bean != null;
            _rootBean = bean;

            // Rows come in the order the root bean's selected-property iterator yields them.
            Iterator<ExpressionNodeBean> it = _rootBean.getSelectedPropertyIterator();
            while (it.hasNext()) {
                _props.add(it.next());
            }

            _numRows = _props.size();
            if (_showTypeColumn) {
                _numCols = 4;
            }
            else {
                _numCols = 3;
            }
        }

        public ExpressionNodeBean getRoot() {
            return _rootBean;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the input type of leaf rows is editable; with three columns, column 3 never
            // exists so nothing is editable.
            return (col == 3) && !isHeaderRow(row);
        }

        @Override
        public int getColumnCount() {
            return _numCols;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Column 0 is the lock icon column, rendered by IconRenderer; all other columns use
            // the String renderer.
            if (col == 0)
                return Icon.class;

            return String.class;
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 1:
                    return PROP_NAME_COLUMN;
                case 2:
                    return PROP_TYPE_COLUMN;
                case 3:
                    return INPUT_TYPE_COLUMN;
                default:
                    // Column 0 has no title; its header shows only the lock icon.
                    return null;
            }
        }

        @Override
        public int getRowCount() {
            return _numRows;
        }

        @Override
        public Object getValueAt(int row, int col) {
            ExpressionNodeBean tag = _props.get(row);
            boolean isHeader = isHeaderRow(row);
            switch (col) {
                case 1: {

                    String fqName = tag.getPropertyName();
                    // Drops everything up to and including the first dot, e.g.
                    // "customer.address.city" shows as "address.city"; a name without a dot shows
                    // unchanged.
                    int firstDot = fqName.indexOf('.');
                    return (firstDot == -1) ? fqName : fqName.substring(firstDot + 1);
                }
                case 2: {
                    // Header rows show no type or input tag, leaving those cells blank.
                    if (isHeader)
                        return null;
                    String pt = tag.getTypeName();
                    return ClassUtil.getClassName(pt);
                }  
                case 3: {
                    if (isHeader)
                        return null;
                    String netuiTag = tag.getTagName();
                    // An empty or missing tag name falls back to the bean's default tag type, so
                    // the cell always shows some tag.
                    if (netuiTag == null || netuiTag.length() == 0) 
                        netuiTag = tag.getDefaultTagType();
                    return netuiTag;
                }

                default:
                    // Column 0 returns the bean itself; IconRenderer reads the row's bean directly
                    // and ignores this value.
                    return tag;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Only the input type column accepts edits; other writes are ignored.
            if (col != 3)
                return;

            ExpressionNodeBean tag = _props.get(row);
            tag.setTagName((String) value);
            // Moves focus off the table after an edit to the inner panel.
            _mainPane.requestFocus();
        }

        @Override
        public void moveRow(int begRow, int endRow, int newRow) {
            List<ExpressionNodeBean> removedRows = new ArrayList<>();
            for (int i=begRow; i<=endRow; i++) {
                // Removing at begRow repeatedly works because each removal shifts the next row of
                // the block into that index.
                removedRows.add(_props.remove(begRow));
            }
           
            int selectedRow;
            // newRow is an index in the list before removal; a target after the block means moving
            // down.
            if (newRow>endRow) {
                // moving down
                int newIndex = newRow-removedRows.size()+1;
                // Indices after the block dropped by its size, so the block must start at
                // newRow-size+1 to end at newRow; e.g. rows 1-2 moved to 4 insert at 4-2+1=3,
                // occupying rows 3-4.
                _props.addAll(newIndex, removedRows);
                // Marks rows from the block's old start through newRow+size as changed so all rows
                // whose content moved are repainted.
                fireTableRowsUpdated(begRow, newRow+removedRows.size());
                
                _propArrangeTable.setRowSelectionInterval(newIndex, newIndex);
                selectedRow = newIndex;
            }
            else {
                // moving up
                _props.addAll(newRow, removedRows);
                // Moving up, every row from the target through the block's old end changed, e.g.
                // rows 3-4 moved to 1 repaint rows 1-4.
                fireTableRowsUpdated(newRow, endRow);
                
                _propArrangeTable.setRowSelectionInterval(newRow, newRow);
                selectedRow = newRow;
            }
            
            // Keeps the moved block's first row on screen after long moves.
            _propArrangeTable.scrollRectToVisible(_propArrangeTable.getCellRect(selectedRow, 0, true));
            reassignDisplayOrder();
        }

        /**
         * Writes each bean's list position as its display order, 0 to n-1, then has the root reset
         * its item counts.
         */
        public void reassignDisplayOrder() {
            int order = 0;
            Iterator<ExpressionNodeBean> it = _props.iterator();
            while (it.hasNext()) {
                ExpressionNodeBean tag = it.next();
                tag.setDisplayOrder(order++);
            }

            _rootBean.resetAllItemCounts();
        }

        
        /**
         * This method is used to determine whether a line represents a header, by
         * checking whether a line has children in the ExpressionNodeBean tree data
         * structure.
         */
        private boolean isHeaderRow(int row) {
            ExpressionNodeBean tag = _props.get(row);
            // A bean with any children is a header row: shaded, not editable, and without type or
            // tag values.
            return (tag.getChildren().size()!=0);
        }
        
        /**
         * Checks the indentation level of a row in the table.  
         */
        private int getNumberOfLevels(int row) {
            ExpressionNodeBean tag = _props.get(row);
            return getNumberOfLevels(tag);
        }
        
        private int getNumberOfLevels(ExpressionNodeBean tag) {
            // Counts the bean and each ancestor reached through getParent until null.
            int totalTokens = computeNumberOfLevels(tag, 0);
            // starting from -2.. need to subtract two from the depth of the tree
            return (totalTokens <=2) ? 0 : totalTokens - 2;
        }

        /**
         * Adds one per bean walked up the parent chain, returning the total once the chain ends in
         * null.
         */
        private int computeNumberOfLevels(ExpressionNodeBean tag, int currentNumLevels) {
            if (tag==null) return currentNumLevels;
            return computeNumberOfLevels(tag.getParent(), ++currentNumLevels);
        }

        /**
         * Returns the last row of the contiguous run after selRow whose beans descend from
         * selRow's bean, or selRow itself if the next row does not descend from it or selRow is
         * the last row.
         */
        public int getLastDescendantRow(int selRow) {
            int lastRowIndex = _props.size()-1;
            if (selRow==lastRowIndex) {  // selected row is last row.
                return lastRowIndex;
            }
            ExpressionNodeBean ancestor = _props.get(selRow);
            int curRow = selRow + 1;
            while (curRow<=lastRowIndex) {
                ExpressionNodeBean compareTag = _props.get(curRow);
                // The first non-descendant ends the run; later descendants separated by it are not
                // counted.
                if (!compareTag.descendsFrom(ancestor)) {
                    return curRow-1;
                }
                curRow++;
            }
            return lastRowIndex;  // all following rows are descendants.
        }
        
        /**
         * Lists every row index from curSelRow through its last descendant, e.g. row 3 with last
         * descendant 5 gives {3, 4, 5}; never empty, since curSelRow itself is included.
         */
        public int[] getDescendantRows(int curSelRow) {
            int lastDescendantRow = getLastDescendantRow(curSelRow);
            int numSelectedRows = lastDescendantRow-curSelRow+1;
            int[] selRow = new int[numSelectedRows];
            for (int i=curSelRow; i<=lastDescendantRow; i++)
                selRow[i-curSelRow] = i;
            return selRow;
        }
        
        /**
         * Scans forward over deeper rows (the selected row's descendants) and returns the first
         * row at the same level if it has the same parent; a shallower row, a same-level row with
         * another parent, or running off the end gives -1.
         */
        public int getNextSiblingRow(int selRow) {
            int lastRowIndex = _props.size()-1;
            if (selRow==lastRowIndex) {  // selected row is last row.
                return -1;
            }
            
            ExpressionNodeBean curTag = _props.get(selRow);
            int selRowLevels = getNumberOfLevels(curTag);
            int curRow = selRow + 1;
            while (curRow<=lastRowIndex) {
                ExpressionNodeBean compareTag = _props.get(curRow);
                int compareLevels = getNumberOfLevels(compareTag);
                // A shallower row means the parent's subtree has ended, so no later sibling can
                // follow.
                if (compareLevels < selRowLevels) {  // we are at a row that is shallower than the selected row.
                    return -1;
                }
                else if (compareLevels==selRowLevels) {  // row at the same depth.
                    if (compareTag.getParent()!=curTag.getParent())   // same depth but not a sibling.
                        return -1;
                    else
                        return curRow;  // same depth and a sibling
                }
                curRow++;
            }
            return -1;  // we never found a sibling.
        }
        
        /**
         * Mirror of getNextSiblingRow scanning backward: deeper rows are skipped as the previous
         * sibling's descendants, and the nearest same-level row is returned only if it shares the
         * parent.
         */
        public int getPreviousSiblingRow(int selRow) {
            // if selRow==0, no previous sibling by definition.
            if (selRow==0) {
                return -1;
            }
            
            // compute selected row depth.
            ExpressionNodeBean curTag = _props.get(selRow);
            int selRowLevels = getNumberOfLevels(curTag);
            
            int curRow = selRow - 1;
            while (curRow>=0) {
                ExpressionNodeBean compareTag = _props.get(curRow);
                // compute depth of comparison row.
                int compareLevels = getNumberOfLevels(compareTag);  
                // if depth of selected row is greater, no previous sibling.
                if (compareLevels < selRowLevels) {  // we are at a row that is shallower than the selected row.
                    return -1;
                }
                // same depth
                else if (compareLevels==selRowLevels) {
                    // find previous row with same parent
                    if (compareTag.getParent()!=curTag.getParent())   // same depth but not a sibling.
                        return -1;
                    else
                        return curRow;  // same depth and a sibling
                }
                
                curRow--;
            }
            return -1;  // we never found a sibling.
        }
        
    }

    /**
     * Combo box editor for the input type column, filled once with the fixed tag choices.
     */
    private class TagEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;
        private final JComboBox netuiTagCombo;

        private TagEditor(JComboBox tagC) {
            super(tagC);
            netuiTagCombo = tagC;
            for (int i = 0; i < INPUT_TAGS.length; ++i) {
                netuiTagCombo.addItem(INPUT_TAGS[i]);
            }
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Starts the combo on the cell's current tag; per JComboBox behaviour, a value not in
            // the list leaves the uneditable combo's selection unchanged.
            netuiTagCombo.setSelectedItem(value);
            return netuiTagCombo;
        }

    }

    /**
     * One reused label draws every header cell at a fixed height of 22 pixels, with the lock icon
     * over column 0 and a pencil over the editable column 3.
     */
    private class TableHeaderRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;
		private final JLabel _rendererlabel = new JLabel();

        private final Icon _pencilImage = SwingIconSvc.get().loadIcon(pencilIcon);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            _rendererlabel.setText(_propArrangeTableModel.getColumnName(column));
            // Only the height is forced; the label's own width is kept for each of preferred,
            // minimum and maximum sizes.
            _rendererlabel.setPreferredSize(new Dimension((int) _rendererlabel.getPreferredSize().getWidth(), 22));
            _rendererlabel.setMinimumSize(new Dimension((int) _rendererlabel.getMinimumSize().getWidth(), 22));
            _rendererlabel.setMaximumSize(new Dimension((int) _rendererlabel.getMaximumSize().getWidth(), 22));

            if (column == 0) {
                _rendererlabel.setHorizontalAlignment(SwingConstants.CENTER);
                _rendererlabel.setIcon(readOnlyIcon);
            }
            else {
                _rendererlabel.setHorizontalAlignment(SwingConstants.LEFT);
                if (column == 3)
                    _rendererlabel.setIcon(_pencilImage);
                else
                    _rendererlabel.setIcon(null);
            }
            return _rendererlabel;
        }
    }

    /**
     * Renders String cells: header rows are shaded without tooltips, other rows are white with a
     * per-column tooltip, and property names are indented by tree level.
     */
    private class ToolTipCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            if (_propArrangeTableModel.isHeaderRow(row)) {
                // The shared renderer component keeps its last colours, so unselected rows reset
                // them on every call while selected rows keep the table's selection colours.
                if (!isSelected) {
                    comp.setBackground(HEADER_BG);
                    comp.setForeground(Color.BLACK);
                }
                comp.setToolTipText(null);
            }
            else {
                ExpressionNodeBean tag = _propArrangeTableModel._props.get(row);
                
                if (!isSelected) {
                    comp.setBackground(Color.white);
                }

                switch (column) {
                    case 1:
                        // The name column's tooltip shows the full rendered expression, since the
                        // cell shows only the shortened name.
                        comp.setToolTipText(tag.renderExpressionToString());
                        break;
                    case 2:
                        comp.setToolTipText(tag.getTypeName());
                        break;
                    case 3: {
                        String netuiTag = tag.getTagName();
                        if (netuiTag == null || netuiTag.length() == 0) 
                            netuiTag = tag.getDefaultTagType();
                        // Uses the same fallback to the default tag type as getValueAt, so the
                        // tooltip matches the cell, shown with the netui: prefix.
                        comp.setToolTipText(NETUI_TAG_PREFIX + netuiTag);
                    }
                        break;
                    default:
                        comp.setToolTipText(null);
                }
            }
            
            // Indents header and leaf rows alike, but only in the name column.
            int indent = _propArrangeTableModel.getNumberOfLevels(row);
            if (column==1 && indent>0) {
                // if column is property name column and indent is greater than zero.. indent the text.
                String label = comp.getText();
                String indentSpaces = "";
                // Four spaces per level, e.g. level 2 prefixes eight spaces.
                for (int i=0; i<indent; i++)
                    indentSpaces += "    ";
                
                label = indentSpaces+label; 
                
                comp.setText(label);
            }
    
            return comp;
        }
    }

    /**
     * Draws the lock column from the row bean's read-only flag, ignoring the cell value, with no
     * text and the same header shading as the other columns.
     */
    private class IconRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 4537310672245490903L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            ExpressionNodeBean tag = _propArrangeTableModel._props.get(row);

            label.setIcon(tag.isReadOnly() ? readOnlyIcon : writeableIcon);
            // Opaque so the background set below is actually painted behind the icon.
            label.setOpaque(true);
            label.setText("");
            if (isSelected) {
                label.setBackground(table.getSelectionBackground());
            }
            else {
                label.setBackground(_propArrangeTableModel.isHeaderRow(row)?HEADER_BG:Color.white);
            }

            return label;
        }
    }

    /**
     * Returns whether a row of the table is selected.
     */
    public boolean isRowSelected() {
        assert _propArrangeTable != null : "null table";
        // getSelectedRow returns -1 when nothing is selected.
        return (_propArrangeTable.getSelectedRow() != -1);
    }

    public JTable getJTable() {
        return _propArrangeTable;
    }
    
}
