/*
 * Shows one form bean's validation rules as an editable Swing tree whose nodes hold the editing
 * state. The root FormBeanNode holds a PropertyNode per bean property; a PropertyNode holds locale
 * RuleSetNodes and, for non-simple types, nested PropertyNodes, and each RuleSetNode holds
 * RuleDefinitionNodes. Selection changes go through selectNode, which informs the RuleEditor and
 * refreshes the toolbar, while popups and toolbar buttons come from each node's getActions, gated
 * by the context's inheritance and override flags. Drag and drop rebuilds the dragged node under
 * its target and deletes the original; validation runs node by node through isValid, then
 * getErrorInfo.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.UpdateBlockedException;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;
import com.bea.workshop.netui.core.formbean.model.FormBeanManager;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;
import com.bea.workshop.netui.core.formbean.model.IFormBeanProperty;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.EditFormBeanValidationRules;
import com.bea.workshop.netui.ui.actions.IValidationRulesContext;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.FormBeanDetailsPane.FormBeanDetailsInfo;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.PropertyDetailsPane.PropertyDetailsInfo;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleDetailsPane.RuleDetailsInfo;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleSetPane.RuleSetInfo;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.actions.DeleteNodeAction;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.actions.NewLocaleAction;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.actions.NewValidationRuleAction;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.ValidationDiagnostic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.core.IType;

/**
 * The node classes are inner (non-static) classes, so every node reads this tree's _context,
 * _editor, shared actions and model directly. For that reason a node can only be built after those
 * fields are set.
 */
public class RuleTree extends JTree {
    private static final long serialVersionUID = 2699784270282602489L;
    
    /**
     * Supplies every user-visible string by key, such as menu labels, tool tips and the texts of
     * the validation diagnostics.
     */
    private static final ResourceLoader resourceLoader = new ResourceLoader(RuleTree.class);

    /**
     * Names passed to Cursor.getSystemCustomCursor in the constructor. The resulting cursors are
     * set on the drag source context when a drag enters or leaves a drop site.
     */
    private static final String COPY_CURSOR_NAME = "CopyDrop32x32";
    private static final String NO_DROP_CURSOR_NAME = "CopyNoDrop32x32";

    private Cursor _dropCursor;
    private Cursor _noDropCursor;
    /**
     * Source of the form bean, of the validation container holding existing rules, and of the
     * override and inheritance flags. Nearly every node method consults it to decide whether
     * editing is allowed.
     */
    private final IValidationRulesContext _context;
    
    /**
     * Background of the selected node's label. The renderer paints selection from each node's own
     * flag, not from JTree's selection model.
     */
    private Color _selectedColor = new Color(0, 75, 150);
    
    /**
     * The single selected node. It changes only through selectNode, except that deleteNode clears
     * it. The toolbar buttons and the collapse button act on it.
     */
    RuleTreeNode _currentNode = null;
    private RuleEditor _editor;
    
    /**
     * One action per rule type, shared by all rule sets. RuleSetNode.getActions rebinds each to
     * the set being listed every time it builds its action list.
     */
    private List<NewValidationRuleAction> _addRuleActions = new ArrayList<NewValidationRuleAction>();
    /**
     * Shared instances like the rule actions: each is pointed at a node with setPropertiesNode or
     * setNode right before it is offered, so they always act on whichever node last listed its
     * actions.
     */
    private NewLocaleAction _addLocaleAction = new NewLocaleAction();
    private DeleteNodeAction _deleteNodeAction = new DeleteNodeAction();
    
    /**
     * Attached to this tree in the constructor, with a RuleTreeDropHandler as its listener.
     */
    private DropTarget _dropTarget = new DropTarget();
    
    /**
     * The flavors are compared with == in the transferables and in the drop handler, so these
     * exact instances identify what is being dragged. No data travels through them: the payload is
     * read from _dndNode.
     */
    private final DataFlavor _ruleDataFlavor = new DataFlavor(RuleDefinitionNode.class, "Rule");
    private final DataFlavor _ruleSetDataFlavor = new DataFlavor(RuleSetNode.class, "Rule Set");
    
    // the last node a user dragged.
    // we can get away with just 1 b/c we're never dealing with many deletes and adds at the same time
    private RuleTreeNode _dndNode = null;

    /**
     * Returns the first child of the first top-level property that has any children, or null when
     * none does. For example, with properties a (no children) and b (children fr, de), it returns
     * fr.
     */
    RuleTreeNode getFirstLocale() {
        // property nodes are children of root nodes
        // we return the first locale of the first property
        // if it exists
        RuleTreeNode root = (RuleTreeNode) getModel().getRoot();
        int rootChildren = root.getChildCount();
        
        if (rootChildren > 0) {
            for (int i = 0; i < rootChildren; i++) {
                // The cast relies on FormBeanNode.buildChildrenTypes adding nothing but
                // PropertyNodes to the root.
                PropertyNode pn = (PropertyNode) root.getChildAt(i);
                if (pn.getChildCount() > 0) {
                    assert pn.getChildAt(0) instanceof RuleSetNode;
                    return (RuleTreeNode) pn.getChildAt(0);
                }
            }
        }
        
        return null;
    }

    /**
     * Order matters here: _editor and _context must be set before the model is built, because
     * building the FormBeanNode constructs every node, and node constructors read both fields. The
     * toolbar is built last because its constructor reads the model root and the current
     * selection.
     */
    RuleTree(RuleEditor ed) {
        super();

        _editor = ed;
        _context = ed.getContext();

        setRootVisible(true);
        setShowsRootHandles(true);

        // Builds the whole tree eagerly. While it runs, PropertyNode.addLocale reaches addNode and
        // selectNode before the toolbar exists, so _currentNode may already point at a default
        // locale node when construction ends.
        setModel(new DefaultTreeModel(new FormBeanNode(_context.getFormBean())));

        setCellRenderer(new RuleTreeNodeCellRenderer());
        addMouseListener(new MouseAdapter() {
            // Any click selects the node under the pointer. A click on blank space yields null,
            // which selectNode ignores, so the previous selection stays. For a right click the
            // popup belongs to _currentNode, so on blank space it is the still-selected node's
            // menu, offset 2 pixels from the pointer.
            @Override
            public void mouseClicked(MouseEvent e) {
                RuleTreeNode node = null;
                TreePath tp = getPathForLocation(e.getX(), e
                        .getY());
                if (tp != null) {
                    node = (RuleTreeNode) tp.getLastPathComponent();
                }

                selectNode(node);

                if (e.getButton() == MouseEvent.BUTTON3 && _currentNode != null) {
                    JPopupMenu popup = _currentNode.getPopup();
                    if (popup != null) {
                        popup.setName("AddRuleContextMenu");
                        popup.show(RuleTree.this, e.getX() + 2, e.getY() + 2);
                    }
                }
            }
        });
        
        
        // One NewValidationRuleAction per key of the sorted map, so the new-rule menu lists rule
        // types in the map's key order.
        SortedMap<ValidationRuleTypeUtil.RuleType, String> ruleMap = ValidationRuleTypeUtil.getRuleTypes();
        Iterator<ValidationRuleTypeUtil.RuleType> it = ruleMap.keySet().iterator();
        while (it.hasNext()) {
            _addRuleActions.add(new NewValidationRuleAction(it.next()));
        }
        
        // addDropTargetListener can throw TooManyListenersException and the cursor lookup can
        // throw AWTException. Both are logged and trip an assertion, and construction carries on.
        _dropTarget.setComponent(this);
        try {
            _dropTarget.addDropTargetListener(new RuleTreeDropHandler());
            
            _dropCursor=  Cursor.getSystemCustomCursor(COPY_CURSOR_NAME);
            _noDropCursor = Cursor.getSystemCustomCursor(NO_DROP_CURSOR_NAME);
        }
        catch (Exception x) {
            LoggingService.logException(NetuiUIPlugin.getDefault(), x);
            assert (false);
        }

        // The DragHandler registers itself with the default drag source in its constructor, so the
        // instance needs no field to stay in use.
        new DragHandler();
        
        // Row 0 is the root, so this expands the tree recursively from the top.
        expandTreePath(getPathForRow(0));
        
        // Binds Escape, while the tree has focus, to the editor's escape action.
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action    actionListener = _editor.getEscapeListener();
        final InputMap inputMap = getInputMap(WHEN_FOCUSED);
        
        inputMap.put(stroke, "ESCAPE");
        getActionMap().put("ESCAPE", actionListener);
        
        _ruleTreeToolBar = new RuleTreeToolBar();
    }

    /**
     * Null until the end of the constructor; selectNode checks for that because it already runs
     * while the model is being built.
     */
    RuleTreeToolBar _ruleTreeToolBar;
    JToolBar getToolBar() {
        return _ruleTreeToolBar;
    }
    
