/*
 * Shows an expression-bean tree as a Swing JTree inside an SWT shell, with a checkbox, an icon and
 * a type label on each row, so the user can check properties and pick concrete types for ambiguous
 * ones. Each node's checked, hidden and resolved-type state is stored in its ExpressionNodeBean,
 * and PropertyTreeNode reads and writes that state. A click or key press changes a node on the AWT
 * event thread. processNodeSelectionChange then spreads the change up and down the tree, rebuilds
 * the validation scroll bar's hot spots and calls the listeners synchronously on the SWT display
 * thread. Type resolution goes the other way: it opens an SWT dialog through syncExec, then
 * rebuilds the node's children back on the AWT thread with invokeLater.
 */
package com.bea.workshop.netui.ui.swing.widgets.propertyselector;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.beans.ExpressionNodeBean;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.TypeResolver;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.BadgedIcon;
import com.bea.workshop.netui.ui.swing.widgets.BasicValidationScrollBar;
import com.bea.workshop.netui.ui.swing.widgets.HotSpot;
import com.bea.workshop.netui.ui.swing.widgets.MultiStateCheckBox;
import com.bea.workshop.netui.ui.swing.widgets.UnderlineTextLabel;
import com.bea.workshop.netui.ui.swing.widgets.ValidationView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Presents a tree for selecting properties.
 */
public class PropertySelectorImpl implements ValidationView {

    /**
     * Receives the tab, return and escape traversals passed on from the Swing tree, and is the
     * parent of the type-resolver dialog.
     */
    private Shell _parentShell;

    /**
     * Supplies the tree tooltip, the resolved and unresolved tooltips and the unresolved type
     * suffix shown in labels.
     */
    private static ResourceLoader _resourceLoader = new ResourceLoader(PropertySelectorImpl.class);

    private ExpressionNodeBean _root;

    private IPageFlowModel _model;

    /**
     * The JTree's own renderer, kept before it is replaced, so that values which are not
     * PropertyTreeNodes still render.
     */
    private TreeCellRenderer _defaultCellRenderer;

    /**
     * Page-type code; the constructor turns any page type other than FOR_INPUT_PAGE into
     * FOR_OUTPUT_PAGE.
     */
    public static final int FOR_INPUT_PAGE = 1;

    public static final int FOR_OUTPUT_PAGE = 2;

    /**
     * Beans whose tree nodes are built disabled and checked; buildChildrenTypes matches them by
     * identity (==), not by equals.
     */
    private List<ExpressionNodeBean> _rowIdNodes = new ArrayList<ExpressionNodeBean>();

    private static final String classIconName = "structure_class.gif";

    private static final String varIconName = "structure_variable.gif";

    private static final String readOnlyBadgeName = "lock.gif";

    private ImageIcon _classIcon;

    private ImageIcon _readOnlyBadgeIcon;

    private ImageIcon _varIcon;

    /**
     * One badged icon shared by every leaf row; each render call switches the badge on or off just
     * before the row is painted.
     */
    private BadgedIcon _varBadgedIcon;

    /**
     * Pixel offset of the checkbox from the left edge of a row's bounds; it is matched by hand in
     * isMouseEventWithinCheckboxBounds.
     */
    public static final int CHECKBOX_OFFSET = 20;

    public static final int CHECKBOX_WIDTH = 12;

    /**
     * Pixel offset of the label from the left edge of a row's bounds; together with the node's
     * cached label width it defines the clickable label area.
     */
    public static final int LABEL_OFFSET = 42;

    private JScrollPane _scroller;

    private JTree _jTree;

    /**
     * Last mouse-move event over the tree; the renderer's tooltip is worked out from this event
     * rather than from the event passed to getToolTipText.
     */
    private MouseEvent _currentMouseEvent = null;

    private List<PropertySelectionListener> _propSelectionListeners = new ArrayList<PropertySelectionListener>();

    /**
     * Vertical scroll bar that marks checked but unresolved ambiguous nodes as hot spots.
     */
    private BasicValidationScrollBar _scrollBar;

    public int _pageType;

    /**
     * When true, nodes under a repeating-type ancestor are disabled, disabled children are cleared
     * as well, and a node left after type resolution stays unchecked.
     */
    private boolean _explictSelectionMode;

    private Color _selectedColor = new Color(0, 75, 150);

    /**
     * SWT control that receives focus when Tab leaves the tree; it can be replaced later with
     * setNextTabFocusControl.
     */
    private Control _nextTabFocusControl;

    /**
     * JTree whose focus traversal leaves Swing and moves focus within the SWT shell. These methods
     * run on the AWT thread, so the SWT work is posted with asyncExec onto the display thread.
     */
    private class EmbeddedJTree extends JTree {
        private static final long serialVersionUID = -897375721941487778L;

        public EmbeddedJTree() {
        }

        public void transferFocusBackward() {
            Display display = Display.getDefault();
            assert display != null;
            display.asyncExec(new Runnable() {
                public void run() {
                    _parentShell.traverse(SWT.TRAVERSE_TAB_PREVIOUS); // goto the previous
                    // tab
                }
            });

        }

        public void transferFocus() {
            Display display = Display.getDefault();
            assert display != null;
            display.asyncExec(new Runnable() {
                public void run() {
                    _nextTabFocusControl.setFocus();
                }
            });
        }

    }

