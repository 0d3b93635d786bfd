/*
 * Modal Swing dialog for editing the validation rules of a form bean's properties, shown as a
 * RuleTree beside a card panel that swaps in an editor pane chosen by the selected node's class.
 * When the selection changes, the outgoing pane's data is stored back into the old node before the
 * new node's data is loaded. OK and Apply walk the tree, turn property, rule-set and rule nodes
 * into ValidatablePropertyStructure objects for the IValidationRulesContext, and merge the
 * messages held in the default bundle into that bundle's file. While editing, a transient
 * Properties copy of the default bundle answers key lookups and fills key combo boxes. Invalid
 * tree nodes become hot spots on the tree's scrollbar and disable OK and Apply.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.EditFormBeanValidationRules;
import com.bea.workshop.netui.ui.actions.IValidationRulesContext;
import com.bea.workshop.netui.ui.dialogs.messagebundle.IMessageBundleDialogContext;
import com.bea.workshop.netui.ui.dialogs.messagebundle.MessageBundleDialog;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.CardPanel;
import com.bea.workshop.netui.ui.swing.widgets.EscapeDialog;
import com.bea.workshop.netui.ui.swing.widgets.HotSpot;
import com.bea.workshop.netui.ui.swing.widgets.ValidationDiagnostic;
import com.bea.workshop.netui.ui.swing.widgets.ValidationScrollBar;
import com.bea.workshop.netui.ui.swing.widgets.ValidationView;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IMessageBundleDialogContext and is passed as this to MessageBundleDialog in
 * launchSetDefaultMessageDialog; the context methods are getRootMessageBundleDir, getPageFlowModel
 * and getMessageBundleDialogTitle below.
 */
public class RuleEditor extends EscapeDialog implements IMessageBundleDialogContext
{
    private static final long serialVersionUID = 1L;
    /**
     * Names given with setName to the tree, details pane, buttons and error label so each
     * component can be found by name.
     */
    public static final String RULE_TREE_WIDGET_NAME = "RuleTreeWidgt";
    public static final String RULE_EDITOR_DETAILS_WIDGET_NAME = "RuleDetailsPane";
    public static final String RULE_EDITOR_CONTEXT_MENU_NAME = "AddRuleContextMenu";
    public static final String NEW_LOCALE_CONTEXT_MENU_ITEM_NAME = "NewLocaleContextMenu";
    public static final String OVERRIDE_RULES_CONTEXT_MENU_ITEM_NAME = "OverrideRulesContextMenu";
    public static final String OK_BUTTON_NAME = "OkButton";
    public static final String APPLY_BUTTON_NAME = "ApplyButton";
    public static final String CANCEL_BUTTON_NAME = "CancelButton";
    public static final String ERROR_LABEL_NAME = "ErrorLabel";
    /**
     * Passed as the format argument of the no-props-extension message in
     * getInvalidMessageBundleExtensionMsg.
     */
    static final String BUNDLE_SUFFIX_NAME = ".properties";
    /**
     * Fixed y given to a hot spot on tree row 0 in getNearestVisibleRectangle, where the
     * proportional formula used for later rows does not apply.
     */
    private static final int FIRST_Y_TIC_LOCATION = 17;
    private static final ResourceLoader _resourceLoader = new ResourceLoader(RuleEditor.class);
    /**
     * Created in buildComponents, so it is null until the constructor has run that method.
     */
    PropertiesPane _propertiesPane;
    private RuleDetailsPane _ruleDetails;
    private RuleSetPane _ruleSet;
    private PropertyDetailsPane _propDetailsPane;
    /**
     * A second PropertyDetailsPane instance, registered as the card for DisabledPropertyNode, so
     * disabled and ordinary property nodes never share one pane's state.
     */
    private PropertyDetailsPane _disabledPropDetailsPane;
    private FormBeanDetailsPane _fbDetailsPane;
    private final JPanel _contentPane = new JPanel(new GridBagLayout());
    private final IValidationRulesContext _context;
    private final JLabel _errorLabel = new JLabel();
    private DetailsPane _detailsPane = new DetailsPane();
    private JButton _okButton = new JButton(_resourceLoader.resource("okButton"));
    private JButton _applyButton = new JButton(_resourceLoader.resource("applyButton"));
    /**
     * Null when the context has no default bundle; set in the constructor and replaced by
     * updateModelWithNewDefault when a new default is chosen.
     */
    private IFile _defaultMessageBundleFile = null;
    /**
     * Working copy of the default bundle's messages; updateKey and updateMessage change only this
     * copy, and the file is written only by updateModel.
     */
    Properties _transientMessages;
    private final IFolder _defaultBundleFolder;
    /**
     * Limits the make-writable prompt raised by checkForReadOnlyMessageBundle to one showing per
     * editor instance.
     */
    private boolean _hasMakeWritableDlgBeenDisplayed = false;

    /**
     * Constructor.
     *
     * @param frame The parent frame.
     * @param context The context.
     */
    public RuleEditor(final Frame frame, final IValidationRulesContext context)
    {
        // The title resource is formatted with the scope description and the form bean's fully
        // qualified type; the last argument makes the dialog modal.
        super(frame, _resourceLoader.resource("title", new Object[]{ context.getScopeDescription(),context.getFormBean().getFullyQualifiedType()}), true);
        _context = context;
        _defaultBundleFolder = _context.getDefaultBundleFolder();
        assert _defaultBundleFolder != null;
        // getMessageBundle(null) is the lookup this class uses for the default bundle, here and in
        // updateDefaultMessageBundle and getDefaultMessageBundleStr.
        final IMessageBundle defaultMessageBundle = _context.getMessageBundleContainer().getMessageBundle(null);

        if (defaultMessageBundle != null)
        {
            _defaultMessageBundleFile = defaultMessageBundle.getBundleArtifact();
            _transientMessages = defaultMessageBundle.getMessages();
        }
        else
        {
            // With no default bundle an empty Properties is used, so getMessage and
            // getMessageBundleKeys still work before a bundle is chosen.
            _transientMessages = new Properties();
        }
        setContentPane(_contentPane);
        _contentPane.setBorder(BorderFactory.createEmptyBorder(18, 15, 6, 15));
        // The panes must exist before buildComponents, which registers each of them as a card in
        // the details pane.
        _ruleDetails = new RuleDetailsPane(this);
        _ruleSet = new RuleSetPane(this);
        _propDetailsPane = new PropertyDetailsPane(this);
        _disabledPropDetailsPane = new PropertyDetailsPane(this);
        _fbDetailsPane = new FormBeanDetailsPane(this);
        buildComponents();
        // Queues the first hot-spot pass; setScrollbarTics defers its work with invokeLater, so
        // the tics appear after construction finishes.
        _propertiesPane.setScrollbarTics();
    }