    /**
     * Does nothing for null or for the node already selected. Otherwise it moves the selection
     * flag from the old node to the new one, repaints, and passes both nodes to the editor. The
     * old node is null for the first selection or after deleteNode cleared it.
     */
    void selectNode(RuleTreeNode newNode) {
        if (_currentNode != newNode && newNode != null) {
            if (_currentNode != null)
                _currentNode.setSelected(false);
            
            RuleTreeNode oldNode = _currentNode;
            _currentNode = newNode;
            
            if (_currentNode != null)
                _currentNode.setSelected(true);

            // A repaint is needed because the renderer takes its colors from the nodes' flags,
            // which the JTree knows nothing about.
            repaint();

            _editor.selectionChanged(oldNode, _currentNode);
            
            // Recomputes which toolbar buttons are enabled for the new selection.
            if (_ruleTreeToolBar != null)
                _ruleTreeToolBar.updateSelection();
        }        
    }
    
    private void addNode(RuleTreeNode parent, RuleTreeNode child) {
        // The child count taken before add is the index the new child gets at the end. For
        // example, a parent with 2 children gets index 2, which nodesWereInserted then reports.
        // The parent is expanded if needed and the child becomes the selection.
        int[] indices = new int[] { parent.getChildCount() };
        parent.add(child);
        ((DefaultTreeModel) getModel()).nodesWereInserted(parent, indices);

        TreePath tp = new TreePath(parent.getPath());
        if (!isExpanded(tp))
            expandPath(tp);

        selectNode(child);
    }

    /**
     * remove the given node from the tree.
     * 
     * if we deleted the current node, we'll move the selection somewhere else
     * if the bool is true.  if not, we wont.
     */
    void deleteNode(RuleTreeNode node, boolean selectNext) {
        // The node must have a parent. When selectNext is set, the new selection is the previous
        // sibling, else the next sibling, else the parent. For example, deleting de from [fr, de]
        // selects fr, and deleting the only child selects the parent.
        RuleTreeNode parent = (RuleTreeNode)node.getParent();
        RuleTreeNode nextSelection = null;
        
        if (selectNext) {
            if (node.getPreviousSibling() != null) {
                nextSelection = (RuleTreeNode)node.getPreviousSibling();
            }
            else if (node.getNextSibling() != null) {
                nextSelection = (RuleTreeNode)node.getNextSibling();
            }
            else {
                nextSelection = parent;
            }        
        }
        
        // The index must be read before remove, since nodesWereRemoved reports the removed node's
        // old position.
        int index = parent.getIndex(node);
        // Cleared whether or not the deleted node was the selection, so the later selectNode
        // reports null as the old node, and with selectNext false nothing is selected afterwards.
        _currentNode = null;
        parent.remove(node);
        ((DefaultTreeModel) getModel()).nodesWereRemoved(parent, new int[] { index }, new Object[] { node });
        
        // do this last to make sure the delete happened first
        if (nextSelection != null)
            selectNode(nextSelection);
    }

    /**
     * Base of every node in the tree. It carries the selection flag read by the renderer, the
     * details object edited in the detail panes, a validity flag kept by the sibling checks, and
     * the complex flag that picks property icons. Subclasses supply popup, icon, text and actions.
     */
    public abstract class RuleTreeNode extends DefaultMutableTreeNode {
        private boolean _selected = false;
        private void setSelected(boolean selected) { _selected = selected; }
        private boolean isSelected() { return _selected; }
        protected Color getBackground() { return isSelected() ? _selectedColor : Color.WHITE; }
        
        protected abstract JPopupMenu getPopup();
        protected abstract JLabel getIconLabel();   
        abstract public String getText();
        
        /**
         * Holds a FormBeanDetailsInfo, PropertyDetailsInfo, RuleSetInfo or RuleDetailsInfo, which
         * each subclass casts back. The drop handler reads it directly as the drag payload.
         */
        private Object _detailsData;
        /**
         * Set by the duplicate-sibling checks of rule sets and rules; true until one of those runs
         * and finds a duplicate.
         */
        protected boolean _valid = true;
        /**
         * Set by recurse once a nested property node is added under this one. It chooses the
         * complex or simple icon.
         */
        protected boolean _complex;
        
        /**
         * An empty list means nothing can be done to the node. The toolbar enables its buttons
         * from the size of this list, and the popups are built from it.
         */
        protected List<Action> getActions() {
            return new ArrayList<Action>();
        }
        
        Object getDetailsData() { return _detailsData; }
        void setDetailsData(Object dd) { _detailsData = dd; }
        
        /**
         * Deletes this node and moves the selection to a neighbour or the parent, as deleteNode
         * does when selectNext is true.
         */
        public void remove() {
            deleteNode(this, true);
        }
        
        /**
         * Null means the node cannot be dragged; DragHandler starts a drag only when a
         * transferable is returned.
         */
        Transferable getTransferable() { return null; }

        boolean isValid() {
            return _valid;
        }
        
        ValidationDiagnostic getErrorInfo() { return null; }
        
        /**
         * Builds nested property nodes under thisNode for a non-simple property type, stripping
         * array dimensions first. alreadyTraversedTypes is one list shared by the whole subtree,
         * not just the current path, so a type seen anywhere earlier is skipped. For example, if
         * type A has b:B and c:B, then after b is expanded, B is in the list and c gets no node.
         */
        protected void recurse(PropertyNode thisNode, IFormBeanProperty fbProp, List<String> alreadyTraversedTypes) {
            // simple types have no nested properties
            if (ClassUtil.isSimpleType(ClassUtil.stripArrayDimensions(fbProp.getType())))
                return;
            
            // nothing to traverse when the type has no resource
            if (((IType)((IFormBeanModel)fbProp.getModel()).getArtifact()).getResource() != null ) {
                // Looks up the model for the element type within the project of the resource
                // behind the property's own model artifact.
                IFormBeanModel fbModel = FormBeanManager.getFormBeanModel(
                        ClassUtil.stripArrayDimensions(fbProp.getType()),
                        ((IType)((IFormBeanModel)fbProp.getModel()).getArtifact()).getResource().getProject());
            
                // it is possible that this form bean is in a different pageflow project
    
                if (fbModel == null || fbModel.getFormBean() == null) {
                    return;
                }
                try {
                    // If the wait reports false the editor is disposed; an UpdateBlockedException
                    // is only logged. In both cases the loop below still reads the model's
                    // properties.
                    if (!fbModel.waitForInitialUpdate()) {
                        _editor.dispose();
                    }
                }
                catch (UpdateBlockedException e) {
                    LoggingService.logFatal(NetuiUIPlugin.getDefault(), e);
                }
                // Recorded before the loop, so a property whose type equals the type being
                // expanded is skipped. For example, a Node type with a next:Node property gets no
                // next child under it.
                alreadyTraversedTypes.add(fbProp.getType());
                
                for (IFormBeanProperty p: fbModel.getFormBean().getFormBeanProperties()) {
                    if (alreadyTraversedTypes.contains(p.getType())) {
                        continue;
                    }
                    
                    // Set only after the skip test, so a property whose nested properties are all
                    // skipped stays simple.
                    thisNode._complex = true;
            
                    PropertyNode nextNode = null;
                    if (_context instanceof EditFormBeanValidationRules) {
                        //since the fb model makes this pass on the fb and not fbm, we don't wanna
                        // allow people to edit it.
                        thisNode.add(nextNode = new DisabledPropertyNode(p, thisNode, alreadyTraversedTypes));
                    }
                    else {
                        thisNode.add(nextNode = new PropertyNode(p, thisNode, alreadyTraversedTypes));
                    }
                    
                    // Depth first: each nested property is fully expanded before its next sibling
                    // is considered, which decides which occurrence of a repeated type gets
                    // expanded.
                    recurse(nextNode, p, alreadyTraversedTypes);
                }
            }
        }
        
        /**
         * does this piece of the rule editor tree require we specify a default message
         * bundle?
         *  
         */
        public boolean requiresDefaultMessageBundle() {
            return false;
        }
        
        public void updateValue() {}
    }

    /**
     * Root node. Its details come from the editor, and its children are built from the bean's
     * properties when it is constructed.
     */
    public class FormBeanNode extends RuleTreeNode {
        private static final long serialVersionUID = -1293622749434576533L;

        private FormBeanNode(IFormBean fb) {
            super();
            assert (fb != null);

            _formBean = fb;
            setDetailsData(new FormBeanDetailsPane.FormBeanDetailsInfo(_editor));
            buildChildrenTypes();
        }