    /**
     * _rowIdNodes must be assigned before the root PropertyTreeNode is built, because
     * buildChildrenTypes reads it as the whole tree is built in the PropertyTreeNode constructors.
     * The default renderer must be saved before the custom one is set.
     */
    public PropertySelectorImpl(Shell parentShell, ExpressionNodeBean root,
                                int pageType, IPageFlowModel model, boolean explictSelectionMode,
                                Control nextTabFocusControl) {

        assert root != null : "null root";
        assert parentShell != null : "null parent shell";
        assert model != null;

        _model = model;
        _root = root;
        _parentShell = parentShell;
        _explictSelectionMode = explictSelectionMode;
        _nextTabFocusControl = nextTabFocusControl;

        try {
            // Sets the process-wide Swing look and feel; a failure is only logged, and
            // construction goes on with the current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            LoggingService.logException(NetuiUIPlugin.getDefault(), ex);
        }

        // With no row-id list on the root, the empty list from the field initializer is kept, so
        // later loops never see null.
        if (root.getRowIdNodes() != null)
            _rowIdNodes = root.getRowIdNodes();

        _classIcon = (ImageIcon) SwingIconSvc.get().loadIcon(classIconName);
        _readOnlyBadgeIcon = (ImageIcon) SwingIconSvc.get().loadIcon(readOnlyBadgeName);
        _varIcon = (ImageIcon) SwingIconSvc.get().loadIcon(varIconName);
        _varBadgedIcon = new BadgedIcon(_varIcon, _readOnlyBadgeIcon);
        _varBadgedIcon.setBadgeLocation(1);

        // For example, a page type of 1 is kept, while 2, 0 or 7 all become FOR_OUTPUT_PAGE (2).
        _pageType = pageType == FOR_INPUT_PAGE ? pageType : FOR_OUTPUT_PAGE;

        _jTree = new EmbeddedJTree();
        // Saved before the call below replaces the renderer, so the fallback is the JTree's stock
        // renderer.
        _defaultCellRenderer = _jTree.getCellRenderer(); //Save the default
        _jTree.setCellRenderer(new PropertyNodeCellRenderer());
        _jTree.setRootVisible(true);
        _jTree.setShowsRootHandles(true);
        _jTree.addMouseListener(new PropertySelectorMouseListener());
        // Records every move for tooltips. It shows a hand cursor only over the label of a node
        // that needs type resolution. The cursor is set on the scroll pane's parent container, not
        // on the tree.
        _jTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                _currentMouseEvent = e;

                // show hand cursor for resolvable type
                if (isMouseEventWithinLabelBounds(e)) {
                    // The path cannot be null here, because isMouseEventWithinLabelBounds returns
                    // true only when a path was found.
                    PropertyTreeNode node = (PropertyTreeNode) getMouseEventTreePath(e).getLastPathComponent();
                    if (node.requiresResolution()) {
                        _scroller.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        return;
                    }
                }

                _scroller.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // Expanding or collapsing moves rows up or down, so the hot-spot positions on the scroll
        // bar are worked out again.
        _jTree.addTreeExpansionListener(new TreeExpansionListener() {

            public void treeCollapsed(TreeExpansionEvent event) {
                populateScrollBar();
            }

            public void treeExpanded(TreeExpansionEvent event) {
                populateScrollBar();
            }
        });

        // Keyboard handling: [space] toggles the "checked" status of the selected node if it is enabled; [Return]
        // opens the type resolver for a node that requires resolution, otherwise it is passed on to the parent shell
        // as a return traversal; [Escape] is passed on to the parent shell as an escape traversal.
        _jTree.addKeyListener(new KeyAdapter() {
            // Compares typed characters with the VK constants; for space, Enter and Escape these
            // equal the characters ' ', '\n' and the escape character.
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == KeyEvent.VK_SPACE) {
                    PropertyTreeNode selected = (PropertyTreeNode) _jTree.getLastSelectedPathComponent();
                    if ((selected != null) && selected.isEnabled()) {
                        selected.setSelected(!selected.isSelected());
                        // Spreads the toggle up or down the tree, refreshes the hot spots and
                        // tells the listeners.
                        processNodeSelectionChange(selected);
                    }
                }

                else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                    PropertyTreeNode selected = (PropertyTreeNode) _jTree.getLastSelectedPathComponent();
                    if ((selected != null) && selected.requiresResolution()) {
                        popTypeResolver(selected);
                    } else
                    {
                        Display display = Display.getDefault();
                        assert display != null;
                        display.asyncExec(new Runnable() {
                            public void run() {
                                // Posted with asyncExec because this handler runs on the AWT
                                // thread and the SWT shell must be driven from its display thread.
                                _parentShell.traverse(SWT.TRAVERSE_RETURN);
                            }
                        });
                    }
                } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    Display display = Display.getDefault();
                    assert display != null;
                    display.asyncExec(new Runnable() {
                        public void run() {
                            _parentShell.traverse(SWT.TRAVERSE_ESCAPE);
                        }
                    });
                }
            }
        });

        // This listener will repaint the nodes on the tree when focus is gained or lost, allowing the user to see the
        // differences in color on the respective selection states for a given property label.
        _jTree.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                PropertyTreeNode selected = (PropertyTreeNode) _jTree.getLastSelectedPathComponent();
                if (selected != null) {
                    ((DefaultTreeModel) _jTree.getModel()).nodeChanged(selected);
                }
            }

            public void focusLost(FocusEvent e) {
                PropertyTreeNode selected = (PropertyTreeNode) _jTree.getLastSelectedPathComponent();
                if (selected != null) {
                    ((DefaultTreeModel) _jTree.getModel()).nodeChanged(selected);
                }
            }
        });
        // Single selection makes getLastSelectedPathComponent the only highlighted row, which the
        // key and focus handlers depend on. This highlight is separate from the checkbox state.
        _jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Keeping the vertical bar always shown keeps the hot-spot marks visible. The doLayout
        // override works the hot spots out again after every layout, for example after a resize.
        _scroller = new JScrollPane(_jTree,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {

            private static final long serialVersionUID = 8635002392667096087L;

            public void doLayout() {
                super.doLayout();
                populateScrollBar();
            }

        };

        _scrollBar = new BasicValidationScrollBar(this);
        // Scroll steps in pixels: one arrow click moves 24 and one page click moves 100.
        _scrollBar.setUnitIncrement(24);
        _scrollBar.setBlockIncrement(100);

        _scroller.setVerticalScrollBar(_scrollBar);
        _jTree.setToolTipText(_resourceLoader.resource("ptToolTip"));

        // The constructor asserts that root is not null. Building the root PropertyTreeNode builds
        // the whole subtree at once, and every node is then expanded.
        if (_root != null) {
            _jTree.setModel(new DefaultTreeModel(new PropertyTreeNode(_root)));
            expandAllPaths();
        }
    }

    /**
     * Must be called on the SWT display thread. The root is read at once, but the work is moved to
     * the AWT thread with invokeLater. That frees the SWT thread, so the syncExec in
     * processNodeSelectionChange can finish.
     */
    public void setSelectedNodes(final List<ExpressionNodeBean> selectedNodes) {
        assert selectedNodes != null : "null selected nodes";
        final PropertyTreeNode root = (PropertyTreeNode) _jTree.getModel().getRoot();

        assert Thread.currentThread() == Display.getDefault().getThread() :
                "expected to be on swt display thread, but on: " + Thread.currentThread();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                assert SwingUtilities.isEventDispatchThread() :
                        "expected to be on awt event thread, but on: " + Thread.currentThread();

                setSelectedNodes(selectedNodes, root);
            }
        });
    }

    /**
     * Walks every node below currentNode in pre-order; the root itself is not changed. Membership
     * uses List.contains, which means equals. A parent is set before its children. If a child is
     * not in the list, its setSelected(false) clears the enabled parent that was just checked. So
     * a parent ends checked only when its children agree, or when setSelectedViaChild checks it
     * again.
     */
    private void setSelectedNodes(final List<ExpressionNodeBean> selectedNodes,
                                  PropertyTreeNode currentNode) {
        assert selectedNodes != null : "null selected nodes";
        assert currentNode != null;
        PropertyTreeNode propertyTreeNode;
        for(Enumeration children = currentNode.children(); children.hasMoreElements();) {
            propertyTreeNode = (PropertyTreeNode)children.nextElement();
            propertyTreeNode.setSelected(selectedNodes.contains(propertyTreeNode._nodeBean));
            processNodeSelectionChange(propertyTreeNode);
            setSelectedNodes(selectedNodes, propertyTreeNode);
        }
    }

    // Get currently selected leaf nodes (those that have been checked)
    public List<ExpressionNodeBean> getSelectedNodes() {
        List<ExpressionNodeBean> list = new ArrayList<ExpressionNodeBean>();
        getSelectedNodes(list, (PropertyTreeNode) _jTree.getModel().getRoot());
        return list;
    }

    private void getSelectedNodes(List<ExpressionNodeBean> list, PropertyTreeNode ptn) {
        if(ptn.isLeaf() && ptn.isSelected()) {
            list.add(ptn._nodeBean);
        }
        Enumeration e = ptn.children();
        while(e.hasMoreElements()) {
            PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
            getSelectedNodes(list, child);
        }
    }

    /**
     * Reads the row-id list from the root bean each time, so a list set later through
     * setRowIdNodes takes effect here.
     */
    public void enableRowIdCheckboxes() {
        enableRowIdCheckboxes((PropertyTreeNode) _jTree.getModel().getRoot(), _root.getRowIdNodes());
    }

    /**
     * Enables every node, the root included, which clears each bean's hidden flag. It checks
     * exactly the nodes whose beans the list contains, by equals, and unchecks all the others. The
     * later setSelected calls on children can undo what the cascade from a parent did.
     */
    private void enableRowIdCheckboxes(PropertyTreeNode ptn, List<ExpressionNodeBean> rowIds) {
        ptn.setEnabled(true);
        if(rowIds != null && rowIds.contains(ptn._nodeBean)) {
            ptn.setSelected(true);
        } else {
            ptn.setSelected(false);
        }
        Enumeration e = ptn.children();
        while(e.hasMoreElements()) {
            PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
            enableRowIdCheckboxes(child, rowIds);
        }
    }

    public JTree getJTree() {
        return _jTree;
    }

    /**
     * Rebuilds the whole hot-spot list on every call instead of updating it, so a resolved or
     * unchecked node drops out at once.
     */
    public void populateScrollBar() {
        List<HotSpot> spots = new ArrayList<HotSpot>();
        checkForAmbiguousTypes((PropertySelectorImpl.PropertyTreeNode) _jTree.getModel().getRoot(), spots);
        _scrollBar.setHotSpots(spots);
        _scrollBar.repaint();
    }

    /**
     * A node becomes a hot spot only when all three hold: it is checked, its type is ambiguous,
     * and no type has been chosen yet. Unchecked ambiguous nodes are not marked.
     */
    private void checkForAmbiguousTypes(PropertyTreeNode parentNode, List<HotSpot> spots) {
        if (parentNode.isSelected() && parentNode.requiresResolution()
                && parentNode.getDisambiguatedType() == null)
            spots.add(new PropertySelectorHotSpot(this, new TreePath(parentNode.getPath())));

        Enumeration e = parentNode.children();
        while (e.hasMoreElements())
            checkForAmbiguousTypes((PropertyTreeNode) e.nextElement(), spots);
    }

    public JComponent getComponent() {
        return _scroller;
    }

    /**
     * Uses the same three-part test as the hot spots. It stops at the first node that fails and
     * returns true for a tree with no such node.
     */
    public boolean areAmbiguousTypesResolved() {
        return areAmbiguousTypesResolved((PropertyTreeNode) _jTree.getModel().getRoot());
    }

    private boolean areAmbiguousTypesResolved(PropertyTreeNode parentNode) {
        if (parentNode.isSelected() && parentNode.requiresResolution()
                && parentNode.getDisambiguatedType() == null)
            return false;

        Enumeration e = parentNode.children();
        while (e.hasMoreElements())
            if (!areAmbiguousTypesResolved((PropertyTreeNode) e.nextElement()))
                return false;

        return true;
    }

    /**
     * True when any node is checked, the root included, searching depth-first and stopping at the
     * first hit.
     */
    public boolean isPropertySelected() {
        return isPropertySelected((PropertyTreeNode) _jTree.getModel().getRoot());
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    public void addPropertySelectionListener(PropertySelectionListener list) {
        _propSelectionListeners.add(list);
    }

    public void removePropertySelectionListener(PropertySelectionListener list) {
        _propSelectionListeners.remove(list);
    }

    private boolean isPropertySelected(PropertyTreeNode parentNode) {
        if (parentNode.isSelected())
            return true;

        Enumeration e = parentNode.children();
        while (e.hasMoreElements())
            if (isPropertySelected((PropertyTreeNode) e.nextElement()))
                return true;

        return false;
    }

    public ExpressionNodeBean getRootExpressionNodeBean() {
        return _root;
    }

    /**
     * The row count is read once, but expanding row i inserts rows after it, so later rows in this
     * pass may already be children. Any rows left beyond the old count are caught by the next
     * pass. For example, root(A(B(C))) takes three passes to expand root, A and B, and a fourth
     * pass that expands nothing ends the recursion.
     */
    private void expandAllPaths() {
        /*
         * This is a "quick and dirty" method to expand all possible paths on the tree control. It uses a recursive
         * method to expand any and all new rows that have appeared after an expansion was initiated on a parent row,
         * continuing this process until no new rows have been opened since the last check.
         */

        int rows = _jTree.getRowCount();
        boolean newlyExpandedNode = false;
        for (int i = 0; i < rows; ++i) {
            TreePath path = _jTree.getPathForRow(i);
            PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
            if (node.getChildCount() > 0 && _jTree.isCollapsed(path)) {
                newlyExpandedNode = true;
                _jTree.expandRow(i);
            }
        }

        if (newlyExpandedNode == true)
            expandAllPaths();
    }

    /**
     * Used after a node's children are rebuilt. The new children are collapsed, so the
     * getChildCount rows right after the expanded parent row are exactly its children. Each child
     * that has children is expanded in turn, depth-first.
     */
    private void expandAllChildrenPaths(TreePath path) {
        assert path != null : "null tree path";

        List<TreePath> neededExpandedTreePaths = new ArrayList<TreePath>();

        PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
        if (node.getChildCount() > 0) {
            // Expand the path in question
            _jTree.expandPath(path);

            // Find child rows and populate the list for later iteration
            int curRow = _jTree.getRowForPath(path);
            for (int i = curRow + 1; i <= (curRow + node.getChildCount()); i++) {
                TreePath childTp = _jTree.getPathForRow(i);

                PropertyTreeNode childNode = (PropertyTreeNode) childTp.getLastPathComponent();
                if (childNode.getChildCount() > 0)
                    neededExpandedTreePaths.add(childTp);
            }
        }

        // Recursively expand the children paths
        for (Iterator it = neededExpandedTreePaths.iterator(); it.hasNext();)
            expandAllChildrenPaths((TreePath) it.next());
    }

    /**
     * Returns -1 when the point is not over any row.
     */
    private int getMouseEventRow(MouseEvent e) {
        return _jTree.getRowForLocation(e.getX(), e.getY());
    }

    private TreePath getMouseEventTreePath(MouseEvent e) {
        return _jTree.getPathForLocation(e.getX(), e.getY());
    }

    /**
     * For example, a row whose bounds start at x=40 has its checkbox hit area from x=60 to x=72,
     * inclusive at both ends.
     */
    private boolean isMouseEventWithinCheckboxBounds(MouseEvent e) {
        int row = getMouseEventRow(e);
        if (row > -1) {
            Rectangle r = _jTree.getRowBounds(row);
            int begPos = (int)r.getX()+CHECKBOX_OFFSET;
            if (e.getX() >= begPos
                    && e.getX() <= (begPos+CHECKBOX_WIDTH) )
                return true;
        }
        return false;
    }

    /**
     * The label width comes from the last render of that row. It is 0 before the row is first
     * painted, so only the single x at the label start would match. For example, a row starting at
     * x=40 with a 100-pixel label accepts x from 82 to 182.
     */
    private boolean isMouseEventWithinLabelBounds(MouseEvent e) {
        PropertyTreeNode node = null;
        int row = getMouseEventRow(e);
        TreePath tp = getMouseEventTreePath(e);

        if (tp != null) {
            node = (PropertyTreeNode) tp.getLastPathComponent();
        }

        if (row > -1 && node != null) {
            Rectangle r = _jTree.getRowBounds(row);
            int labelStartX = (int) r.getX() + LABEL_OFFSET;
            if (e.getX() >= labelStartX && e.getX() <= (labelStartX + node._labelWidth))
                return true;
        }

        return false;
    }

    /**
     * Call on the AWT thread after a node's checked flag changes. A checked node may check its
     * parent through setSelectedViaChild, and an unchecked node clears its descendants. syncExec
     * blocks the AWT thread until every SWT listener has returned, so listeners see the final tree
     * state.
     */
    private void processNodeSelectionChange(PropertyTreeNode node) {
        if (node.isSelected()) {
            PropertyTreeNode parent = (PropertyTreeNode) node.getParent();
            if (parent != null && !parent.isSelected())
                parent.setSelectedViaChild();
        }
        else
            node.deselectChildren();

        _jTree.repaint();
        populateScrollBar();

        assert SwingUtilities.isEventDispatchThread() :
                "expected to be on awt event thread, but on: " + Thread.currentThread();


        Display display = Display.getDefault();
        assert display != null;
        // notify listeners of the change in selection state for the node
        display.syncExec(new Runnable() {
            public void run() {
                assert Thread.currentThread() == Display.getDefault().getThread() :
                        "expected to be on swt display thread, but on: " + Thread.currentThread();

                for (Iterator it = _propSelectionListeners.iterator(); it.hasNext();)
                    ((PropertySelectionListener) it.next()).propertySelectionOccurred(node);
            }
        });
    }

    /**
     * ValidationView callback from the scroll bar; the hot spot must be one of the
     * PropertySelectorHotSpots made in checkForAmbiguousTypes.
     */
    public Rectangle convertToViewCoordinates(HotSpot spot) {
        PropertySelectorHotSpot hotSpot = (PropertySelectorHotSpot) spot;

        // Nearest visible rect
        Rectangle r = getNearestVisibleRectangle(hotSpot);

        return r;
    }

    /**
     * Places the mark in proportion to the row's position in the visible rows. A hidden node uses
     * its nearest visible ancestor's row. For example, row 4 becomes 5 after the increment; with
     * 20 rows, a 300-pixel viewport and a 480-pixel tree, y = 5*300/20 = 75. If y is 0, the
     * bounding box's own y is kept.
     */
    public Rectangle getNearestVisibleRectangle(PropertySelectorHotSpot hotSpot) {
        TreePath tp = hotSpot.path;

        int tpRow = _jTree.getRowForPath(tp);
        if (tpRow == -1)
            tpRow = getNearestVisibleParent(tp.getParentPath());

        tpRow++;

        int numRows = _jTree.getRowCount();
        Rectangle viewRect = hotSpot.getBoundingBoxForComp();

        // The "logical" veiwport height to use as a basis for y location translation remains the smallest of the
        // preferredSize() and the ViewPort height.
        double vpHeight = _scroller.getViewport().getExtentSize().getHeight();
        double treeHeight = _jTree.getPreferredSize().getHeight();
        double heightBasis = Math.min(vpHeight, treeHeight);

        // Calculate y location
        double yLoc = tpRow * heightBasis / numRows;

        if (yLoc > 0)
            viewRect.y = (int) yLoc;

        return viewRect;
    }

    /**
     * Walks up the path to the first ancestor that has a row; it returns 0 when the walk runs past
     * the root.
     */
    private int getNearestVisibleParent(TreePath tp) {
        if (tp == null)
            return 0;

        int visibleRow = _jTree.getRowForPath(tp);
        if (visibleRow == -1)
            return getNearestVisibleParent(tp.getParentPath());
        else
            return visibleRow;
    }

    public Dimension getViewSize() {
        return _scroller.getViewport().getExtentSize();
    }

    /**
     * Scrolls the hot spot's path into view; clearSelection is ignored, and neither the
     * highlighted row nor any checkbox changes.
     */
    public void setSelectedObject(Object comp, boolean clearSelection) {
        assert comp instanceof TreePath;
        _jTree.scrollPathToVisible((TreePath) comp);
    }

    /**
     * Tree node wrapping one ExpressionNodeBean; every flag it reports lives in that bean. As an
     * inner class it reads the selector's _explictSelectionMode and _rowIdNodes.
     */
    public class PropertyTreeNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = 7702748705325912009L;

        private int _labelWidth = 0;

        private ExpressionNodeBean _nodeBean;

        /**
         * A hidden bean is always disabled. In explicit mode a node is also disabled when it, or
         * any ancestor below the root, is a repeating type; the root's own repeating flag is
         * ignored. For example, with root > list(repeating) > item, both list and item are
         * disabled, but a repeating root does not disable its children.
         */
        public boolean isEnabled() {
            boolean repeating = false;

            if (_explictSelectionMode) {
                repeating = _nodeBean.isRepeatingType() && _nodeBean.getParent() != null;

                // loop thru parents looking for a repeating type parent
                if (!repeating) {
                    ExpressionNodeBean theParent = (ExpressionNodeBean) _nodeBean.getParent();
                    while (theParent != null) {
                        if (theParent.getParent() != null) {
                            repeating = theParent.isRepeatingType();
                        }
                        if (repeating)
                            break;
                        else {
                            theParent = theParent.getParent();
                        }
                    }
                }
            }

            boolean excluded = _explictSelectionMode ? repeating : false;

            return !_nodeBean.isHidden() && !excluded;
        }

        /**
         * Enabled is stored as the inverse of the bean's hidden flag, so this also changes what
         * isHidden reports to other users of the bean.
         */
        public void setEnabled(boolean enabled) {
            _nodeBean.setHidden(!enabled);
        }

        public void setDisambiguatedTypeName(String type) {
            _nodeBean.setDisambiguatedTypeName(type);
        }

        /**
         * Builds the whole subtree below the bean straight away, one PropertyTreeNode per child
         * bean.
         */
        public PropertyTreeNode(ExpressionNodeBean expressionNodeBean) {
            if (expressionNodeBean == null)
                throw new IllegalArgumentException("PropertyTreeNode: ExpressionNode is null");

            _nodeBean = expressionNodeBean;
            buildChildrenTypes(_nodeBean.getChildren());
        }

        /**
         * Appends to any children already present, which is why the children are removed first
         * when a node's children are rebuilt. A row-id child is disabled before it is checked, and
         * its own checked state cascades only to its enabled children.
         */
        private void buildChildrenTypes(Collection theChildren) {
            assert theChildren != null : "null children";

            for (Iterator it = theChildren.iterator(); it.hasNext();) {
                ExpressionNodeBean child = (ExpressionNodeBean) it.next();
                PropertyTreeNode ptn = new PropertyTreeNode(child);
                for (int i=0; i < _rowIdNodes.size(); i++) {
                    if (child == _rowIdNodes.get(i)) {
                        ptn.setEnabled( false );
                        ptn.setSelected( true );
                    }
                }

                super.add(ptn);
            }
        }

        public String getPropertyName() {
            return _nodeBean.getPropertyName();
        }

        public String getPropertyType() {
            return _nodeBean.getTypeName();
        }

        /**
         * Returns the same value as getDisambiguatedType; no short form is worked out.
         */
        public String getDisambiguatedTypeShortName() {
            if (_nodeBean.getDisambiguatedTypeName() == null)
                return null;

            return _nodeBean.getDisambiguatedTypeName();
        }

        public String getDisambiguatedType() {
            return _nodeBean.getDisambiguatedTypeName();
        }

        /**
         * Checking cascades down to every enabled child, recursively. Unchecking walks up and
         * clears each enabled ancestor, but does not touch children; deselectChildren does that.
         * For example, unchecking a leaf under enabled A under enabled root unchecks A and then
         * root.
         */
        public void setSelected(boolean selected) {
            _nodeBean.setSelected(selected);
            if (selected) {
                Enumeration e = children();
                while (e.hasMoreElements()) {
                    PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
                    if (child.isEnabled()) {
                        child.setSelected(true);
                    }
                }
            } else {
                PropertyTreeNode theParent = (PropertyTreeNode) getParent();
                if (theParent != null && theParent.isEnabled())
                    theParent.setSelected(false);
            }
        }

        /**
         * A disabled child keeps its checked state outside explicit mode, but its subtree is still
         * visited, so enabled grandchildren below it are cleared.
         */
        public void deselectChildren() {
            // deselect recursively all children; disabled children are only
            // deselected in explicit selection mode

            for (Enumeration e = super.children(); e.hasMoreElements();) {
                PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
                if (child.isEnabled() || _explictSelectionMode) {
                    child.setSelected(false);
                }

                child.deselectChildren(); // need to recurse even if caught above as disabled
            }
        }

        /**
         * Disabled children do not count. For example, children {x checked, y disabled and
         * unchecked} still let this node be checked, and the check is then tried on its parent
         * too. One unchecked enabled child stops the climb at once.
         */
        public void setSelectedViaChild() {
            // if all enabled children are selected, select this node and
            // recursively cascade the check through the parents

            for (Enumeration e = super.children(); e.hasMoreElements();) {
                PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
                if (child.isEnabled() && !child.isSelected()) {
                    return;
                }
            }

            setSelected(true);

            PropertyTreeNode theParent = (PropertyTreeNode) super.getParent();
            if (theParent != null)
                theParent.setSelectedViaChild();
        }

        public boolean isSelected() {
            return _nodeBean.isSelected();
        }

        /**
         * Stays true after a type is chosen, so "still unresolved" also needs
         * getDisambiguatedType() == null.
         */
        public boolean requiresResolution() {
            return _nodeBean.isAmbiguousType();
        }

        public boolean isReadOnly() {
            return _nodeBean.isReadOnly();
        }

        /**
         * JTree uses this text for the node, for example in its accessible text; what is painted
         * comes from the custom renderer.
         */
        public String toString() {
            return getPropertyName();
        }
    }

    /**
     * Renders the JTree cells.
     */
    public class PropertyNodeCellRenderer extends JPanel implements TreeCellRenderer {
        private static final long serialVersionUID = -4963502112907493210L;

        private MultiStateCheckBox _checkBox = null;

        private JLabel _theLabel = null;

        private JLabel _iconLabel = null;

        /**
         * Kept transparent so the tree's own background shows around the components.
         */
        public PropertyNodeCellRenderer() {
            setOpaque(false);
            setLayout(new GridBagLayout());
        }

        /*
         * Returns the resolution tool tip or the type name of the node currently under the cursor.
         *
         * @see javax.swing.JComponent#getToolTipText()
         */
        public String getToolTipText() {
            if (_currentMouseEvent != null && isMouseEventWithinLabelBounds(_currentMouseEvent)) {
                PropertyTreeNode node = (PropertyTreeNode) getMouseEventTreePath(_currentMouseEvent)
                        .getLastPathComponent();

                if (node.requiresResolution()) {
                    String ret = node.requiresResolution() && node.getDisambiguatedType() == null ?
                            _resourceLoader.resource("unresolvedToolTip") :
                            _resourceLoader.resource("resolvedToolTip", new String[] { node.getDisambiguatedType() });

                    return ret;
                }

                // Nodes with an ordinary type show their type name as the tooltip.
                return node.getPropertyType();
            }

            return null;
        }

        /*
         * Returns the resolution tool tip or the type name of the node currently under the cursor.
         *
         * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
         */
        public String getToolTipText(MouseEvent e) {
            // The passed event is ignored in favour of the cached one.
            return getToolTipText();
        }

        /** TreeCellRenderer Interface Implementation */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {

            // Clear the drawing surface
            if (getComponents().length > 0) {
                removeAll();
            }

            // If the value is not a PropertyTreeNode, let the
            // default cell renderer handle it (this really shouldn't occur).
            if (!(value instanceof PropertyTreeNode)) {
                return _defaultCellRenderer.getTreeCellRendererComponent(tree, value, isSelected,
                        expanded, leaf, row, hasFocus);
            }

            // Cast value to a PropertyTreeNode
            PropertyTreeNode curNode = (PropertyTreeNode) value;

            // A node with children gets the class icon; a leaf gets the variable icon, with a lock
            // badge when read-only.
            boolean hasChildren = curNode.children() != null && curNode.children().hasMoreElements();
            boolean isReadOnly = curNode.isReadOnly();

            // The proper icon should be selected herein according to whether or not the node
            // has children (i.e., is a JavaBean, collection, map, etc.) or it is simply a (read-only)
            // variable with no children.
            if (hasChildren) {
                _iconLabel = new JLabel(_classIcon);
            } else {
                if (isReadOnly) {
                    _varBadgedIcon.showBadge(true);
                }else {
                    _varBadgedIcon.showBadge(false);
                }
                // The shared badged icon is itself the label component here, so leaf rows reuse
                // one component instance.
                _iconLabel = _varBadgedIcon;
            }

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 0, 2, 2);
            add(_iconLabel, gbc);

            // A disabled node is drawn pressed and disabled, so a checked row-id node looks locked
            // on.
            _checkBox = new MultiStateCheckBox();
            _checkBox.setEnabled(curNode.isEnabled());
            _checkBox.setOpaque(false);
            _checkBox.setSelected(curNode.isSelected());
            if (!curNode.isEnabled()) {
                _checkBox.getModel().setPressed(true);
                _checkBox.getModel().setEnabled(false);
            }
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 0, 2, 2);
            add(_checkBox, gbc);

            String propertyName = curNode.getPropertyName();
            // For example, property items of type List shows as "items {List" plus the unresolved
            // suffix and "}", and once resolved to a.b.Item as "items {List<a.b.Item>}".
            String typeText = propertyName + " {" + curNode.getPropertyType();

            // If the type requires resolution, append either the unresolved suffix (when the type has not been
            // resolved yet) or the resolved type name in angle brackets, and show the text in an underlined label.
            if (curNode.requiresResolution()) {
                // If the type has not been resolved...
                if (curNode.requiresResolution() && curNode.getDisambiguatedType() == null) {
                    typeText += _resourceLoader.resource("unresolvedTypeSuffix") + "}";
                } else {
                    typeText += "<" + curNode.getDisambiguatedTypeShortName() + ">}";
                }

                _theLabel = new UnderlineTextLabel(typeText);
            } else {
                typeText += "}";
                _theLabel = new JLabel(typeText);
            }

            // The highlight uses _selectedColor while the tree has focus and the look-and-feel
            // selection color otherwise; the focus listener repaints the row when focus changes.
            _theLabel.setOpaque(true);
            if(PropertySelectorImpl.this._jTree.hasFocus())
            {
                _theLabel.setBackground((isSelected) ? _selectedColor : Color.WHITE);
            }
            else
            {
                _theLabel.setBackground((isSelected) ? UIManager.getColor("General.selection") : Color.WHITE);
            }

            // Basic coloring scheme for selected/unresolved
            if (curNode.requiresResolution()) {
                if(_jTree.hasFocus())
                {
                    _theLabel.setForeground((isSelected) ? Color.WHITE : Color.BLUE);
                }
                else if(isSelected)
                {
                    _theLabel.setForeground(Color.BLACK);
                }
                else
                {
                    _theLabel.setForeground(Color.BLUE);
                }
            } else {
                if(_jTree.hasFocus())
                {
                    _theLabel.setForeground((isSelected) ? Color.WHITE : Color.BLACK);
                }
                else 
                {
                    _theLabel.setForeground(Color.BLACK);
                }
            }

            _theLabel.setHorizontalTextPosition(SwingConstants.LEFT);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 2, 2, 0);
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(_theLabel, gbc);

            // Cache the tree node's width for use in determining click bounds elsewhere
            curNode._labelWidth = _theLabel.getPreferredSize().width;

            // Return the proper renderer for the cell
            return this;
        }
    }

    /**
     * A checkbox click toggles an enabled node. A label click opens the type resolver for an
     * ambiguous node, or toggles it otherwise. Clicks on the icon or beyond the label do nothing.
     */
    private class PropertySelectorMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            TreePath tp = getMouseEventTreePath(e);
            if (tp == null)
                return;

            PropertyTreeNode node = (PropertyTreeNode) tp.getLastPathComponent();
            if (isMouseEventWithinCheckboxBounds(e)) { // see if we clicked on the checkbox

                if (node.isEnabled()) {
                    node.setSelected(!node.isSelected());
                    processNodeSelectionChange(node);
                }
            } else if (isMouseEventWithinLabelBounds(e)) { // else if we clicked on the label
                if (node.requiresResolution())
                    popTypeResolver(node);
                else if (node.isEnabled()) {
                    node.setSelected(!node.isSelected());
                    processNodeSelectionChange(node);
                }
            }
        }
    }

    /**
     * Must start on the AWT thread. syncExec keeps the AWT thread blocked while the modal SWT
     * dialog is open. The search covers the Java project of the page-flow model's file. The tree
     * is changed only when OK returns a type different from the current one.
     */
    private void popTypeResolver(final PropertyTreeNode node) {
        assert SwingUtilities.isEventDispatchThread() :
                "expected to be on awt event thread, but on: " + Thread.currentThread();

        Display display = Display.getDefault();
        assert display != null;
        display.syncExec(new Runnable() {
            public void run() {
                assert Thread.currentThread() == Display.getDefault().getThread() :
                        "expected to be on swt display thread, but on: " + Thread.currentThread();

                assert _model.getProject() != null;
                IJavaSearchScope sc = SearchEngine.createJavaSearchScope(new IJavaElement[] {
                        JavaCore.create(_model.getFile().getProject()) });
                TypeResolver dlg = new TypeResolver(_parentShell, sc, _model.getProject());
                if (dlg.open() == Window.OK) {
                    Object[] sels = dlg.getResult();
                    assert sels.length == 1;
                    assert sels[0] instanceof IType;
                    final IType itype = (IType) sels[0];
                    final String type = itype.getFullyQualifiedName();

                    assert Thread.currentThread() == Display.getDefault().getThread() :
                            "expected to be on swt display thread, but on: " + Thread.currentThread();

                    if (!type.equals(node.getDisambiguatedType())) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                assert SwingUtilities.isEventDispatchThread() :
                                        "expected to be on awt event thread, but on: " + Thread.currentThread();

                                String dollarlessType = ClassUtil.$toDot(type);

                                node.setDisambiguatedTypeName(dollarlessType);
                                // The old children are removed and the model is told before the
                                // rebuild, because buildChildrenTypes appends; the rebuild reads
                                // the bean's children after the new type name is set.
                                removeChildrenNodes();
                                node.buildChildrenTypes(node._nodeBean.getChildren());
                                insertChildrenNodes();
                                expandAllChildrenPaths(new TreePath(node.getPath()));
                                ((DefaultTreeModel) _jTree.getModel()).nodeChanged(node);
                                // automatically select the newly qualified type
                                // this seems like ok semantics, the user has already indicated that this is the
                                // type of interest for the property.
                                node.setSelected(!_explictSelectionMode);
                                processNodeSelectionChange(node);
                                populateScrollBar();

                                assert Display.getDefault() != null;
                                // notify of a change in state for the node and show that it is in deed resolved now.
                                Display.getDefault().syncExec(new Runnable() {
                                    public void run() {
                                        assert Thread.currentThread() == Display.getDefault().getThread() :
                                                "expected to be on swt display thread, but on: " + Thread.currentThread();

                                        for (Iterator it = _propSelectionListeners.iterator(); it.hasNext();)
                                            ((PropertySelectionListener) it.next())
                                                    .propertyHasBeenResolved(node);
                                    }
                                });
                            }
                        });
                    }
                }
            }

            // Records each child and its index before removeAllChildren runs, because
            // nodesWereRemoved needs both arrays. The indices come out ascending from 0, as the
            // model expects.
            private void removeChildrenNodes() {
                int numChildren = node.getChildCount();
                if (numChildren == 0)
                    return;

                Object[] childrenNodes = new Object[numChildren];
                int[] indices = new int[numChildren];

                int childNum = 0;
                for (Enumeration e = node.children(); e.hasMoreElements();) {
                    PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
                    childrenNodes[childNum] = child;
                    indices[childNum] = node.getIndex(child);
                    childNum++;
                }

                node.removeAllChildren();
                ((DefaultTreeModel) _jTree.getModel()).nodesWereRemoved(node,
                        indices,
                        childrenNodes);
            }

            // Reports every current child, at ascending indices, as newly inserted so the JTree
            // builds rows for them.
            private void insertChildrenNodes() {
                int numChildren = node.getChildCount();
                if (numChildren == 0)
                    return;

                int[] indices = new int[numChildren];
                int childNum = 0;
                for (Enumeration e = node.children(); e.hasMoreElements();) {
                    PropertyTreeNode child = (PropertyTreeNode) e.nextElement();
                    indices[childNum] = node.getIndex(child);
                    childNum++;
                }

                ((DefaultTreeModel) _jTree.getModel()).nodesWereInserted(node, indices);
            }
        });
    }

    /**
     * Reads the list from the root bean, which may differ from the _rowIdNodes list captured when
     * the tree was built.
     */
    public List<ExpressionNodeBean> getRowIdNodes() {
        return _root.getRowIdNodes();
    }

    /**
     * Changes only the root bean; checkboxes follow the new list once enableRowIdCheckboxes is
     * called.
     */
    public void setRowIdNodes(List<ExpressionNodeBean> rowIdNodes) {
        _root.setRowIdNodes(rowIdNodes);
    }

    /**
     * Replaces the control that EmbeddedJTree.transferFocus sends focus to when Tab leaves the
     * tree.
     */
    public void setNextTabFocusControl(final Control control) {
        assert control != null;
        _nextTabFocusControl = control;
    }
}