    Color getDefaultBackgroundColor()
    {
        return _defaultBgColor;
    }

    /**
     * Override to return a JRootPane
     */
    @Override
    protected JRootPane createRootPane()
    {
        return new JRootPane();
    }

    /**
     * Make public.
     */
    @Override
    public Action getEscapeListener()
    {
        // Widened to public; DetailsPane binds this action to the Escape key.
        return super.getEscapeListener();
    }

    /**
     * Override, center on Eclipse parent window.
     *
     * @param vis should we be visible or not?
     */
    @Override
    public void setVisible(final boolean vis)
    {
        if (vis)
        {
            // The first pack gives the dialog its preferred size, which is then used to compute a
            // location centred on the workbench window.
            pack();
            final Rectangle bounds = new Rectangle(0, 0, getSize().width, getSize().height);
            final Point loc = WorkbenchUtil.getLocationToCenterWindow(bounds);
            setLocation(loc.x, loc.y);
            pack();

            // NOTE: this code sets the current selection in the RuleTree.
            final RuleTree.RuleTreeNode root = (RuleTree.RuleTreeNode) _propertiesPane._ruleTree.getModel().getRoot();
            assert root instanceof RuleTree.FormBeanNode;
            _fbDetailsPane.setData(root.getDetailsData());
            RuleTree.RuleTreeNode selNode = null;
            final RuleTree.FormBeanNode fbNode = (RuleTree.FormBeanNode) root;
            // Initial selection: the form-bean node when its required default bundle is missing,
            // so that problem is shown first; otherwise the first locale node, or the root when
            // the tree has none.
            if (fbNode._defaultBundleRequiredButMissing)
            {
                selNode = fbNode;
            }
            else
            {
                selNode = _propertiesPane._ruleTree.getFirstLocale();
                if (selNode == null)
                {
                    selNode = (RuleTree.RuleTreeNode) (_propertiesPane._ruleTree.getModel().getRoot());
                }
            }
            assert selNode != null;
            _propertiesPane.setScrollbarTics();
            _propertiesPane._ruleTree.selectNode(selNode);
        }
        super.setVisible(vis);
    }

    /**
     * Called with the previous and new selection. The outgoing card's data is saved into the old
     * node before show loads the new node, because nodes of one class share one pane: moving
     * between two rule nodes would otherwise overwrite the first node's edits with the second
     * node's data.
     */
    void selectionChanged(final RuleTree.RuleTreeNode oldSel, final RuleTree.RuleTreeNode newSel)
    {
        final Component curCard = _detailsPane.getCurrentCard();
        if (curCard != null)
        {
            _detailsPane.requestFocus();
        }
        if (oldSel != null && curCard instanceof IDetailsPane)
        {
            oldSel.setDetailsData(((IDetailsPane)curCard).getData());
        }
        _detailsPane.show(newSel);
        // Shows the new node's diagnostic in the error label; a null selection gives null, which
        // clears it.
        setErrorInfo(newSel != null ? newSel.getErrorInfo() : null);
    }