        /**
         * Sorts the properties by name with the case-sensitive String.compareTo. For example, Zip
         * sorts before age. Each top-level property starts a fresh traversal list seeded with the
         * bean's own type, so a bean-typed property is skipped here and also deeper down. For
         * example, Person with age:int, spouse:Person and address:Address yields address, then
         * age.
         */
        private void buildChildrenTypes() {
            List<IFormBeanProperty> fbps = _formBean.getFormBeanProperties();

            Collections.sort(fbps, new Comparator<IFormBeanProperty>() {
                public int compare(IFormBeanProperty o, IFormBeanProperty o1) {
                    return o.getName().compareTo(o1.getName());
                }
            });
            
            for (IFormBeanProperty prop : fbps) {
                if (prop.getType().equals(_formBean.getFullyQualifiedType()))
                    continue;

                List<String> alreadyTraversedTypes = new ArrayList<String>();
                alreadyTraversedTypes.add(_formBean.getFullyQualifiedType());
                
                // A null parent makes the lookup path just the property name.
                PropertyNode p = new PropertyNode(prop, null, alreadyTraversedTypes);
                add(p);
                
                recurse(p, prop, alreadyTraversedTypes);
            }
        }

        @Override
        protected JLabel getIconLabel() {
            // The root's icon is the one registered for IFormBeanReference.
            Icon treeIcon = SwingIconSvc.get().getIcon(IFormBeanReference.class);
            return new JLabel(treeIcon);
        }

        @Override
        public String getText() {
            // The root is labelled with the bean's fully qualified type.
            return _formBean.getFullyQualifiedType();
        }

        @Override
        protected JPopupMenu getPopup() {
            return null;
        }
       
        
        /**
         * The flag is reset first, so each call recomputes it. A details error stops the check.
         * Otherwise the whole tree is searched for a node that needs a default bundle, and when
         * the bundle field is empty the flag is set and the node is invalid. getErrorInfo reads
         * the flag, so isValid must run before it.
         */
        boolean isValid() {
            // don't run the rest of them valid tests here if
            // we aren't valid... we might emit an error at the wrong time
            // causing havoc
            
            _defaultBundleRequiredButMissing = false;
            
            FormBeanDetailsInfo fbdi = (FormBeanDetailsInfo)getDetailsData();
            fbdi.doValidate(_editor);
            if (fbdi.getErrorMsg() != null) {
                return false;
            }

            // now we look at the default message bundle and we make sure
            // that we only have a null bundle if every node of the tree 
            // has a key value and not a literal value
            if (StringUtil.isEmpty(fbdi._msgBundle) && requiresDefaultMessageBundle(this)) {
                _defaultBundleRequiredButMissing = true;
                return false;
            }

            return true;
        }
        
        /**
         * Written only by isValid and read by getErrorInfo.
         */
        boolean _defaultBundleRequiredButMissing = false;
        
        /**
         * Depth-first search over the whole subtree, returning at the first node that needs a
         * bundle. Rule set nodes use the base answer false, but their rule children are still
         * searched.
         */
        private boolean requiresDefaultMessageBundle(RuleTreeNode node) {
            if (node.requiresDefaultMessageBundle()) {
                return true;
            }
            
            for (int i = 0; i < node.getChildCount(); i++) {
                if (requiresDefaultMessageBundle((RuleTreeNode)node.getChildAt(i))) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * A details error message wins over the missing-bundle message. null means the root has
         * nothing to report.
         */
        ValidationDiagnostic getErrorInfo() {
            String eMsg = ((FormBeanDetailsInfo)getDetailsData()).getErrorMsg();

            if (eMsg == null) {
                if (_defaultBundleRequiredButMissing) {
                    return new ValidationDiagnostic(_editor.getNoDefaultBundleSpecifiedMsg());    
                }
                
                return null;
            }
            
            return new ValidationDiagnostic(eMsg);
        }
        
        private IFormBean _formBean;
    }

    /**
     * One bean property. Its children are rule set nodes and, for non-simple types, nested
     * property nodes, added in that order during construction.
     */
    public class PropertyNode extends RuleTreeNode {
        private static final long serialVersionUID = 8326779402022167339L;

        String getPropertyName() { return _propName; }
        
        /**
         * Walks up while ancestors are property nodes, prepending each name and a dot, and stops
         * at the root. For example, street under address gives address.street. This works only
         * once the node is attached, which is why the constructors build the path from parentNode
         * instead.
         */
        public String getPropertyPath() {
            TreeNode theParent = getParent();
            StringBuilder b = new StringBuilder();
            while (theParent instanceof PropertyNode) {
                b.insert(0, ((PropertyNode)theParent).getPropertyName() + ".");
                theParent = theParent.getParent();
            }
            
            return b.toString() + getPropertyName();
        }
        
        private String getPropertyType() { return _propType; }

        /**
         * Protected so DisabledPropertyNode can fill them after calling the no-argument
         * constructor.
         */
        protected String _propName;
        protected String _propType;
        
        /**
         * Used only by DisabledPropertyNode. It skips the rule set lookup and the default locale.
         */
        private PropertyNode() { super(); }

        /**
         * Builds the dotted path from parentNode, because this node is not yet attached, and
         * copies any rules already defined for it into rule set nodes. Without a validation
         * container, details use defaults. If no rule set came in, one default locale is appended
         * through addNode, which also fires model events and selects it.
         */
        private PropertyNode(IFormBeanProperty fbProp, PropertyNode parentNode, List<String> alreadyTraversedTypes) {
            super();

            _propName = fbProp.getName();
            _propType = fbProp.getType();

            if (_context.getValidationContainer() != null) {
                String path = _propName;
                if (parentNode != null) {
                    path = parentNode.getPropertyPath() + "." + path;
                }
                            
                IValidatableProperty theProp = _context.getValidationContainer().getValidatableProperty(path);

                // at creation time, if there's anything already defined, we'll just copy
                // everything to local storage.
                if (theProp != null) {
                    buildRuleSetNodes(theProp);
                }

                setDetailsDataViaProp(theProp, fbProp, false);
            }
            else {
                setDetailsDataViaProp(null, fbProp, false);
            }

            // no rule sets yet... just shove a default in there.
            boolean inherited = (_context.getValidationContainer() == null ? false : _context.getValidationContainer().isInherited());
            if (getChildCount() == 0) {
                addLocale(inherited);
            }
        }

        /**
         * Rules not tied to a locale become one all-locales set, placed first and only if the list
         * is non-empty. Then one set follows for each locale rule set, in the container's order.
         */
        private void buildRuleSetNodes(IValidatableProperty theProp) {
            List<IValidationRule> allRules = theProp.getValidationRules();

            if (allRules.size() > 0) {
                add(new RuleSetNode(allRules, theProp.isInherited()));
            }

            List<IValidationLocaleRules> ruleSets = theProp.getValidationLocaleRules();
            Iterator rsi = ruleSets.iterator();
            while (rsi.hasNext()) {
                add(new RuleSetNode((IValidationLocaleRules) rsi.next()));
            }
        }

        /**
         * Picks where the display name comes from. A display name key wins: the location becomes
         * the default bundle and the name is resolved through the editor. Otherwise a literal name
         * means the file annotation. With neither, the derived default name and the framework
         * default apply. Without a validatable property, the inherited flag comes from the bean
         * property instead.
         */
        protected void setDetailsDataViaProp(IValidatableProperty theProp, IFormBeanProperty fbProp, boolean alwaysDisabled) {
            PropertyDetailsInfo pdi = null;
            
            if (theProp == null) {
                pdi = new PropertyDetailsInfo(_propType, BundleLocationPane.FRAMEWORK_DEFAULT_LOC,
                        null, getDefaultDisplayName(), fbProp.isInherited(), alwaysDisabled, _editor);
            }
            else {
                String loc = BundleLocationPane.FRAMEWORK_DEFAULT_LOC;
                String dispName = theProp.getDisplayName();
                String dispNameKey = theProp.getDisplayNameKey();
                
                if (dispNameKey != null) {
                    loc = BundleLocationPane.DEFAULT_BUNDLE_LOC;
                    dispName = _editor.getMessage(dispNameKey);                    
                }
                else if (dispName != null) {
                    loc = BundleLocationPane.FILE_ANNOTATION_LOC;
                }
                else {
                    dispName = getDefaultDisplayName();                    
                }
                
                pdi = new PropertyDetailsInfo(_propType, loc, dispNameKey, dispName, theProp.isInherited(),
                        alwaysDisabled, _editor);
            }
            setDetailsData(pdi);
        }
                
        /**
         * Upper-cases the first character. For example, firstName gives FirstName. charAt(0) needs
         * a non-empty name.
         */
        private String getDefaultDisplayName() {
            return new Character(Character.toUpperCase(_propName.charAt(0))).toString() + _propName.substring(1);
        }

        /**
         * Four icons, chosen by whether the property is complex and whether it or any property
         * ancestor is inherited.
         */
        @Override
        protected JLabel getIconLabel() {
            Icon treeIcon = null;
            if (_complex) {
                treeIcon = SwingIconSvc.get().loadIcon(isInherited() ? "types/complex-inherited.gif" : "types/complex.gif");
            }
            else {
                treeIcon = SwingIconSvc.get().loadIcon(isInherited() ? "types/simple-inherited-16.gif" : "types/simple.gif");
            }

            return new JLabel(treeIcon);
        }

        @Override
        public String getText() {
            return getPropertyName();
        }

        /**
         * Returns null when getActions is empty, so the mouse handler shows no menu. Items are
         * named after the kind of action they hold.
         */
        @Override
        protected JPopupMenu getPopup() {
            List<Action> actions = getActions();
            if (actions.size() == 0)
                return null;

            JPopupMenu pMenu = new JPopupMenu();
            Iterator<Action> ai = actions.iterator();
            while (ai.hasNext()) {
                Action action = ai.next();
                JMenuItem mi = pMenu.add(action);
                
                if (action instanceof NewLocaleAction) {
                    mi.setName("NewLocaleContextMenu");
                }
                else if (action instanceof OverrideRules) {
                    mi.setName("OverrideRulesContextMenu");
                }
            }

            return pMenu;
        }

        /**
         * Inheritance comes from the validation container, except in the
         * EditFormBeanValidationRules context, where this property's own details flag is used.
         * Editing is offered in override mode, when not inherited, or when inherited status can be
         * ignored. Otherwise only OverrideRules is offered, if the context allows it. Listing the
         * actions also retargets the shared locale action to this node.
         */
        @Override
        protected List<Action> getActions() {
            List<Action> actions = new ArrayList<Action>();

            boolean inherited = (_context.getValidationContainer() == null ? false : _context.getValidationContainer().isInherited());
            if (_context instanceof EditFormBeanValidationRules) {
                PropertyDetailsInfo data = (PropertyDetailsInfo) getDetailsData();
                inherited = data._inherited;                    
            }

            if (_context.isOverrideMode() || !inherited || _context.canIgnoreInheritedStatus()) {
                _addLocaleAction.setPropertiesNode(this);
                actions.add(_addLocaleAction);
            }
            else {
                if (_context.canRulesBeOverriden()) {
                    actions.add(new OverrideRules());
                }
            }

            return actions;
        }

        /**
         * Adds a locale that is never marked inherited.
         */
        public void addLocale() {
            addLocale(false);
        }

        /**
         * Chooses the kind of the new rule set from the existing ones. It becomes all-locales if
         * none is, else unhandled if none is, else a plain set with no language yet. For example,
         * [all] gives unhandled and [all, unhandled] gives a plain set shown as unspecified. Non
         * rule-set children are skipped.
         */
        private void addLocale(boolean inherited) {
            boolean all = false;
            boolean unhandled = false;

            for (Enumeration children = children(); children.hasMoreElements();) {
                Object next = children.nextElement();
                if (!(next instanceof RuleSetNode)) {
                    continue;
                }

                RuleSetNode child = (RuleSetNode) next;
                RuleSetInfo rsInfo = (RuleSetInfo) child.getDetailsData();
                if (rsInfo._all) {
                    all = true;
                }
                else if (rsInfo._unHandled) {
                    unhandled = true;
                }
            }

            RuleSetInfo newRsInfo = new RuleSetInfo(inherited);

            if (!all) {
                newRsInfo._all = true;
            }
            else if (!unhandled) {
                newRsInfo._unHandled = true;
            }

            RuleSetNode rsNode = new RuleSetNode(newRsInfo);
            addNode(this, rsNode);
        }
        
        /**
         * Runs the details validation and reports valid when it left no error message. Inheritance
         * is not part of validity here; it surfaces only in getErrorInfo.
         */
        public boolean isValid() {
            PropertyDetailsInfo propData = (PropertyDetailsInfo)getDetailsData();
            propData.doValidate();
            
            return (propData.getErrorMsg() == null);
        }
        
        /**
         * A details error comes first. Otherwise, outside override mode, an inherited property
         * whose status cannot be ignored gets the inherited-error text with a second argument of
         * 1. Inheritance is resolved as in getActions.
         */
        ValidationDiagnostic getErrorInfo() {
            PropertyDetailsInfo data = (PropertyDetailsInfo) getDetailsData();
            String eMsg = data.getErrorMsg();

            boolean inherited = (_context.getValidationContainer() == null ? false : _context.getValidationContainer().isInherited());
            if (_context instanceof EditFormBeanValidationRules) {
                inherited = data._inherited;                    
            }

            if (eMsg != null)
                return new ValidationDiagnostic(eMsg);
           
            // inherit testing
            if (!_context.isOverrideMode() && inherited && !_context.canIgnoreInheritedStatus()) {
                return new ValidationDiagnostic(resourceLoader.resource("inherited-err-msg"), 1);
            }
            
            return null;
        }
        
        /**
         * Runs from the last child to the first because doDoOverride can delete children; going
         * backwards keeps the remaining indices valid. For example, [all, fr, de] deletes de at 2,
         * then fr at 1, then empties all at 0.
         */
        private void doOverride() {
            for (int ruleSetIndex = getChildCount() - 1; ruleSetIndex >= 0; ruleSetIndex--) {
                TreeNode node = getChildAt(ruleSetIndex);
                doDoOverride(node);
            }
        }
        
        /**
         * A nested property is overridden recursively. An all-locales set loses its rules and its
         * inherited flag but stays as an empty set; any other rule set is deleted without moving
         * the selection. Any other child type fails the assertion.
         */
        private void doDoOverride(TreeNode childNode) {
            if (childNode instanceof PropertyNode) {
                ((PropertyNode)childNode).doOverride();

                return;
            }
            else {
                assert childNode instanceof RuleSetNode : "expected RuleSetNode, got " + childNode.getClass();
                RuleSetNode rsNode = (RuleSetNode)childNode;
                RuleSetInfo rsInfo = rsNode.getRuleSetInfo();
                if (rsInfo._all) {
                    // Indices and nodes are captured before removeAllChildren, because the model
                    // event needs the removed nodes and their old positions, listed here as 0 up
                    // to the count minus one.
                    int numChildren = rsNode.getChildCount();
                    if (numChildren > 0) {
                        int[] childIndecies = new int[numChildren];
                        TreeNode[] childNodes = new TreeNode[numChildren];
                    
                        for (int i = 0; i < numChildren; i++) {
                            childIndecies[i] = i;
                            childNodes[i] = rsNode.getChildAt(i);
                        }
                    
                        rsNode.removeAllChildren();
                        ((DefaultTreeModel)getModel()).nodesWereRemoved(rsNode, childIndecies, childNodes);
                    }
                    rsInfo._inherited = false;
                }
                else {
                    deleteNode(rsNode, false);
                }
            }
        }

        /**
         * True when this property's own flag is set or any property ancestor is inherited. For
         * example, if address is inherited, address.street reports inherited even with its own
         * flag false.
         */
        public boolean isInherited() {
            PropertyDetailsInfo data = (PropertyDetailsInfo) getDetailsData();
            if (data._inherited) {
                return true;
            }
            
            TreeNode theParent = getParent();
            while (theParent instanceof PropertyNode) {
                if (((PropertyNode)theParent).isInherited()) {
                    return true;
                }

                theParent = theParent.getParent();
            }
            
            return false;
        }
        
        /**
         * Delegates to the details, which FormBeanNode's tree search consults for every property.
         */
        public boolean requiresDefaultMessageBundle() {
            PropertyDetailsInfo data = (PropertyDetailsInfo) getDetailsData();
            return data.requiresDefaultMessageBundle();
        }
        
        /**
         * Pushes the details' value through; the base node does nothing here.
         */
        public void updateValue() {
            PropertyDetailsInfo data = (PropertyDetailsInfo) getDetailsData();
            data.updateValue();
        }
    }
    
    /**
     * Built by recurse for nested properties in the EditFormBeanValidationRules context. It gets
     * no rule sets and no default locale, its details are always disabled, it offers no popup or
     * actions, and getErrorInfo always returns the nested-scope diagnostic with a second argument
     * of 2.
     */
    public class DisabledPropertyNode extends PropertyNode {
        private static final long serialVersionUID = -2567281986533447902L;

        private DisabledPropertyNode(IFormBeanProperty fbProp, PropertyNode parentNode, List<String> alreadyTraversedTypes) {
            super();

            _propName = fbProp.getName();
            _propType = fbProp.getType();

            // Here parentNode cannot be null, since recurse always passes the node it is
            // expanding.
            if (_context.getValidationContainer() != null) {                            
                // Not yet added to its parent, so the path is built from the parent's, as in
                // PropertyNode's constructor.
                IValidatableProperty theProp = _context.getValidationContainer().getValidatableProperty(
                        parentNode.getPropertyPath() + "." + _propName);
                setDetailsDataViaProp(theProp, fbProp, true);
            }
            else {
                setDetailsDataViaProp(null, fbProp, true);
            }
        }

        /**
         * The disabled counterparts of the four property icons, chosen by the same two flags.
         */
        @Override
        protected JLabel getIconLabel() {
            Icon treeIcon = null;
            if (_complex) {
                treeIcon = SwingIconSvc.get().loadIcon(isInherited() ? "types/complex-inherited-disabled.gif" : "types/complex-disabled.gif");
            }
            else {
                treeIcon = SwingIconSvc.get().loadIcon(isInherited() ? "types/simple-inherited-disabled-16.gif" : "types/simple-disabled.gif");
            }

            return new JLabel(treeIcon);
        }

        @Override
        protected JPopupMenu getPopup() {
            return null;
        }

        @Override
        protected List<Action> getActions() {
            return new ArrayList<Action>();
        }
        
        ValidationDiagnostic getErrorInfo() {
            return new ValidationDiagnostic(resourceLoader.resource("nested-fb-scope-info"), 2);
        }
    }

    /**
     * A locale rule set. The three constructors cover an existing locale rule set, the all-locales
     * set built from unlocalized rules, and a ready-made info object used for new and dropped
     * sets.
     */
    public class RuleSetNode extends RuleTreeNode {
        private static final long serialVersionUID = -2362536146469215365L;

        private RuleSetNode(IValidationLocaleRules vrs) {
            super();
            setDetailsData(new RuleSetInfo(vrs));
            buildRuleDefinitionNodes(vrs.getValidationRules());
        }

        /**
         * Marks the info as all-locales before adding the rules, so getText and the duplicate
         * check treat it that way.
         */
        private RuleSetNode(List<IValidationRule> allRules, boolean inherited) {
            super();

            RuleSetInfo rsi = new RuleSetInfo(inherited);
            rsi._all = true;
            setDetailsData(rsi);

            buildRuleDefinitionNodes(allRules);
        }

        /**
         * Adds no children; callers either leave it empty or add rule nodes themselves, as the
         * drop handler does.
         */
        private RuleSetNode(RuleSetInfo info) {
            super();
            setDetailsData(info);
        }

        /**
         * One rule node per rule, in list order.
         */
        private void buildRuleDefinitionNodes(List<IValidationRule> rules) {
            Iterator<IValidationRule> it = rules.iterator();
            while (it.hasNext()) {
                IValidationRule vr = it.next();
                add(new RuleDefinitionNode(vr));
            }
        }

        @Override
        protected JLabel getIconLabel() {
            RuleSetInfo rsInfo = getRuleSetInfo();
            return new JLabel(SwingIconSvc.get().loadIcon(rsInfo._inherited ? "pfm16/validation-locale-inherited-16.gif" : "pfm16/validation-locale-16.gif"));
        }

        /**
         * All-locales and unhandled sets get fixed labels, and a blank language gives the
         * unspecified label. Otherwise non-blank country and variant are appended with
         * underscores. For example, fr with CA and a blank variant gives fr_CA, and fr with a
         * blank country and variant x gives fr_x.
         */
        @Override
        public String getText() {
            RuleSetInfo rsInfo = getRuleSetInfo();

            if (rsInfo._all) {
                return resourceLoader.resource("all-locale-text");
            }
            
            if (rsInfo._unHandled) {
                return resourceLoader.resource("unhandled-locale-text");
            }
            
            String language = rsInfo._language; 
            if (StringUtil.isEmpty(language) || StringUtil.isEmpty(language.trim())) {
                return resourceLoader.resource("unspecified-locale-text");
            }
            
            String text = language;
            String country = rsInfo._country;
            if (!StringUtil.isEmpty(country) && !StringUtil.isEmpty(country.trim())) {
                text += "_" + country;
            }

            String variant = rsInfo._variant;
            if (!StringUtil.isEmpty(variant) && !StringUtil.isEmpty(variant.trim())) {
                text += "_" + variant;
            }
            
            return text;
        }
        
        RuleSetInfo getRuleSetInfo() {
            return (RuleSetInfo) getDetailsData();
        }

        /**
         * Returns null when getActions is empty. When editing is allowed, the rule actions sit in
         * a new-rule submenu, each item named after its action, followed by a separator and the
         * shared delete action bound to this set. Otherwise the listed actions are added flat. The
         * layout choice uses this set's own inherited flag, while getActions in the
         * EditFormBeanValidationRules context asks the parent property.
         */
        @Override
        protected JPopupMenu getPopup() {
            List<Action> actions = getActions();

            if (actions.size() == 0) {
                return null;
            }

            RuleSetInfo data = getRuleSetInfo();

            JPopupMenu pMenu = new JPopupMenu();

            if (_context.isOverrideMode() || !data._inherited || _context.canIgnoreInheritedStatus()) {
                JMenu subMenu = new JMenu(resourceLoader.resource("new-rule-menu-label"));
                subMenu.setIcon(SwingIconSvc.get().loadIcon("pfm16/validation-rule-new-16.gif"));

                Iterator<Action> ai = actions.iterator();
                while (ai.hasNext()) {
                    Action action = ai.next();
                    JMenuItem mi = subMenu.add(action);
                    mi.setName((String) action.getValue(Action.NAME));
                }                    

                pMenu.add(subMenu);
                pMenu.addSeparator();
                
                _deleteNodeAction.setNode(this);
                pMenu.add(_deleteNodeAction);
                
            }
            else {
                for (Action action : actions) {
                    pMenu.add(action);
                }
            }

            return pMenu;
        }

        /**
         * In the EditFormBeanValidationRules context inheritance is taken from the parent property
         * rather than from this set's info. When editing is allowed, every shared rule action is
         * rebound to this set and enabled only if no rule of its type is present yet. For example,
         * a set already holding a rule of type T disables T's action.
         */
        @Override
        protected List<Action> getActions() {
            List<Action> actions = new ArrayList<Action>();
            
            RuleSetInfo data = getRuleSetInfo();
            
            boolean inherited = data._inherited;
            if (_context instanceof EditFormBeanValidationRules) {
                assert getParent() instanceof PropertyNode;
                inherited = ((PropertyNode)getParent()).isInherited();
            }
            
            if (_context.isOverrideMode() || !inherited || _context.canIgnoreInheritedStatus()) {
                Iterator<NewValidationRuleAction> it = _addRuleActions.iterator();
                while (it.hasNext()) {
                    NewValidationRuleAction act = it.next();
                    actions.add(act);
                    act.setRuleSet(this);
                    act.setEnabled(!doesRuleExist(act._ruleType));
                }
                
            }
            else {
                if (_context.canRulesBeOverriden()) {
                    actions.add(new OverrideRules());
                }      
            }

            return actions;
        }

        /**
         * Creates a rule of the type with fresh details, then appends, expands and selects it
         * through addNode.
         */
        public void addRule(RuleType ruleType) {
            RuleDefinitionNode newNode = new RuleDefinitionNode(ruleType);
            addNode(this, newNode);
        }

        /**
         * Linear scan comparing with equals. It casts every child, relying on rule sets holding
         * only rule nodes.
         */
        boolean doesRuleExist(RuleType rType) {
            int numChildren = getChildCount();
            for (int i = 0; i < numChildren; i++) {
                if (((RuleDefinitionNode)getChildAt(i))._ruleType.equals(rType))
                    return true;
            }
            
            return false;
        }
        
        /**
         * The flavor marks a rule set drag. The data returned is an empty string, because the drop
         * handler takes the real payload from _dndNode.
         */
        Transferable getTransferable() {
            return new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { _ruleSetDataFlavor };
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return flavor == _ruleSetDataFlavor;
                }

                public Object getTransferData(DataFlavor flavor) {
                    return "";
                }
            };
        }
        