    private void buildComponents()
    {
        // With RIGHT_TO_LEFT orientation the grid bag fills each row from the right, so the
        // details pane added first lands on the right and the properties pane to its left.
        _contentPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        // build details pane.
        _detailsPane.addCard(RuleTree.RuleDefinitionNode.class.getName(), _ruleDetails);
        _detailsPane.addCard(RuleTree.RuleSetNode.class.getName(), _ruleSet);
        _detailsPane.addCard(RuleTree.PropertyNode.class.getName(), _propDetailsPane);
        _detailsPane.addCard(RuleTree.DisabledPropertyNode.class.getName(), _disabledPropDetailsPane);
        _detailsPane.addCard(RuleTree.FormBeanNode.class.getName(), _fbDetailsPane);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 6, 6, 6);
        gbc.anchor = GridBagConstraints.NORTHEAST;
        _contentPane.add(_detailsPane, gbc);
        // properties pane
        _propertiesPane = new PropertiesPane();
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 6, 6, 6);
        // REMAINDER ends the first row, so the separator and the bottom pane each start a new row
        // below it.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;

        _contentPane.add(_propertiesPane, gbc);
        // the separator
        final JSeparator sep = new JSeparator();
        sep.setForeground(Color.BLACK);
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(6, 6, 6, 6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        _contentPane.add(sep, gbc);
        buildBottomPane();
    }

    private void buildBottomPane()
    {
        // build the button pane
        final JPanel buttonPane = new JPanel(new GridLayout(1, 3, 5, 0));
        buttonPane.add(_okButton);

        // OK writes the model and closes; Cancel closes without updateModel, so tree edits and
        // transient message changes are dropped.
        _okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent)
            {
                updateModel();
                RuleEditor.this.dispose();
            }});
        _okButton.setName(OK_BUTTON_NAME);
        final JButton cancelButton = new JButton(_resourceLoader.resource("cancelButton"));
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent)
            {
                RuleEditor.this.dispose();
            }});
        cancelButton.setName(CANCEL_BUTTON_NAME);
        buttonPane.add(cancelButton);
        buttonPane.add(_applyButton);
        // Apply writes the model and leaves the dialog open; updateModel clears all fields before
        // adding, so pressing it again does not duplicate fields.
        _applyButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent actionEvent)
            {
                updateModel();
            }
        });
        _applyButton.setName(APPLY_BUTTON_NAME);
        // build info pane
        final JPanel bottomPane = new JPanel(new BorderLayout());
        bottomPane.add(_errorLabel, BorderLayout.CENTER);
        bottomPane.add(_errorLabel);
        _errorLabel.setHorizontalAlignment(JLabel.LEFT);
        // fix up spacing to allow for large strings without expanding the
        // size of the Rule Editor.
        Dimension dim = _errorLabel.getPreferredSize();
        // Minimum, preferred and maximum are set to the same width, so the layout can neither
        // stretch nor shrink the label.
        dim = new Dimension(446, dim.height);
        _errorLabel.setMinimumSize(dim);
        _errorLabel.setPreferredSize(dim);
        _errorLabel.setMaximumSize(dim);
        _errorLabel.setName(ERROR_LABEL_NAME);
        bottomPane.add(buttonPane, BorderLayout.EAST);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 10, 6, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        _contentPane.add(bottomPane, gbc);
    }

    /**
     * Build the model from the internal representation.
     */
    private void updateModel()
    {
        // The current cursor is saved so it can be restored once the wait cursor is no longer
        // needed at the end.
        final Cursor curCur = _contentPane.getCursor();
        _contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The bundle container is synced first, so it names the chosen default bundle before
        // validation fields are rewritten.
        updateDefaultMessageBundle();
        // Fields are fully replaced: everything is removed, then the fields built from the tree
        // are added in one call.
        _context.removeAllValidationFields();
        final TreeModel tm = _propertiesPane._ruleTree.getModel();
        final TreeNode root = (TreeNode) tm.getRoot();
        final List<ValidatablePropertyStructure> valFields = new ArrayList<ValidatablePropertyStructure>();
        final Properties messages = new Properties();
        // Each child of the root is a property node; doUpdateModel recurses into any nested
        // property nodes.
        for (Enumeration rootEnum = root.children(); rootEnum.hasMoreElements();)
        {
            final TreeNode child = (TreeNode) rootEnum.nextElement();
            doUpdateModel(child, valFields, messages);
        }
        _context.addValidationFields(valFields.toArray(new ValidatablePropertyStructure[]{}));
        // The bundle file is touched only when at least one display name or message uses the
        // default-bundle location.
        if (messages.size() > 0)
        {
            assert _defaultMessageBundleFile != null;
            boolean shouldUpdate = true;
            if (_defaultMessageBundleFile.isReadOnly())
            {
                // For a read-only file the workspace edit check is run; any status other than OK
                // skips the file write, though the validation fields above are already in place.
                shouldUpdate = promptToMakeMessgeBundleWritable().getSeverity() == IStatus.OK;
            }
            if (shouldUpdate)
            {
                // Merges rather than replaces: if the file holds a=1, b=2 and the tree collected
                // b=3, c=4, the file is written as a=1, b=3, c=4, so keys not used by the tree are
                // kept.
                final Properties curProps = MessageBundleUtil.readPropertiesFromFile(_defaultMessageBundleFile);
                for (final Iterator it = messages.entrySet().iterator(); it.hasNext();)
                {
                    final Map.Entry entry = (Map.Entry) it.next();
                    curProps.setProperty((String) entry.getKey(), (String) entry.getValue());
                }
                MessageBundleUtil.writePropertiesToFile(curProps, _defaultMessageBundleFile);
            }
        }
        _contentPane.setCursor(curCur);
    }

    /**
     * Update the model with PropertyInfo instances.
     *
     * @param propChild The property node.
     * @param valFields The list of fields to add to.
     * @param messages The properties to update with messages for the default message bundle.
     */
    private void doUpdateModel(final TreeNode propChild, final List<ValidatablePropertyStructure> valFields, final Properties messages)
    {
        // Builds one structure for this property node and recurses into nested property nodes,
        // adding default-bundle display names and rule messages to messages as it goes.
        assert propChild instanceof RuleTree.PropertyNode;
        final RuleTree.PropertyNode child = (RuleTree.PropertyNode) propChild;
        String displayName = null;
        String displayNameKey = null;
        final PropertyDetailsPane.PropertyDetailsInfo pdi = (PropertyDetailsPane.PropertyDetailsInfo) child.getDetailsData();
        // Annotation location keeps the display name inline; default-bundle location stores only
        // the key and records the key/value pair for the bundle file; any other location sets
        // neither.
        if (pdi._location.equals(BundleLocationPane.FILE_ANNOTATION_LOC))
        {
            displayName = pdi._displayName;
        }
        else
            if (pdi._location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC))
            {
                displayNameKey = pdi._key;
                messages.setProperty(displayNameKey, pdi._displayName);
            }
        // add rule sets
        List<ValidationRuleStructure> allRules = new ArrayList<ValidationRuleStructure>(); // empty list
        final List<ValidationLocaleRulesStructure> ruleSets = new ArrayList<ValidationLocaleRulesStructure>();
        for (Enumeration rsEnum = child.children(); rsEnum.hasMoreElements();)
        {
            final TreeNode propChild2 = (TreeNode) rsEnum.nextElement();
            // Children that are not rule sets are nested property nodes, processed first, so their
            // structures are added to valFields ahead of this node's.
            if (propChild2 instanceof RuleTree.RuleSetNode)
            {
                assert propChild2 instanceof RuleTree.RuleSetNode : "expected RuleTree.RuleSetNode, got " + propChild.getClass();
                final RuleTree.RuleSetNode rsNode = (RuleTree.RuleSetNode) propChild2;
                // A rule set with no rule children produces no structure at all.
                if (rsNode.getChildCount() > 0)
                {
                    final Object data = rsNode.getDetailsData();
                    assert data instanceof RuleSetPane.RuleSetInfo : "expected RuleSetPane.RuleSetInfo, got " + data.getClass();
                    final RuleSetPane.RuleSetInfo rsInfo = (RuleSetPane.RuleSetInfo) data;
                    final List<ValidationRuleStructure> ruleInfo = buildRuleModelInfo(rsNode, messages);
                    if (rsInfo._all)
                    {
                        allRules = ruleInfo;
                    }
                    else
                    {
                        ValidationLocaleRulesStructure vrsInfo = null;
                        // An _unHandled rule set carries null language, country and variant with
                        // the flag true; other sets use the trimmed locale parts with the flag
                        // false.
                        if (rsInfo._unHandled)
                        {
                            vrsInfo = new ValidationLocaleRulesStructure(null, null, null, true, ruleInfo);
                        }
                        else
                        {
                            vrsInfo = new ValidationLocaleRulesStructure(rsInfo._language.trim(), rsInfo._country.trim(), rsInfo._variant.trim(), false, ruleInfo);
                        }
                        ruleSets.add(vrsInfo);
                    }
                }
            }
            else
            {
                doUpdateModel(propChild2, valFields, messages);
            }
        }
        // A property is emitted only if it has rules or a display name; for example, a node with
        // only empty rule sets and a location that is neither annotation nor default bundle adds
        // nothing.
        if ((ruleSets.size() > 0) || (allRules.size() > 0) || (displayName != null) || (displayNameKey != null))
        {
            // check to see if we should add this. If this is a PropertyNode for an inherited ValidatablePropertyStructure but
            // we're editing a FormBean that's not the owner of the property, then just return.
            if (_context instanceof EditFormBeanValidationRules && child.isInherited())
            {
                return;
            }
            valFields.add(new ValidatablePropertyStructure(child.getPropertyPath(), displayName, displayNameKey, allRules, ruleSets));
        }
    }

    /**
     * Makes the container's default bundle match _defaultMessageBundleFile: same path, nothing
     * changes; different path, the old bundle is removed and the chosen file added; no current
     * default, the chosen file is added when one is set.
     */
    private void updateDefaultMessageBundle()
    {
        final IMessageBundle curDfltMsgBundle = _context.getMessageBundleContainer().getMessageBundle(null);
        boolean newBundle = _defaultMessageBundleFile != null;
        if (curDfltMsgBundle != null)
        {
            if (curDfltMsgBundle.getBundleArtifact().getFullPath().equals(_defaultMessageBundleFile.getFullPath()))
            {
                newBundle = false;
            }
            else
            {
                curDfltMsgBundle.requestRemove();
            }
        }
        if (newBundle)
        {
            _context.getMessageBundleContainer().requestAddMessageBundle(_defaultMessageBundleFile, null, false);
        }
    }

    /**
     * Build a List of the RuleInfo instances for the ruleset.
     *
     * @param rsNode RuleNode for the rule set.
     * @param messages The properties to update if we have a message that's in the default message bundle.
     * @return the list of rule structures.
     */
    private List<ValidationRuleStructure> buildRuleModelInfo(final RuleTree.RuleSetNode rsNode, final Properties messages)
    {
        // Produces one ValidationRuleStructure per RuleDefinitionNode child, in child order.
        final List<ValidationRuleStructure> vrInfo = new ArrayList<ValidationRuleStructure>();
        for (Enumeration vrEnum = rsNode.children(); vrEnum.hasMoreElements();)
        {
            final Object rsChild = vrEnum.nextElement();
            assert rsChild instanceof RuleTree.RuleDefinitionNode;
            final RuleTree.RuleDefinitionNode rdNode = (RuleTree.RuleDefinitionNode) rsChild;
            final Object data = rdNode.getDetailsData();
            assert data instanceof RuleDetailsPane.RuleDetailsInfo;
            final RuleDetailsPane.RuleDetailsInfo rdInfo = (RuleDetailsPane.RuleDetailsInfo) data;
            String message = null;
            String messageKey = null;
            List<MessageArg> messageArgs = null;
            // Same location rule as for display names: annotation keeps the message inline, and
            // default-bundle location records the key and message in messages.
            if (rdInfo._location.equals(BundleLocationPane.FILE_ANNOTATION_LOC))
            {
                message = rdInfo._message;
            }
            else
                if (rdInfo._location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC))
                {
                    messageKey = rdInfo._key;
                    messages.setProperty(messageKey, rdInfo._message);
                }
            final List<MutableMessageArg> newArgs = rdInfo._newArgs;
            // Each non-empty argument key is copied into messages with its current transient
            // value, so the bundle file receives the argument texts the rule refers to.
            for (final MutableMessageArg mma : newArgs)
            {
                final String key = mma.getArgKey();
                if (!StringUtil.isEmpty(key))
                    messages.setProperty(key, this.getMessage(key));
            }
            messageArgs = getArgs(rdInfo);
            // The custom validator entry is removed from a copy of _properties before that copy is
            // passed on, and is handed over separately as varMap instead.
            final Map<String, Object> ruleProps = new HashMap<String, Object>(rdInfo._properties);
            final List<Pair<String, String>> customVars = (List) ruleProps.remove("customValidatorConfigs");
            Map<String, String> varMap = null;
            if (customVars != null)
            {
                varMap = new HashMap<String, String>();
                for (final Iterator it = customVars.iterator(); it.hasNext();)
                {
                    final Pair<String, String> nameValPair = (Pair<String, String>) it.next();
                    final String name = nameValPair.getFirst();
                    if (!StringUtil.isEmpty(name))
                        varMap.put(name, nameValPair.getSecond().trim());
                }
            }
            vrInfo.add(new ValidationRuleStructure(ruleProps, rdNode._ruleType, message, messageKey, null, messageArgs, varMap));
        }
        return vrInfo;
    }

    /**
     * Given the contents of a RuleDetailsInfo instance, determine the number of args that the message needs and grab that number off the top of the list of
     * MessageArgs. (There are usually extra entries in the list if you've typed any sequences like " {0} extra stuff " in the message.)
     *
     * @param rdInfo The rule details.
     * @returns the list of MessageArg instances.
     */
    private List<MessageArg> getArgs(final RuleDetailsPane.RuleDetailsInfo rdInfo)
    {
        // The highest argument index in the parsed message, plus one, decides how many entries of
        // _newArgs are used. Extra entries beyond that count are ignored.
        final MessageFormat mf = newMessageFormat(rdInfo._message);
        // Example: "Value {0} must be below {2}" gives 3, so the first three entries of _newArgs
        // are used.
        final int numArgs = mf.getFormatsByArgumentIndex().length;
        if (numArgs == 0)
        {
            return new ArrayList<MessageArg>();
        }
        // When fewer entries exist than the message needs, the whole list is used as is.
        final List<MutableMessageArg> mutableMessageArgList = (numArgs <= (rdInfo._newArgs.size()) ? rdInfo._newArgs.subList(0, numArgs)
                : rdInfo._newArgs);
        final List<MessageArg> messageArgList = new ArrayList<MessageArg>();
        int argPos = 0;
        for (final MutableMessageArg mma : mutableMessageArgList)
        {
            final String arg = mma.getArg();
            final String argKey = mma.getArgKey();
            // An entry with both text and key empty is skipped, but argPos still advances, so
            // later arguments keep their index; if entry 1 of 3 is empty the result holds
            // positions 0 and 2.
            if (!StringUtil.isEmpty(arg) || !StringUtil.isEmpty(argKey))
            {
                messageArgList.add(new MessageArg(arg, argKey, null, argPos));
            }
            argPos++;
        }
        return messageArgList;
    }

    /**
     * OK and Apply are switched together; setScrollbarTics enables them only when no node is
     * invalid.
     */
    private void setButtonEnabledState(final boolean enabled)
    {
        _okButton.setEnabled(enabled);
        _applyButton.setEnabled(enabled);
    }

    /**
     * Levels 0, 1 and 2 map to the error, warning and info icons; a null diagnostic clears both
     * text and icon; any other level trips the assertion, logs a fatal entry and shows the text
     * with no icon.
     */
    void setErrorInfo(final ValidationDiagnostic msgInfo)
    {
        String msg = null;
        Icon icon = null;
        if (msgInfo != null)
        {
            msg = msgInfo.getMessage();
            switch (msgInfo.getLevel())
            {
                case 0:
                    icon = SwingIconSvc.ERROR_ICON;
                    break;
                case 1:
                    icon = SwingIconSvc.WARNING_ICON;
                    break;
                case 2:
                    icon = SwingIconSvc.INFO_ICON;
                    break;
                default:
                    assert false : "unknown level!";
                    LoggingService.logFatal(NetuiUIPlugin.getDefault(), "Unknown level for ValidationDiagnostic ");
            }
        }
        _errorLabel.setText(msg);
        _errorLabel.setIcon(icon);
    }

    IValidationRulesContext getContext()
    {
        return _context;
    }

    /**
     * Replace the workspace path in the given path with the app location prefix.
     * @param path
     */
    String replaceWithWebAppPreifx(String path)
    {
        if (path == null)
            return path;
        return path.replace(getWorkspacePath(), _resourceLoader.resource("app-location-prefix"));
    }

    /**
     * Replace the app location prefix with the workspace path.
     * @param path
     * @return the "real" path.
     */
    String replaceWithAppPath(String path)
    {
        if (StringUtil.isEmpty(path))
            return null;
        return path.replace(_resourceLoader.resource("app-location-prefix"), getWorkspacePath());
    }

    String getWorkspacePath()
    {
        // The workspace root's file-system location in the platform's own path form.
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
    }

    /**
     * The internal component that displays the Rule tree.
     */
    class PropertiesPane extends JPanel implements ValidationView
    {
        private static final long serialVersionUID = 1L;
        RuleTree _ruleTree;
        private JScrollPane _scroller;
        private ValidationScrollBar _scrollBar;

        private PropertiesPane()
        {
            super(new BorderLayout());
            setBorder(new TitledTopBorder(_resourceLoader.resource("propertiesTitle")));
            setPreferredSize(new Dimension(250, 160));
            setMinimumSize(new Dimension(250, 160));
            _ruleTree = new RuleTree(RuleEditor.this);
            _ruleTree.setName(RuleEditor.RULE_TREE_WIDGET_NAME);
            // The vertical bar is always shown, so the tic marks stay visible even when the tree
            // fits.
            _scroller = new JScrollPane(_ruleTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            _scrollBar = new ValidationScrollBar(this);
            _scrollBar.setUnitIncrement(24);
            _scrollBar.setBlockIncrement(100);
            _scroller.setVerticalScrollBar(_scrollBar);
            add(_scroller, BorderLayout.CENTER);
            // Expanding or collapsing moves rows, so tic positions are recomputed.
            _ruleTree.addTreeExpansionListener(new TreeExpansionListener(){

                public void treeCollapsed(TreeExpansionEvent event)
                {
                    setScrollbarTics();
                }

                public void treeExpanded(TreeExpansionEvent event)
                {
                    setScrollbarTics();
                }});
            // set tics whenever tree changes
            _ruleTree.getModel().addTreeModelListener(new TreeModelListener(){
                public void treeNodesChanged(TreeModelEvent e)
                {
                }

                public void treeNodesInserted(TreeModelEvent e)
                {
                    setScrollbarTics();
                }

                public void treeNodesRemoved(TreeModelEvent e)
                {
                    setScrollbarTics();
                }

                public void treeStructureChanged(TreeModelEvent e)
                {
                }});
            add(_ruleTree.getToolBar(), BorderLayout.SOUTH);
        }

        /**
         * Set tics on the rule tree scrollbar.
         */
        void setScrollbarTics()
        {
            // Deferred with invokeLater so the pass runs after the current event, including the
            // tree change that triggered it, has been handled.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    final List<RuleTreeHotSpot> spots = new ArrayList<RuleTreeHotSpot>();
                    final RuleTree.RuleTreeNode root = (RuleTree.RuleTreeNode) (_ruleTree.getModel().getRoot());
                    // The root gets its own check because checkForInvalidNodes looks only at
                    // children of the node it is given.
                    if (!root.isValid())
                    {
                        spots.add(new RuleTreeHotSpot(_propertiesPane, new TreePath(root.getPath()), root.getErrorInfo().getMessage()));
                    }
                    checkForInvalidNodes(root, spots);
                    _scrollBar.setHotSpots(spots);
                    _scrollBar.repaint();
                    // A single invalid node anywhere disables OK and Apply.
                    setButtonEnabledState(spots.size() == 0);
                    // Validity may have changed, so the label is refreshed for the current node,
                    // or cleared when there is none.
                    setErrorInfo(_ruleTree._currentNode != null ? _ruleTree._currentNode.getErrorInfo() : null);
                }
            });
        }

        /**
         * Recurse the RuleTree and add a RuleTreeHotSpot for each invalid node.
         *
         * @param node The current node.
         * @param spots List of spots to add to.
         */
        void checkForInvalidNodes(final RuleTree.RuleTreeNode node, final List<RuleTreeHotSpot> spots)
        {
            for (final Enumeration children = node.children(); children.hasMoreElements();)
            {
                final RuleTree.RuleTreeNode child = (RuleTree.RuleTreeNode) children.nextElement();
                if (!child.isValid())
                {
                    spots.add(new RuleTreeHotSpot(this, new TreePath(child.getPath()), child.getErrorInfo().getMessage()));
                }
                checkForInvalidNodes(child, spots);
            }
        }

        public java.awt.Rectangle convertToViewCoordinates(final HotSpot spot)
        {
            // Hot spots given to this view are always RuleTreeHotSpot instances, since
            // checkForInvalidNodes and setScrollbarTics create only those.
            final java.awt.Rectangle r = getNearestVisibleRectangle((RuleTreeHotSpot) spot);
            return r;
        }

        /**
         * Find the location of the spot on the scrollbar.
         *
         * @param hotSpot The spot to find the rect for.
         * @return Location of rect. If the TreePath isn't visible, find the first visible parent and return that location.
         */
        public java.awt.Rectangle getNearestVisibleRectangle(final RuleTreeHotSpot hotSpot)
        {
            TreePath tp = hotSpot._path;

            int tpRow = _ruleTree.getRowForPath(tp);
            // -1 means the path is hidden under a collapsed ancestor, so the row of the nearest
            // visible ancestor is used instead.
            if (tpRow == -1)
            {
                // can't really happen for root node
                tpRow = getNearestVisibleParent(tp.getParentPath());
            }
            final java.awt.Rectangle viewRect = hotSpot.getBoundingBoxForComp();
            if (tpRow == 0)
            {
                viewRect.y = FIRST_Y_TIC_LOCATION;
            }
            else
            {
                // +1 - row is 0 based so set that for rows after the first to make it 1 based.
                tpRow += 1;
                final int numRows = _ruleTree.getRowCount();
                // Worked example: row 4 becomes 5; with 20 rows, a 216 viewport and a 416 tree,
                // the basis is min(200, 400) = 200, so y = 5 * 200 / 20 = 50.
                final double vpHeight = _scroller.getViewport().getExtentSize().getHeight() - 16.0;
                final double treeHeight = _ruleTree.getPreferredSize().getHeight() - 16.0;
                final double heightBasis = Math.min(vpHeight, treeHeight);
                final double yLoc = tpRow * heightBasis / numRows;
                // A basis of zero or less, as with a tiny viewport, leaves y at the value from the
                // bounding box.
                if (yLoc > 0)
                {
                    viewRect.y = (int) yLoc;
                }
            }
            return viewRect;
        }

        /**
         * Return the row location of the first visible parent of tp.
         */
        private int getNearestVisibleParent(final TreePath tp)
        {
            // Walks up through parent paths; running past the root yields row 0, which then takes
            // the fixed first-row location.
            if (tp == null)
            {
                return 0;
            }
            final int visibleRow = _ruleTree.getRowForPath(tp);
            if (visibleRow == -1)
            {
                return getNearestVisibleParent(tp.getParentPath());
            }
            return visibleRow;
        }

        public Dimension getViewSize()
        {
            // The visible area of the viewport, not the tree's full size.
            return _scroller.getViewport().getExtentSize();
        }

        public void setSelectedObject(final Object comp, final boolean clearSelection)
        {
            // The object is expected to be a TreePath, as carried by RuleTreeHotSpot; the path is
            // scrolled into view and its last node selected. clearSelection is not used.
            _ruleTree.scrollPathToVisible((TreePath) comp);
            _ruleTree.selectNode((RuleTree.RuleTreeNode) ((TreePath) comp).getLastPathComponent());
        }
    }

    /**
     * Show either Rule, RuleSet, Property or FormBean details.
     */
    private class DetailsPane extends CardPanel
    {
        private static final long serialVersionUID = 1L;

        private DetailsPane()
        {
            setName(RuleEditor.RULE_EDITOR_DETAILS_WIDGET_NAME);
            // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape pressed in any field of any
            // card runs the dialog's escape action.
            final KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
            final Action actionListener = getEscapeListener();
            final InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(stroke, "ESCAPE");
            getActionMap().put("ESCAPE", actionListener);
        }

        /**
         * Set the contents in the details pane based on the current selection in the tree
         *
         * @param selection
         */
        private void show(final RuleTree.RuleTreeNode selection)
        {
            // The card is found by the node's class name, matching the keys used in
            // buildComponents.
            final String clazzName = selection.getClass().getName();
            final Component comp = getComponentForCard(clazzName);
            if (comp instanceof IDetailsPane)
            {
                ((IDetailsPane) comp).setData(selection.getDetailsData());
            }
            show(clazzName);
            // Default inherited state comes from the validation container, or false when there is
            // none.
            boolean inherited = _context.getValidationContainer() == null ? false : _context.getValidationContainer().isInherited();
            // When editing a form bean, the inherited state comes from the owning property node:
            // the node itself, a rule set's parent, or a rule's grandparent. A property nested
            // under another property always counts as inherited.
            if (_context instanceof EditFormBeanValidationRules)
            {
                if (selection instanceof RuleTree.PropertyNode)
                {
                    final RuleTree.PropertyNode pn = (RuleTree.PropertyNode) selection;
                    inherited = pn.isInherited();
                    if (!(pn.getParent() instanceof RuleTree.FormBeanNode))
                    {
                        inherited = true;
                    }
                }
                else
                    if (selection instanceof RuleTree.RuleSetNode)
                    {
                        assert selection.getParent() instanceof RuleTree.PropertyNode;
                        inherited = ((RuleTree.PropertyNode) selection.getParent()).isInherited();
                    }
                    else
                        if (selection instanceof RuleTree.RuleDefinitionNode)
                        {
                            assert selection.getParent().getParent() instanceof RuleTree.PropertyNode;
                            inherited = ((RuleTree.PropertyNode) (selection.getParent().getParent())).isInherited();
                        }
            }
            // The pane can be edited in override mode, for non-inherited nodes, or when the
            // context may ignore inheritance; for example, a rule under an inherited property with
            // neither option set is disabled.
            comp.setEnabled(_context.isOverrideMode() || !inherited || _context.canIgnoreInheritedStatus());
            comp.requestFocus();
        }
    }

    public String getRootMessageBundleDir()
    {
        // Portable strings use '/', so on a platform with '\\' as separator C:/ws/web becomes
        // C:\\ws\\web.
        String rootDir = _defaultBundleFolder.getLocation().toPortableString();
        if (!File.separator.equals("/"))
        {
            rootDir = rootDir.replace("/", File.separator);
        }
        return rootDir;
    }

    public IPageFlowModel getPageFlowModel()
    {
        return _context.getPageFlowModel();
    }

    public String getMessageBundleDialogTitle()
    {
        return _resourceLoader.resource("msg-bundle-dialog-title", new Object[]
        { _context.getDefaultBundleDescription() });
    }

    String getInvalidMessageBundleExtensionMsg()
    {
        return _resourceLoader.resource("no-props-extension", new Object[]
        { BUNDLE_SUFFIX_NAME });
    }

    String getNoDefaultBundleSpecifiedMsg()
    {
        return _resourceLoader.resource("no-default-bundle");
    }

    /**
     * @return the location of the default message bundle file or null if this hasn't yet been set.
     */
    String getDefaultMessageBundleStr()
    {
        // first, check to see if we have one from the Messages section of the FormBean details pane.
        // If so, that's the one to use. Otherwise, get the default from the context's
        // MessageBundleContainer.
        if (_fbDetailsPane != null && _fbDetailsPane.getData() != null)
        {
            return ((FormBeanDetailsPane.FormBeanDetailsInfo) _fbDetailsPane.getData())._msgBundle;
        }
        final IMessageBundle curMdgBndl = _context.getMessageBundleContainer().getMessageBundle(null);
        if (curMdgBndl != null)
        {
            return curMdgBndl.getBundleArtifact().getName();
        }
        return null;
    }

    /**
     * Launch the MessageBundle dialog to set the default MessageBundle file.
     *
     * @param keyCombos
     */
    void launchSetDefaultMessageDialog(final JComboBox[] keyCombos)
    {
        // The second argument is true when no default bundle is set yet.
        final MessageBundleDialog dlg = new MessageBundleDialog(this, !isDefaultMessageBundleSpecified());
        dlg.setVisible(true);
        // Option 0 is taken as acceptance: the chosen location is stored in the form-bean data,
        // the bundle and transient messages are reloaded, and the tics are recomputed.
        if (dlg.getSelectionOption() == 0)
        {
            ((FormBeanDetailsPane.FormBeanDetailsInfo)_fbDetailsPane.getData())._msgBundle = dlg.getMessageBundleLocation();
            updateModelWithNewDefault(keyCombos);
            _propertiesPane.setScrollbarTics();
        }
    }

    boolean isDefaultMessageBundleSpecified()
    {
        final String bundle = getDefaultMessageBundleStr();
        return bundle != null && bundle.trim().length() != 0;
    }

    /**
     * Update the model with the new default MessageBundle, creating the MessageBundle file if it doesn't exist.
     */
    void updateModelWithNewDefault(final JComboBox[] keyCombos)
    {
        final IPageFlowModel model = _context.getPageFlowModel();
        try
        {
            final String msgBndl = getDefaultMessageBundleStr();
            // The bundle string is read as a file-system location and mapped to the workspace file
            // at that location.
            final IPath path = new Path(msgBndl);
            _defaultMessageBundleFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
            if (!_defaultMessageBundleFile.exists())
            {
                // A missing file is created inside the page-flow model's project before its
                // properties are read below.
                MessageBundleUtil.createResourceFile(_defaultMessageBundleFile, model.getFile().getProject());
            }
        }
        catch (CoreException ce)
        {
            LoggingService.logException(NetuiUIPlugin.getDefault(), ce);
            assert false;
        }
        // Replace the entries in the transient Messages with the values in this new bundle.
        // We *must* clobber out the values with values in this file.
        updateTransientProperties(keyCombos);
        // Finally, using the keys in the model, update the display values to re-relect the contents of the new MessageBundle.
        assert _propertiesPane._ruleTree.getModel().getRoot() instanceof RuleTree.RuleTreeNode;
        final RuleTree.RuleTreeNode root = (RuleTree.RuleTreeNode) _propertiesPane._ruleTree.getModel().getRoot();
        updateInfosWithNewValues(root);
    }

    /**
     * Update the transient properties. If we change the bundle location, we need to clobber out any values in the transient properties without a corresponding
     * entry in the file *BUT* we don't want to clobber out any values (i.e., those entered in the current session that haven't yet been added to a MessageBundle).
     */
    private void updateTransientProperties(final JComboBox[] keyCombos)
    {
        // Merge rule: a value read from the file replaces the session value, unless the file has
        // no value for that key or the session value is non-empty. Example: session {a="x", b=""}
        // and file {b="y", c="z"} give {a="x", b="y", c="z"}, and a file value a="q" would still
        // lose to session "x".
        final Properties oldMessages = _transientMessages;
        _transientMessages = MessageBundleUtil.readPropertiesFromFile(_defaultMessageBundleFile);
        for (final Iterator it = oldMessages.entrySet().iterator(); it.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) it.next();
            final String msg = (String) entry.getValue();
            final String key = (String) entry.getKey();
            if (StringUtil.isEmpty(_transientMessages.getProperty(key)) || !StringUtil.isEmpty(msg))
            {
                _transientMessages.setProperty((String) entry.getKey(), msg);
            }
        }
        // Every key combo is reloaded so it lists the merged key set.
        for (int i = 0; i < keyCombos.length; i++)
        {
            loadComboWithBundleKeys(keyCombos[i]);
        }
    }

    /**
     * Traverse the tree using the current keys, updating the current info with the values from the MessageBundle.
     *
     * @param node The current node.
     */
    private void updateInfosWithNewValues(final RuleTree.RuleTreeNode node)
    {
        // Pre-order walk: each node refreshes its values before its children do.
        node.updateValue();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            updateInfosWithNewValues((RuleTree.RuleTreeNode) node.getChildAt(i));
        }
    }

    /**
     * @return the keys for the MessageBundle.
     */
    Set<Object> getMessageBundleKeys()
    {
        // Properties.keySet is a live view of the transient messages, not a copy.
        return _transientMessages.keySet();
    }

    void loadComboWithBundleKeys(final JComboBox combo)
    {
        // The keys are sorted, then the earlier selection is restored when there was one.
        final Object curSelection = combo.getSelectedItem();
        combo.removeAllItems();
        final List keyList = new ArrayList(getMessageBundleKeys());
        Collections.sort(keyList);
        for (Iterator it = keyList.iterator(); it.hasNext();)
        {
            combo.addItem(it.next());
        }
        if (curSelection != null)
        {
            combo.setSelectedItem(curSelection);
        }
    }

    /**
     * @param key The key.
     * @return the value of the propertyName
     */
    String getMessage(final String key)
    {
        assert key != null : "can't lookup value for null key";
        // Returns null for a key that has no entry in the transient messages.
        return _transientMessages.getProperty(key);
    }

    /**
     * Update the message bundle with the new value.
     */
    void updateMessage(String key, final String message)
    {
        // Changes only keys that already exist, and only with non-blank text; a new key needs
        // updateKey, and an existing value cannot be blanked here.
        if (key != null && key.trim().length() != 0 && message != null && message.trim().length() != 0)
        {
            if (_transientMessages.getProperty(key) != null)
            {
                checkForReadOnlyMessageBundle();
                _transientMessages.setProperty(key, message);
            }
        }
    }

    void updateKey(String key, String message)
    {
        // Adds or overwrites a non-blank key; a null message is stored as an empty string.
        if (key != null && key.trim().length() != 0)
        {
            if (message == null)
            {
                message = new String();
            }
            checkForReadOnlyMessageBundle();
            _transientMessages.setProperty(key, message);
        }
    }

    /**
     * If the MessageBundle is read only, prompt for approval to make writable.
     */
    private void checkForReadOnlyMessageBundle()
    {
        // The prompt is shown at most once, and its result is ignored, so edits continue in
        // memory; updateModel checks again before writing the file.
        if (!_hasMakeWritableDlgBeenDisplayed && _defaultMessageBundleFile != null)
        {
            if (_defaultMessageBundleFile.isReadOnly())
            {
                promptToMakeMessgeBundleWritable();
                _hasMakeWritableDlgBeenDisplayed = true;
            }
        }
    }

    /**
     * Use the provider infrastructure to prompt the user to make a read only MessageBundle writable.
     */
    private IStatus promptToMakeMessgeBundleWritable()
    {
        final IStatus[] status = new IStatus[1];
        // validateEdit runs on the SWT display thread through syncExec, which blocks the calling
        // thread until it finishes; the one-element array carries the status out of the Runnable.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                final Shell shell = new Shell(Display.getDefault());
                status[0] = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { _defaultMessageBundleFile }, shell);
            }
        });
        return status[0];
    }

    /**
     * Create a MessageFormat, trimming characters off the end of the message until it can be parsed.
     *
     * @param message The message.
     * @return the Format.
     */
    MessageFormat newMessageFormat(String message)
    {
        MessageFormat mf = null;
        // A null message is parsed as an empty pattern, which succeeds on the first pass.
        String tryMsg = message != null ? message : new String();
        int lastIndex = 1;
        while (mf == null)
        {
            try
            {
                mf = new MessageFormat(tryMsg);
            }
            catch (final IllegalArgumentException iae)
            {
                // Each failure drops one more character from the end of the original: "Enter {0"
                // fails, then "Enter {" fails, then "Enter " parses with no arguments.
                tryMsg = message.substring(0, message.length() - lastIndex);
            }
            lastIndex++;
        }
        return mf;
    }

    IFile getDefaultMessageBundleFile()
    {
        return _defaultMessageBundleFile;
    }

    /**
     * Puts the caret before the first space when the field gains focus, so "12 px" places it at 2;
     * text with no space puts it at the end.
     */
    static class FormattedTextFieldFocusListener implements FocusListener
    {
        private final JFormattedTextField _field;

        FormattedTextFieldFocusListener(final JFormattedTextField field)
        {
            _field = field;
        }

        public void focusGained(FocusEvent e)
        {
            final String curText = _field.getText();
            final int firstBlank = curText.indexOf(' ');
            _field.setCaretPosition(firstBlank == -1 ? curText.length() : firstBlank);
        }

        public void focusLost(FocusEvent e)
        {
        }
    }
}