        /**
         * The duplicate check runs first and stores its result in _valid, which getErrorInfo reads
         * later. Otherwise the set's own error message decides.
         */
        boolean isValid() {
            analyzeDuplicateSibling();
            
            if (!_valid)
                return false;
            
            return (getRuleSetInfo().getErrorMsg() == null);
        }
        
        /**
         * Compares this set only with earlier siblings, stopping at the first one that is not a
         * rule set. So of two equal sets only the later is marked invalid. For example, [fr, de,
         * fr] marks only the third.
         */
        void analyzeDuplicateSibling() {
            TreeNode sibling = getPreviousSibling();
            while (sibling != null && sibling instanceof RuleSetNode) {
                if (isSiblingDuplicate((RuleSetNode)sibling)) {
                    _valid = false;
                    return;
                }
            
                sibling = ((RuleSetNode)sibling).getPreviousSibling();
            }
            
            _valid = true;
        }
        
        /**
         * An all-locales set duplicates only another all-locales set, and an unhandled set only
         * another unhandled one. Neither special kind matches a plain locale. Two plain sets are
         * compared with RuleSetInfo.equals.
         */
        private boolean isSiblingDuplicate(RuleSetNode sibling) {
            RuleSetInfo thisRsInfo = getRuleSetInfo();
            RuleSetInfo sibRsInfo = sibling.getRuleSetInfo();
            
            if (thisRsInfo._all) {
                return sibRsInfo._all;
            }
            
            if (sibRsInfo._all) {
                return false;
            }
            
            if (thisRsInfo._unHandled) {
                return sibRsInfo._unHandled;
            }
            
            if (sibRsInfo._unHandled) {
                return false;
            }
            
            return thisRsInfo.equals(sibRsInfo);
        }

        /**
         * Checks in order: a duplicate, the set's error message, inheritance (which, unlike
         * PropertyNode, ignores override mode), then a set placed on a non-simple property. The
         * last two use a second argument of 1. Reading _valid assumes isValid ran first.
         */
        ValidationDiagnostic getErrorInfo() {
            if (!_valid) {
                return new ValidationDiagnostic(resourceLoader.resource("dupRuleSet"));
            }
            
            RuleSetInfo rsInfo = getRuleSetInfo();
            String msg = rsInfo.getErrorMsg();
            if (msg != null) {
                return new ValidationDiagnostic(msg);
            }
            
            assert getParent() instanceof PropertyNode;
            PropertyNode pn = (PropertyNode)getParent();

            // The parent must be a property node, as the assertion requires, since the type check
            // reads its property type.
            String propType = pn.getPropertyType();

            boolean inherited = rsInfo._inherited;
            if (_context instanceof EditFormBeanValidationRules) {
                inherited = pn.isInherited();                    
            }
            if (inherited && !_context.canIgnoreInheritedStatus()) {
                return new ValidationDiagnostic(resourceLoader.resource("inherited-err-msg"),
                        1);                    
            }
            
            if (propType != null && !ClassUtil.isSimpleType(propType)) {
                return new ValidationDiagnostic(resourceLoader.resource("complex-type-rule-set"),
                        1);
            }
            
            return null;
        }
    }

    /**
     * One validation rule inside a rule set. Its type is fixed at construction, and everything
     * else lives in its RuleDetailsInfo.
     */
    public class RuleDefinitionNode extends RuleTreeNode {
        private static final long serialVersionUID = 4634731879985493690L;


        /**
         * Wraps a rule that already exists, with details read from it through the editor.
         */
        private RuleDefinitionNode(IValidationRule<? extends AbstractComponentModel> vr) {
            super();

            _ruleType = vr.getType();
            setDetailsData(new RuleDetailsPane.RuleDetailsInfo(vr, _editor));
        }

        /**
         * A new rule of the given type, with empty details.
         */
        private RuleDefinitionNode(RuleType rt) {
            super();
            
            _ruleType = rt;
            setDetailsData(new RuleDetailsPane.RuleDetailsInfo(rt));
        }

        @Override
        protected JLabel getIconLabel() {
            RuleDetailsInfo rdInfo = getRuleDetailsInfo();
            return new JLabel(SwingIconSvc.get().loadIcon(
                    rdInfo._inherited ? 
                            "pfm16/validation-rule-inherited-16.gif" : 
                            "pfm16/validation-rule-16.gif"));
        }

        /**
         * Labelled with the rule type's description, so rules of one type look alike; the
         * duplicate check keeps one per set.
         */
        @Override
        public String getText() {
            return ValidationRuleTypeUtil.getTypeDescription(_ruleType);
        }

        @Override
        protected JPopupMenu getPopup() {
            List<Action> actions = getActions();
            if (actions.size() == 0)
                return null;

            JPopupMenu pMenu = new JPopupMenu();
            Iterator<Action> ai = actions.iterator();
            while (ai.hasNext()) {
                pMenu.add(ai.next());
            }

            return pMenu;
        }
        
        /**
         * In the EditFormBeanValidationRules context inheritance comes from the grandparent,
         * because rules sit under a rule set under a property. When editing is allowed, the shared
         * delete action is bound to this rule; otherwise OverrideRules is offered if allowed.
         */
        @Override
        protected List<Action> getActions() {
            List<Action> actions = new ArrayList<Action>();
            
            RuleDetailsInfo data = getRuleDetailsInfo();
            
            boolean inherited = data._inherited;
            if (_context instanceof EditFormBeanValidationRules) {
                assert getParent().getParent() instanceof PropertyNode;
                inherited = ((PropertyNode)getParent().getParent()).isInherited();
            }
            
            if (_context.isOverrideMode() || !inherited || _context.canIgnoreInheritedStatus()) {
                actions.add(_deleteNodeAction);
                _deleteNodeAction.setNode(this);
            }
            else {
                if (_context.canRulesBeOverriden()) {
                    actions.add(new OverrideRules());
                }
            }

            return actions;
        }
        
        /**
         * Same pattern as the rule set transferable, marked with the rule flavor. The payload is
         * again taken from _dndNode.
         */
        Transferable getTransferable() {
            return new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { _ruleDataFlavor };
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return flavor == _ruleDataFlavor;
                }

                public Object getTransferData(DataFlavor flavor) {
                    return "";
                }
            };
        }
        
        private RuleDetailsInfo getRuleDetailsInfo() {
            return (RuleDetailsInfo) getDetailsData();
        }
        
        /**
         * Duplicate check first; only a non-duplicate rule runs its details validation.
         */
        boolean isValid() {
            analyzeSiblings();
            
            if (!_valid)
                return false;
            
            getRuleDetailsInfo().doValidate(_editor);
            
            return (getRuleDetailsInfo().getErrorMsg() == null);
        }
        
        /**
         * Walks earlier siblings only, so only the later of two rules of one type is invalid. For
         * example, [T1, T2, T1] marks only the third. The casts rely on rule sets holding only
         * rule nodes.
         */
        void analyzeSiblings() {
            RuleDefinitionNode sibling = (RuleDefinitionNode)getPreviousSibling();
            while (sibling != null) {
                if (sibling._ruleType == _ruleType) {
                    _valid = false;
                    return;
                }
               
                sibling = (RuleDefinitionNode)sibling.getPreviousSibling();
            }
            
            _valid = true;
        }
        
        /**
         * Order: duplicate, details error, then inheritance unless it can be ignored. Unlike
         * isValid this does not run the details validation, so it reports whatever the last
         * isValid left behind.
         */
        ValidationDiagnostic getErrorInfo() {
            if (!_valid) {
                return new ValidationDiagnostic(resourceLoader.resource("dupRule"));
            }
            
            RuleDetailsInfo rdInfo = getRuleDetailsInfo();
            
            boolean inherited = rdInfo._inherited;
            if (_context instanceof EditFormBeanValidationRules) {
                assert getParent().getParent() instanceof PropertyNode;
                inherited = ((PropertyNode)getParent().getParent()).isInherited();
            }            
            String msg = rdInfo.getErrorMsg();
            if (msg != null) {
                return new ValidationDiagnostic(msg);
            }
            
            if (inherited && !_context.canIgnoreInheritedStatus()) {
                return new ValidationDiagnostic(resourceLoader.resource("inherited-err-msg"),
                        1);                    
            }
            
            return null;
        }
        
        /**
         * does this piece of the rule editor tree require we specify a default message
         * bundle?
         *  
         */
        public boolean requiresDefaultMessageBundle() {
            // Feeds FormBeanNode's search for nodes that need a default message bundle.
            RuleDetailsInfo info = getRuleDetailsInfo();
            return info.requiresDefaultMessageBundle();
        }
        
        public void updateValue() {
            RuleDetailsInfo info = getRuleDetailsInfo();
            info.updateValue();
        }

        /**
         * Set once at construction; the sibling checks and the drop handler read it.
         */
        RuleType _ruleType;
    }

    /**
     * One panel is reused for every row, so it is cleared and rebuilt on each call. The JTree's
     * isSelected argument is ignored in favour of the node's own flag.
     */
    private class RuleTreeNodeCellRenderer extends JPanel implements TreeCellRenderer {

        private static final long serialVersionUID = -3614829218500897274L;

        public RuleTreeNodeCellRenderer() {
            setOpaque(false);
            setLayout(new GridBagLayout());
        }

        /**
         * Lays out a fresh icon label from the node, then the text label, which takes the
         * remaining width and is anchored left. Selected nodes get white text on the selection
         * color, and others get black on white.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // remove all the components
            if (getComponents().length > 0) {
                removeAll();
            }

            // create up everything again
            RuleTreeNode curNode = (RuleTreeNode) value;

            JLabel iconLabel = curNode.getIconLabel();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 0, 2, 2);
            add(iconLabel, gbc);

            JLabel theLabel = new JLabel(curNode.getText());
            theLabel.setOpaque(true);
            theLabel.setBackground(curNode.getBackground());
            theLabel.setForeground(curNode.isSelected() ? Color.WHITE : Color.BLACK);
            theLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 2, 2, 0);
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(theLabel, gbc);

            return this;
        }
    }

    /**
     * Starts drags from rule set and rule nodes, the only ones that return a transferable, and
     * records the dragged node in _dndNode for the drop handler. The record is cleared when the
     * drag ends, whether or not the drop succeeded.
     */
    private class DragHandler implements DragGestureListener, DragSourceListener {

        /**
         * Registration is the whole job of the constructor, so creating an instance is enough to
         * enable dragging on this tree.
         */
        private DragHandler() {
            DragSource dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(
                    RuleTree.this, 
                    DnDConstants.ACTION_COPY_OR_MOVE, 
                    this);
        }

        /**
         * A drag on blank space or on a node without a transferable is ignored. Otherwise the node
         * becomes the selection before the drag starts.
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            Point p = dge.getDragOrigin();
            TreePath tp = getPathForLocation(p.x, p.y);
            if (tp != null) {
                RuleTreeNode rtNode = (RuleTreeNode) tp.getLastPathComponent();
                Transferable trans = rtNode.getTransferable();
                if (trans != null) {
                    selectNode(rtNode);
                    _dndNode = rtNode;
                    dge.startDrag(DragSource.DefaultCopyDrop, trans, this);
                }
            }
        }

        /**
         * Shows the copy cursor while the drag is over a drop site.
         */
        public void dragEnter(DragSourceDragEvent dsde) {
            dsde.getDragSourceContext().setCursor(_dropCursor);
        }

        public void dragOver(DragSourceDragEvent dsde) {
            
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
            
        }

        /**
         * Switches to the no-drop cursor on leaving a drop site.
         */
        public void dragExit(DragSourceEvent dse) {
            dse.getDragSourceContext().setCursor(_noDropCursor);
        }

        /**
         * Cleared on every drag end, so getDropData returns null afterwards and a later drop
         * without a fresh drag is rejected.
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            _dndNode = null;
        }
    }
    
    /**
     * Moves the node recorded in _dndNode under a new parent. dragOver decides which targets
     * accept, and drop rebuilds the node there.
     */
    private class RuleTreeDropHandler extends DropTargetAdapter {
        /**
         * drop repeats none of dragOver's target checks and relies on the drag having been
         * accepted there. A rule is rebuilt with its type and the same details object. A rule set
         * is rebuilt with the same info, and each old rule is rebuilt sharing its details. The
         * details objects are reused by reference, not copied.
         */
        @Override
        public void drop(DropTargetDropEvent dtde) {
            Point p = dtde.getLocation();
            TreePath tp = getPathForLocation(p.x, p.y);
            if (tp == null) {
                assert false;
                dtde.rejectDrop();
            }
            else {
                RuleTreeNode parent = (RuleTreeNode) tp.getLastPathComponent();
                RuleTreeNode newNode = null;
                
                Transferable trans = dtde.getTransferable();

                Object dropData = getDropData(trans);
                if (dropData == null) {
                    dtde.rejectDrop();
                    return;
                }                                
                
                // The first flavor decides the kind, compared by identity with this tree's flavor
                // objects.
                if (trans.getTransferDataFlavors()[0] == _ruleDataFlavor) {
                    assert dropData instanceof RuleDetailsInfo;
                    assert _dndNode instanceof RuleDefinitionNode;
                    
                    RuleDetailsInfo ruleData = (RuleDetailsInfo) dropData;
                    newNode = new RuleDefinitionNode(((RuleDefinitionNode)_dndNode)._ruleType);
                    newNode.setDetailsData(ruleData);
                }
                else if (trans.getTransferDataFlavors()[0] == _ruleSetDataFlavor) {
                    assert dropData instanceof RuleSetInfo;
                    assert _dndNode instanceof RuleSetNode;

                    RuleSetInfo ruleSetData = (RuleSetInfo) dropData;
                    newNode = new RuleSetNode(ruleSetData);
                    
                    RuleSetNode oldRs = (RuleSetNode)_dndNode;
                    Enumeration oldRsE = oldRs.children();
                    while (oldRsE.hasMoreElements()) {
                        RuleDefinitionNode child = (RuleDefinitionNode)oldRsE.nextElement();
                        RuleDefinitionNode newChild = new RuleDefinitionNode(child._ruleType);
                        newChild.setDetailsData(child.getDetailsData());
                        newNode.add(newChild);
                    }
                }
                else {
                    assert false : "Inavlid data flavor " + trans.getTransferDataFlavors()[0].getClass().getName();
                    dtde.rejectDrop();
                    return;
                }
                
                // The original goes first, without moving the selection, leaving nothing selected.
                // addNode then appends the new node to the target and selects it.
                deleteNode(_dndNode, false);
                addNode(parent, newNode);
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            }
        }

        /**
         * Accepts only two moves. A rule may go onto a rule set that is not its current parent,
         * and a rule set onto a property, disabled ones included, that is not its current parent.
         * For example, a rule hovered over its own set, or a rule set over the root, is rejected.
         */
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            Point p = dtde.getLocation();
            TreePath tp = getPathForLocation(p.x, p.y);
            if (tp != null) {
                RuleTreeNode node = (RuleTreeNode) tp.getLastPathComponent();
                
                Transferable trans = dtde.getTransferable();

                Object dropData = getDropData(trans);
                if (dropData == null) {
                    dtde.rejectDrag();
                    return;
                }                
                
                // Any other first flavor is handled as a rule set here, since this tree creates
                // only the two flavors.
                if (trans.getTransferDataFlavors()[0] == _ruleDataFlavor) {
                    // rules can only move around RuleSetNodes                 
                    if (node instanceof RuleSetNode) {
                        // not onto their current parent
                        if (node != _dndNode.getParent()) {
                            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                            return;
                        }
                    }
                }
                else {
                    // rule sets can only move around under the property nodes
                    if (node instanceof PropertyNode) {
                        // not onto their current parent
                        if (node != _dndNode.getParent()) {
                            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                            return;
                        }
                    }                
                }

            }

            dtde.rejectDrag();
        }
        
        /**
         * The Transferable is ignored: the payload is always the details object of the node this
         * tree began dragging, so only a drag started in this same tree carries data. Returns
         * null when no drag from this tree is in progress.
         */
        Object getDropData(Transferable trans) {
            if (_dndNode == null)
                return null;
            
            return _dndNode._detailsData;
        }
    }

    /**
     * Turns inherited rules into editable ones for the whole tree after the user confirms.
     * Override mode is switched on in the context first, so getActions and getErrorInfo see it
     * while the properties are changed.
     */
    public class OverrideRules extends AbstractAction {
        private static final long serialVersionUID = 4108018160858359797L;

        public OverrideRules() {
            putValue(Action.NAME, resourceLoader.resource("override-action-text"));
            putValue(Action.SMALL_ICON, SwingIconSvc.get().loadIcon(
                            "pfm16/validation-rule-overriding-16.gif"));
        }

        /**
         * The dialog has no parent component. Only the yes answer changes anything.
         */
        public void actionPerformed(ActionEvent e) {
            int ret = JOptionPane.showConfirmDialog(null, resourceLoader.resource("override-msg"), 
                    resourceLoader.resource("override-title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            
            if (ret == JOptionPane.YES_OPTION) {
                TreeModel model = getModel();
                Object root = model.getRoot();
                assert root instanceof RuleTreeNode;
                RuleTreeNode rootNode = (RuleTreeNode)root;
                
                // override the rules of every property
                _context.setOverrideMode(true);
                // Only top-level properties are visited here; doOverride descends into nested ones
                // itself.
                for (int propNum = 0; propNum < rootNode.getChildCount(); propNum++) {
                    TreeNode propNode = rootNode.getChildAt(propNum);
                    assert propNode instanceof PropertyNode;
                    ((PropertyNode)propNode).doOverride();
                }
                
                // Swaps the override button for the editing buttons.
                _ruleTreeToolBar.updateToolBarAfterOverride();
                
                // hack to redraw
                selectNode(rootNode);
            }
        }
    }
    

    /**
     * Expand and collapse buttons are always shown. When the tree has properties it adds either a
     * single override button, if the container is inherited, cannot be ignored and can be
     * overridden, or the locale, rule and delete buttons. Their enabled state follows the current
     * node.
     */
    class RuleTreeToolBar extends JToolBar {
        private static final long serialVersionUID = -7807765884620287824L;
        private JButton _newValidationLocaleButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/validation-locale-new-16.gif"));
        private JButton _newRuleButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/validation-rule-new-16.gif"));
        private JButton _deleteButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/delete.gif"));
        private JButton _overrideRulesButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/validation-rule-overriding-16.gif"));
        
        private RuleTreeToolBar() {
            super();
            
            setFloatable(false);

            // Expands every level starting at the root row.
            JButton expandAllButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/property-expand-all-16.gif"));
            add(expandAllButton);
            expandAllButton.setToolTipText(resourceLoader.resource("expand-all-tool-tip"));
            expandAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    expandTreePath(getPathForRow(0));
                }
            });

            
            JButton collapseAllButton = new JButton(SwingIconSvc.get().loadIcon("pfm16/property-collapse-all-16.gif"));
            add(collapseAllButton);
            collapseAllButton.setToolTipText(resourceLoader.resource("collapse-all-tool-tip"));
            collapseAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // keep the selection on the enclosing property node
                    RuleTreeNode nextSelection = null;
                    if (_currentNode instanceof RuleDefinitionNode || _currentNode instanceof RuleSetNode) {
                        RuleTreeNode parent = (RuleTreeNode)_currentNode.getParent();
                        
                        // Stops at the nearest property ancestor, nested or top level. A rule or
                        // rule set always has one, since rule sets sit under properties.
                        while (!(parent instanceof PropertyNode)) {
                            parent =  (RuleTreeNode)parent.getParent();
                        }
                        
                        nextSelection = parent;
                    }

                    DefaultTreeModel model = (DefaultTreeModel)getModel();
                    Object root = model.getRoot();
                    assert root instanceof TreeNode;
                    // Collapses only the root's direct children; their descendants become hidden
                    // with them, while their own expanded state is left alone.
                    for (Enumeration en = ((TreeNode)root).children(); en.hasMoreElements();) {
                        TreeNode child = (TreeNode)en.nextElement();
                        TreePath tp = new TreePath(model.getPathToRoot(child));
                        collapsePath(tp);
                    }
                
                    if (nextSelection != null) {
                        selectNode(nextSelection);
                    }
                }
            });
            
            addSeparator();

            // show the buttons as needed
            TreeModel model = getModel();
            Object root = model.getRoot();
            assert root instanceof RuleTreeNode;
            RuleTreeNode rootNode = (RuleTreeNode)root;
            
            if (rootNode.getChildCount() > 0) {            
                boolean inherited = (_context.getValidationContainer() == null ? false : _context.getValidationContainer().isInherited());
                // The same inheritance test that makes getActions offer OverrideRules, applied to
                // the container as a whole.
                if (inherited && !_context.canIgnoreInheritedStatus() && _context.canRulesBeOverriden()) {
                    add(_overrideRulesButton);
                    _overrideRulesButton.setToolTipText(resourceLoader.resource("override-title"));
                    _overrideRulesButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            new OverrideRules().actionPerformed(null);
                        }
                    });
                }
                else {
                    addSpecializedButtons();
                }
            }
            
            updateSelection();
        }

        /**
         * Removing the override button is harmless when it was never added.
         */
        private void updateToolBarAfterOverride() {
            remove(_overrideRulesButton);
            addSpecializedButtons();
        }
        
        /**
         * Adds the editing buttons and their listeners. Each listener asserts the node type its
         * button is meant for and works on the current node.
         */
        private void addSpecializedButtons() {
            add(_newValidationLocaleButton);
            _newValidationLocaleButton.setToolTipText(resourceLoader.resource("new-validation-locale-tool-tip"));
            _newValidationLocaleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    assert _currentNode instanceof PropertyNode;
                    launchAction(_newValidationLocaleButton);
                }
            });
            
            add(_newRuleButton);
            _newRuleButton.setToolTipText(resourceLoader.resource("new-rule-tool-tip"));
            _newRuleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    assert _currentNode instanceof RuleSetNode;
                    launchAction(_newRuleButton);
                }                
            });
            
            addSeparator();
            
            add(_deleteButton);
            _deleteButton.setToolTipText(resourceLoader.resource("delete-tool-tip"));
            _deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The delete button goes straight to the shared delete action bound to the
                    // current node, rather than through getActions.
                    assert _currentNode instanceof RuleSetNode || _currentNode instanceof RuleDefinitionNode;
                    _deleteNodeAction.setNode(_currentNode);
                    _deleteNodeAction.actionPerformed(null);
                }                
            });
        }
        
        /**
         * With nothing selected, every button is disabled. Otherwise each node type enables only
         * its own buttons, and only when getActions is non-empty. The root and disabled properties
         * end up with all three disabled. Counting through getActions also rebinds the shared
         * actions to the current node.
         */
        private void updateSelection() {
            if (_currentNode == null) {
                int numActions = 0;
                
                _newValidationLocaleButton.setEnabled(numActions > 0);
                _newRuleButton.setEnabled(numActions > 0);                
                _deleteButton.setEnabled(numActions > 0);
            }
            else {
                int numActions = _currentNode.getActions().size();
                if (_currentNode instanceof PropertyNode) {
                    _newValidationLocaleButton.setEnabled(numActions > 0);
                    _newRuleButton.setEnabled(false);                
                    _deleteButton.setEnabled(false);
                }
                else if (_currentNode instanceof RuleSetNode) {
                    _newValidationLocaleButton.setEnabled(false);
                    _newRuleButton.setEnabled(numActions > 0);                
                    _deleteButton.setEnabled(numActions > 0);                    
                }
                else if (_currentNode instanceof RuleDefinitionNode) {
                    _newValidationLocaleButton.setEnabled(false);
                    _newRuleButton.setEnabled(false);
                    _deleteButton.setEnabled(numActions > 0);                    
                }
                else {
                    _newValidationLocaleButton.setEnabled(false);
                    _newRuleButton.setEnabled(false);
                    _deleteButton.setEnabled(false);
                }
            }
        }
        
        /**
         * launch the action(s) available for the current node
         * 
         * we sometimes have multiple actions from which the user
         * needs to choose and sometimes we have a single action
         * to execute
         */
        private void launchAction(JButton button) {
            // One action runs at once, for example a property's new-locale action. Several, such
            // as a rule set's rule types, go into a popup placed 2 pixels off the button's
            // position after converting it out of the toolbar's coordinates. An empty list does
            // nothing.
            List<Action> actions = _currentNode.getActions();
            if (actions.size() == 0)
                return;
            
            if (actions.size() == 1) {
                // launch it
                (actions.get(0)).actionPerformed(null);
            }
            else {
                JPopupMenu popup = new JPopupMenu();
                Iterator<Action> ai = actions.iterator();
                while (ai.hasNext()) {
                    popup.add(ai.next());
                }
                
                Point p = button.getLocation();
                p = SwingUtilities.convertPoint(this, p, getParent());
                
                popup.show(RuleTree.this, (int)p.getX() + 2, (int)p.getY() + 2);
            }            
        }
    }
    
    /**
     * Expands the path, then collects the rows right below it. When the children are collapsed,
     * those rows are exactly the direct children. The collected paths are expanded only after the
     * loop, because expanding inside it would insert rows and shift the row numbers still to be
     * read.
     */
    private void expandTreePath(TreePath path) {
        List<TreePath> neededExpandedTreePaths = new ArrayList<TreePath>();
        
        RuleTreeNode node = (RuleTreeNode)path.getLastPathComponent();
        if (node.getChildCount() > 0) {
            expandPath(path);
            int curRow = getRowForPath(path);

            for (int i = curRow + 1; i <= curRow + node.getChildCount(); i++) {
                TreePath childTp = getPathForRow(i);
                RuleTreeNode childNode = (RuleTreeNode)path.getLastPathComponent();
                if (childNode.getChildCount() > 0) {
                    neededExpandedTreePaths.add(childTp);
                }
            }
        }
        
        Iterator it = neededExpandedTreePaths.iterator();
        while (it.hasNext()) {
            expandTreePath((TreePath)it.next());
        }
    }

    /**
     * Any RuntimeException from JTree's type-ahead search is logged and treated as no match, so
     * the search returns null instead of propagating it.
     */
    @Override
    public TreePath getNextMatch(String prefix, int startingRow,
            Position.Bias bias) {
        try {
            return super.getNextMatch(prefix, startingRow, bias);
        } catch (RuntimeException rte) {
           LoggingService.logException(NetuiUIPlugin.getDefault(),rte);
        }
       
        return null;
    }
}
