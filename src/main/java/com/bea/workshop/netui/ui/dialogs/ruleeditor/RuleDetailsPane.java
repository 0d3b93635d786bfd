/*
 * Swing panel that edits one validation rule: it shows the rule type, a card with that type's
 * parameters, and a message section with the bundle location, the message arguments and a
 * formatted preview. RuleDetailsInfo holds the rule's model. setData pushes it into the widgets
 * through setComponentData, and widget listeners call setInfo, which reads the whole pane back,
 * rebuilds the argument text and preview, and revalidates. The shared _suspendUpdates flag stops
 * listeners fired by programmatic widget changes from writing half-loaded state back into the
 * model. Every parameter card implements IPropertiesContainer to convert between a property map
 * and its widgets, report a parameter error and supply default message-argument strings.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil;
import com.bea.workshop.netui.core.common.model.ValidationRuleTypeUtil.RuleType;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;
import com.bea.workshop.netui.ui.swing.widgets.CardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.text.MaskFormatter;
import javax.swing.tree.TreeNode;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Details pane for a single rule node in the rule editor. It is built with its owning RuleEditor,
 * which supplies message lookup, message formatting, the background colour and bundle state that
 * the pane and its model both read.
 */
public class RuleDetailsPane
        extends JPanel
        implements IDetailsPane
{
    private static final long serialVersionUID = 1;

    /**
     * Comma-separated scheme list used as the URL card's default. When the user's list holds the
     * same schemes in any order, the URL card leaves the "schemes" property out entirely instead
     * of storing them.
     */
    private static final String DEFAULT_ALLOWABLE_URL_SCHEMES = "http,https,ftp";

    public static final String LENGTH_FIELD_NAME = "LengthField";
    /**
     * Names given with setName to the parameter card panel and to the preview text area, so those
     * components can be found by name.
     */
    public static final String PARAMETER_PANE_NAME = "ParameterPane";
    public static final String PREVIEW_PANE_NAME = "PreviewPane";

    /**
     * Used only as component names on the range fields; the range card's property keys are
     * minInt/maxInt or minFloat/maxFloat instead.
     */
    public static final String MIN_RANGE_SETNAME = "min";
    public static final String MAX_RANGE_SETNAME = "max";
    /**
     * Also the date card's property key, because DateRuleType stores the combo value under the
     * combo's own name.
     */
    public static final String DATE_FORMAT_SETNAME = "pattern";

    /**
     * The custom variables table is padded with empty name/value pairs up to this many rows, so a
     * new custom rule shows three blank rows.
     */
    private static final int MIN_CUSTOM_VARIABLES = 3;
    private static final int LEFT_INSET = 13;
    private static final int COMBO_WIDTH = 100;

    private static final String FLOAT_MASK = "****************************************";

    private static ResourceLoader _resourceLoader = new ResourceLoader(RuleDetailsPane.class);
    /**
     * Primitive type names accepted by the Type rule. The array order is the combo's item order,
     * and the first entry is the value DataTypeRuleType writes in when no "type" property exists.
     */
    private static String[] _validTypes = new String[] { "int", "float", "double", "byte", "short", "long" };

    /**
     * Index order here is the order in which cards are added to the card panel; entries are keyed
     * by the rule type's description text.
     */
    private RuleComboInfo[] _ruleComboInfo; // Set in setRuleComboInfo()
    private JLabel _ruleTypeLabel = new JLabel();
    private ParameterPane _parameterPane; // set in ctor
    private JTextField _argumentsField = new JTextField();
    /**
     * Model currently shown. It stays null until setData runs, and every change listener calls
     * _data.setInfo, so setData must come before the user can edit.
     */
    private RuleDetailsInfo _data = null;
    /**
     * True while widgets are being filled from the model. setInfo does nothing while it is set,
     * which stops the events raised by those programmatic changes from reading partly loaded
     * widgets back into the model or recursing into setInfo.
     */
    private boolean _suspendUpdates = false;
    private RuleEditor _editor;
    private BundleLocationPane _bundleLocation; // Set in addErrorMsgSection()
    private JTextArea _msgPreview = new JTextArea();
    /**
     * Opens the message arguments dialog. Its enabled state is decided by the bundle location
     * pane's setComponentState, based on whether the message has any format elements.
     */
    private JButton _argDlgButton = new JButton();

    RuleDetailsPane(RuleEditor e)
    {
        super(new GridBagLayout());

        this.setBorder(new TitledTopBorder(_resourceLoader.resource("rule-details-title")));
        // _editor must be assigned before the cards are built, since CustomRuleType reads the
        // editor's background colour while building its components.
        _editor = e;

        // Must run before ParameterPane is constructed, because that constructor adds one card for
        // each entry of _ruleComboInfo and would otherwise see a null array.
        setRuleComboInfo();
        _parameterPane = new ParameterPane();
        buildComponents();
    }

    /**
     * Pairs each rule type's description with the card that edits its parameters. The description
     * string is the card key: setCardProperties looks cards up and shows them by
     * ValidationRuleTypeUtil.getTypeDescription, so both sides must produce the same text. Mask
     * and ValidWhen share ExpressionRuleType and differ only by the attribute name, which becomes
     * the property key and turns on the regular-expression syntax check for "regex" only.
     */
    private void setRuleComboInfo()
    {
        _ruleComboInfo = new RuleComboInfo[]
        {
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Required),
                                  new BasicRuleType(_resourceLoader.resource("required-rt-msg"))),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.CreditCard),
                                  new BasicRuleType(_resourceLoader.resource("credit-card-rt-msg"))),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Email),
                                  new BasicRuleType(_resourceLoader.resource("email-rt-msg"))),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.MinLength),
                                  new LengthRuleType(_resourceLoader.resource("min-length-rt-msg"))),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.MaxLength),
                                  new LengthRuleType(_resourceLoader.resource("max-length-rt-msg"))),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Range),
                                  new RangeRuleType()),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Date),
                                  new DateRuleType()),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Type),
                                  new DataTypeRuleType()),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Mask),
                                  new ExpressionRuleType(_resourceLoader.resource("mask-rt-msg"), "regex")),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.ValidWhen),
                                  new ExpressionRuleType(_resourceLoader.resource("valid-when-rt-msg"), "condition")),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.URL),
                                  new UrlRuleType()),
                new RuleComboInfo(ValidationRuleTypeUtil.getTypeDescription(ValidationRuleTypeUtil.RuleType.Custom),
                                  new CustomRuleType()) };
    }

    /**
     * Lays out the rule type row, then the parameter card panel spanning the full width, then the
     * message section. GridBagLayout places components in the order they are added, so this order
     * is the visual order.
     */
    private void buildComponents()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(15, LEFT_INSET, 5, 7);

        // The label sits in the first column; the next constraint uses REMAINDER so the rule type
        // text ends the row.
        this.add(new JLabel(_resourceLoader.resource("rule-type-label")), gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(15, 0, 5, 5);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        this.add(_ruleTypeLabel, gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, LEFT_INSET, 3, 5);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // REMAINDER gives the card panel its own full-width row below the rule type.
        this.add(_parameterPane, gbc);

        addErrorMsgSection();

        // Set fixed-size field widths
        //
        _ruleTypeLabel.setPreferredSize(new Dimension(COMBO_WIDTH, 22));
        // Both preferred and minimum sizes are fixed so GridBagLayout does not shrink the rule
        // type label when the dialog is narrowed.
        _ruleTypeLabel.setMinimumSize(new Dimension(COMBO_WIDTH, 22));

        // The preview is a JTextArea, whose default font differs from a label's, so it borrows the
        // label font to match the rest of the pane.
        _msgPreview.setFont(_ruleTypeLabel.getFont());
    }

    /**
     * Builds the message section: a bold heading, a read-only explanation, the bundle location
     * pane, the arguments row with its dialog button, and the preview area. The bundle location
     * pane is an anonymous subclass whose callbacks tie its changes back into this pane's model.
     */
    private void addErrorMsgSection()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(6, LEFT_INSET, 2, 0);

        JLabel sectionLabel = new JLabel(_resourceLoader.resource("error-msg-section-title"));
        Font font = sectionLabel.getFont();

        // Derives a bold version of the label's own font, keeping its name and size.
        sectionLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        this.add(sectionLabel, gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(2, LEFT_INSET, 2, 0);

        JTextArea errorMsgTextArea = new JTextArea(_resourceLoader.resource("error-msg-section-msg"));

        errorMsgTextArea.setRows(2);
        errorMsgTextArea.setEditable(false);
        errorMsgTextArea.setWrapStyleWord(true);
        errorMsgTextArea.setLineWrap(true);

        errorMsgTextArea.setOpaque(true);
        errorMsgTextArea.setFont(font);

        // With an editor background colour the read-only text is painted in it; without one, the
        // area is made transparent and disabled so it does not look like an editable field.
        if (_editor.getDefaultBackgroundColor() != null)
        {
            errorMsgTextArea.setBackground(_editor.getDefaultBackgroundColor());
        }
        else
        {
            errorMsgTextArea.setOpaque(false);
            errorMsgTextArea.setEnabled(false);
        }

        this.add(errorMsgTextArea, gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, LEFT_INSET, 2, 2);

        int labelWidth = 291;
        // The spacing comes from the resource bundle as text and is parsed as an Integer, so a
        // non-numeric resource value makes the constructor throw NumberFormatException.
        Integer bundleLabelComboSpace = new Integer(_resourceLoader.resource("bundle-label-combo-spacing"));

        // Subclass that keeps the argument button, preview and arguments field in step with the
        // selected message location, and sends every location, message or key change to setInfo.
        _bundleLocation = new BundleLocationPane(labelWidth, bundleLabelComboSpace, _editor,
                                                 _resourceLoader.resource("message-label"))
        {
            private static final long serialVersionUID = 1;

            // After the base refresh, the framework-default and default-bundle locations show the
            // model's computed preview and argument text, with the argument button enabled only
            // when the message has at least one format element. The file-annotation location
            // clears both fields and disables the button. If none of the three is selected, the
            // extra widgets are left as they were.
            protected void setComponentState()
            {
                super.setComponentState();
                // The format is built from the model's current message; getFormats() has one entry
                // per format element, so a message such as "{0} is required" gives length 1 and
                // enables the button.
                MessageFormat mf = RuleDetailsPane.this._editor.newMessageFormat(RuleDetailsPane.this._data._message);

                if (RuleDetailsPane.this._bundleLocation.isFrameworkDefaultSelected())
                {
                    _argDlgButton.setEnabled(mf.getFormats().length > 0);
                    _msgPreview.setText(RuleDetailsPane.this._data._preview);
                    _argumentsField.setText(RuleDetailsPane.this._data._argumentsAsStr);
                }
                else if (RuleDetailsPane.this._bundleLocation.isFileAnnotationSelected())
                {
                    _argDlgButton.setEnabled(false);
                    _msgPreview.setText(null);
                    _argumentsField.setText(null);
                }
                else if (RuleDetailsPane.this._bundleLocation.isDefaultMessageBundleSelected())
                {
                    _argDlgButton.setEnabled(mf.getFormats().length > 0);
                    _msgPreview.setText(RuleDetailsPane.this._data._preview);
                    _argumentsField.setText(RuleDetailsPane.this._data._argumentsAsStr);
                }
            }

            protected void messageLocationHasChanged()
            {
                // Each change callback just calls setInfo, which rereads the whole pane, so no
                // callback has to know which widget changed.
                RuleDetailsPane.this._data.setInfo(RuleDetailsPane.this);
            }

            protected void messageHasChanged()
            {
                RuleDetailsPane.this._data.setInfo(RuleDetailsPane.this);
            }

            protected void messageKeyHasChanged()
            {
                RuleDetailsPane.this._data.setInfo(RuleDetailsPane.this);
            }
        };
        this.add(_bundleLocation, gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, LEFT_INSET, 2, 7);
        this.add(new JLabel(_resourceLoader.resource("arg-label")), gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 0, 2, 2);

        this.add(_argumentsField, gbc);

        // Read-only and transparent: its text only ever comes from the model's _argumentsAsStr
        // through setComponentState.
        _argumentsField.setEditable(false);
        _argumentsField.setOpaque(false);
        _argumentsField.setPreferredSize(new Dimension(266, _argumentsField.getPreferredSize().height));
        _argumentsField.setMinimumSize(new Dimension(266, _argumentsField.getPreferredSize().height));

        gbc = new GridBagConstraints();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 0, 2, 4);
        gbc.fill = GridBagConstraints.NONE;

        // Try and be smart about the size of the arg button.
        //
        String butLabel = _resourceLoader.resource("arg-dlg-label");

        _argDlgButton.setText(butLabel);
        // This first minimum size is replaced below; the preferred size read here keeps the
        // button's natural height.
        _argDlgButton.setMinimumSize(_argDlgButton.getPreferredSize());

        // Try and be smart about how to set the sizes for the buttons, that is, to chop off as much as possible.
        //
        JLabel tlabel = new JLabel(butLabel);
        Dimension curPs = _argDlgButton.getPreferredSize();

        // The width is narrowed to the label text's width plus 10 pixels, while keeping the
        // button's own height, so the button takes less space than its default padding would give.
        _argDlgButton.setPreferredSize(new Dimension(tlabel.getPreferredSize().width + 10, curPs.height));
        _argDlgButton.setMinimumSize(new Dimension(tlabel.getPreferredSize().width + 10, curPs.height));

        this.add(_argDlgButton, gbc);

        _argDlgButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog works on the shown model. Option 0 is treated as acceptance: the key
                // combo is refreshed, the dialog's argument list replaces _newArgs, and setInfo
                // rebuilds the argument text, preview and validation. Any other option leaves the
                // model unchanged.
                MessageArgsDialog argsDlg = new MessageArgsDialog(_editor, _data);

                argsDlg.setVisible(true);

                if (argsDlg.getSelectionOption() == 0)
                {
                    _bundleLocation.updateKeyComboWithMessageKeys();

                    _data._newArgs = argsDlg.getMessageArgList();
                    _data.setInfo(RuleDetailsPane.this);
                }
            }
        });

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(2, LEFT_INSET, 2, 7);
        this.add(new JLabel(_resourceLoader.resource("preview-label")), gbc);

        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 0, 2, 2);

        this.add(_msgPreview, gbc);

        _msgPreview.setRows(3);
        _msgPreview.setEditable(false);
        _msgPreview.setOpaque(true);
        _msgPreview.setLineWrap(true);
        _msgPreview.setWrapStyleWord(true);

        _msgPreview.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.LIGHT_GRAY),
                                                                 BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        _msgPreview.setName(PREVIEW_PANE_NAME);

        // Same rule as the explanation text: paint with the editor's background colour when one is
        // given, otherwise make the area transparent and disabled.
        if (_editor.getDefaultBackgroundColor() != null)
        {
            _msgPreview.setBackground(_editor.getDefaultBackgroundColor());
        }
        else
        {
            _msgPreview.setOpaque(false);
            _msgPreview.setEnabled(false);
        }
    }

    /**
     * Only RuleDetailsInfo is accepted; other types fail the assertion when assertions are on, and
     * fail the cast otherwise. The model is stored first because setComponentData and the
     * listeners it may trigger read _data.
     */
    public void setData(Object data)
    {
        assert (data instanceof RuleDetailsInfo);

        RuleDetailsInfo rdInfo = (RuleDetailsInfo) data;
        _data = rdInfo;
        rdInfo.setComponentData(this);
    }

    public Object getData()
    {
        return _data;
    }

    /**
     * Returns a one-element array holding the bundle location pane's key combo.
     */
    public JComboBox[] getMessageKeyCombos()
    {
        return new JComboBox[] { _bundleLocation._keyCombo };
    }

    /**
     * Delegates to the current card, so focus lands on that rule type's first parameter field;
     * cards without parameters pass focus to the message section.
     */
    public void requestFocus()
    {
        _parameterPane.requestFocus();
    }

    /**
     * Enable or disable all components in this container.
     *
     * @param enabled true for enabled, false for disabled.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        _ruleTypeLabel.setEnabled(enabled);
        _parameterPane.setEnabled(enabled);
        _argumentsField.setEnabled(enabled);
        _bundleLocation.setEnabled(enabled);

        if (_argDlgButton.isEnabled() && (enabled == false))
        {
            _argDlgButton.setEnabled(enabled);
        }
    }

    /*
     * Card panel showing the parameters of the current rule type
     */
    private class ParameterPane
            extends CardPanel
    {
        private static final long serialVersionUID = 1;

        /**
         * Adds one card per rule type, keyed by the same description text that setCardProperties
         * and show later use to find it.
         */
        private ParameterPane()
        {
            for (int i = 0; i < _ruleComboInfo.length; i++)
            {
                addCard(_ruleComboInfo[i]._ruleName, _ruleComboInfo[i]._card);
            }

            this.setName(PARAMETER_PANE_NAME);
        }

        /**
         * Each card in _ruleComboInfo implements IPropertiesContainer, so the cast holds for every
         * card; each call builds a new map from the widgets.
         */
        Map getPropertiesOfCurrentCard()
        {
            return ((IPropertiesContainer) getCurrentCard()).getProperties();
        }

        /**
         * Loads the model's properties into the matching card with updates suspended, then
         * restores the previous flag rather than clearing it, so a call from setComponentData,
         * which has already suspended updates, stays suspended. The card is shown only after it
         * has been filled. The map is passed as is, so a card that writes into it
         * (DataTypeRuleType adds a missing "type") changes the model's own map.
         */
        private void setCardProperties(RuleDetailsInfo rdInfo)
        {
            Component comp = getComponentForCard(ValidationRuleTypeUtil.getTypeDescription(rdInfo._ruleType));

            assert (comp instanceof IPropertiesContainer);
            boolean wasSuspended = _suspendUpdates;
            _suspendUpdates = true;
            ((IPropertiesContainer) comp).setProperties(rdInfo._properties);
            _suspendUpdates = wasSuspended;

            show(ValidationRuleTypeUtil.getTypeDescription(rdInfo._ruleType));
        }

        String getErrorMsg()
        {
            return ((IPropertiesContainer) getCurrentCard()).getErrorMsg();
        }

        /**
         * With no card shown this returns a one-slot array, the same shape the parameterless cards
         * return, so callers can always write slot 0.
         */
        String[] getDefaultArgMessages()
        {
            if (getCurrentCard() == null)
            {
                return new String[1];
            }

            return ((IPropertiesContainer) getCurrentCard()).getDefaultArgMessages();
        }

        /**
         * Assumes a card is showing; getCurrentCard() returning null here would throw.
         */
        public void requestFocus()
        {
            getCurrentCard().requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            // Only the visible card is enabled or disabled; hidden cards keep their own state
            // until shown and toggled again.
            super.setEnabled(enabled);

            JPanel currentCard = (JPanel) getCurrentCard();

            if (currentCard != null)
            {
                currentCard.setEnabled(enabled);
            }
        }

    }

    /*
     * Rule name and the card that shows its parameters
     */
    private class RuleComboInfo
    {
        private String _ruleName;
        private JPanel _card;

        /**
         * Pairs a rule type's description, used as the card key, with the panel that edits that
         * type.
         */
        private RuleComboInfo(String rName, JPanel card)
        {
            _ruleName = rName;
            _card = card;
        }
    }

    /**
     * Card for rule types without parameters. It only shows an explanatory message, reports an
     * empty property map and no error, ignores any properties loaded into it, and supplies one
     * empty argument slot that setArgumentData later fills with the display name.
     */
    private class BasicRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;

        private BasicRuleType(String msg)
        {
            super(new BorderLayout());
            this.setBorder(BorderFactory.createEmptyBorder(0, 63, 0, 0));
            add(new JLabel(msg), BorderLayout.NORTH);
        }

        public Map<String, Object> getProperties()
        {
            return new HashMap<String, Object>();
        }

        public void setProperties(Map<String, Object> props)
        {
        }

        public String getErrorMsg()
        {
            return null;
        }

        public String[] getDefaultArgMessages()
        {
            return new String[1];
        }

        public void requestFocus()
        {
            // There is no parameter field here, so focus goes to the message section instead.
            _bundleLocation.requestFocus();
        }
    }

    /**
     * Card for the minimum and maximum length rules: a single numeric field whose trimmed text is
     * stored under the field's name, "chars".
     */
    private class LengthRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;

        private JFormattedTextField _lengthField; // set below

        private LengthRuleType(String msg)
        {
            super(new BorderLayout());

            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 26);
            gbc.gridheight = 2;
            gbc.weighty = 1;

            main.add(new JLabel(_resourceLoader.resource("length-label")), gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(0, 0, 5, 0);

            try
            {
                // "#####" accepts up to five digits. The mask itself is constant, so
                // ParseException is not expected; it is logged and asserted, and the constructor
                // returns early, leaving _lengthField null.
                _lengthField = new JFormattedTextField(new MaskFormatter("#####"));
            }
            catch (ParseException pe)
            {
                LoggingService.logException(NetuiUIPlugin.getDefault(), pe);
                assert (false) : "Unexpected exception";
                return;
            }
            _lengthField.setColumns(5);
            // PERSIST keeps whatever was typed when focus leaves, rather than reverting text the
            // formatter does not accept.
            _lengthField.setFocusLostBehavior(JFormattedTextField.PERSIST);
            _lengthField.addFocusListener(new RuleEditor.FormattedTextFieldFocusListener(_lengthField));
            main.add(_lengthField, gbc);

            // The field name is the property key used by getProperties, setProperties and the
            // model's parameter map.
            _lengthField.setName("chars");

            // Each key event runs setInfo, so the model, preview and error state follow the text
            // as it is typed.
            _lengthField.addKeyListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            main.add(new JLabel(msg), gbc);

            this.add(main, BorderLayout.WEST);
        }

        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            // Unfilled mask positions hold the formatter's placeholder, which defaults to a space,
            // so typing "12" gives text such as "12   " that trims to "12".
            props.put(_lengthField.getName(), _lengthField.getText().trim());

            return props;
        }

        /**
         * A missing, null or blank "chars" value clears the field by setting null text.
         */
        public void setProperties(Map<String, Object> props)
        {
            Object length = props.get(_lengthField.getName());
            String updateStr = null;

            if (length != null)
            {
                String lts = length.toString().trim();

                if (!StringUtil.isEmpty(lts))
                {
                    updateStr = lts;
                }
            }

            _lengthField.setText(updateStr);
        }

        /**
         * Blank text, placeholders included, gives the required-field message. Otherwise the
         * trimmed text must parse as an int; any text Integer.parseInt rejects gives the
         * must-be-a-number message. Null means the length is acceptable.
         */
        public String getErrorMsg()
        {
            String length = _lengthField.getText();

            if ((length == null) || StringUtil.isEmpty(length.trim()))
                return _resourceLoader.resource("required-field-msg", new Object[] { "Length" });
            else
            {
                try
                {
                    Integer.parseInt(length.trim()); // an exception will be thrown if not a number
                }
                catch (NumberFormatException nfe)
                {
                    return _resourceLoader.resource("must-be-a-number-msg", new Object[] { "Length" });
                }
            }

            return null;
        }

        /**
         * Slot 0 is left null for the display name that setArgumentData inserts; slot 1 is the
         * length, so with a length of 10 a message's {1} shows "10".
         */
        public String[] getDefaultArgMessages()
        {
            String[] args = new String[2];

            args[1] = _lengthField.getText().trim();

            return args;
        }

        public void requestFocus()
        {
            _lengthField.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            // Opacity follows the enabled state so a disabled field does not look editable.
            super.setEnabled(enabled);
            _lengthField.setEnabled(enabled);
            _lengthField.setOpaque(enabled);
        }
    }

    /**
     * Card for URL rules: a radio choice between a listed set of schemes and all schemes, plus
     * checkboxes for fragments and double slashes. Its property keys are "schemes" (a List of
     * strings), "allowAllSchemes", "disallowFragments" and "allowTwoSlashes".
     */
    private class UrlRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;

        private JRadioButton _allowableSchemesButton = new JRadioButton(_resourceLoader.resource("allowable-schemes-text"));
        private JRadioButton _allowAllSchemesButton = new JRadioButton(_resourceLoader.resource("allow-all-schemes-text"));
        private JTextField _allowableSchemesField = new JTextField(25);
        private JCheckBox _allowFragmentsCheckBox = new JCheckBox(_resourceLoader.resource("allow-fragments-text"));

        private JCheckBox _allowDoubleSlashesCheckBox = new JCheckBox(_resourceLoader.resource("allow-double-slashes-text"));

        private UrlRuleType()
        {
            super(new GridBagLayout());
            buildComponents();
        }

        private void buildComponents()
        {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 5);
            this.add(_allowableSchemesButton, gbc);

            // Choosing the listed-schemes option makes the field editable, fills in the default
            // list if the field is blank, and then updates the model.
            _allowableSchemesButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setSchemesFieldState(true);

                    // Do this to be nice...
                    //
                    if (StringUtil.isEmpty(_allowableSchemesField.getText().trim()))
                    {
                        _allowableSchemesField.setText(DEFAULT_ALLOWABLE_URL_SCHEMES);
                    }
                    _data.setInfo(RuleDetailsPane.this);
                }
            });

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            this.add(_allowableSchemesField, gbc);

            // Typing in the scheme list updates the model on each key event.
            _allowableSchemesField.addKeyListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 10, 5);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            this.add(_allowAllSchemesButton, gbc);

            // Choosing all schemes locks the field; its text is kept but getProperties ignores it
            // while this option is selected.
            _allowAllSchemesButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setSchemesFieldState(false);
                    _data.setInfo(RuleDetailsPane.this);
                }
            });

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            this.add(_allowFragmentsCheckBox, gbc);

            _allowFragmentsCheckBox.addActionListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 0, 5);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;

            this.add(_allowDoubleSlashesCheckBox, gbc);
            _allowDoubleSlashesCheckBox.addActionListener(new RulePaneChangeListener());

            // The group makes the two scheme radio buttons mutually exclusive.
            ButtonGroup bg = new ButtonGroup();

            bg.add(_allowableSchemesButton);
            bg.add(_allowAllSchemesButton);
        }

        /**
         * With the list option, schemes are stored only when they differ from the default: "ftp,
         * http,https" stores no "schemes" key, while "http,mailto" stores [http, mailto]. With the
         * all-schemes option only allowAllSchemes=TRUE is stored. "disallowFragments" is always
         * written as the inverse of the fragments checkbox.
         */
        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            if (_allowableSchemesButton.isSelected())
            {
                String userDeefinedSchemes = _allowableSchemesField.getText().trim();

                if (!doSchemesMatchDefault(userDeefinedSchemes))
                {
                    props.put("schemes", getSchemesAsList(userDeefinedSchemes));
                }
            }
            else
            {
                // Omit the allowable schemes list
                //
                props.put("allowAllSchemes", Boolean.TRUE);
            }

            props.put("disallowFragments", _allowFragmentsCheckBox.isSelected() ? Boolean.FALSE : Boolean.TRUE);

            // Only include key if checked to avoid persisting value.
            //
            if (_allowDoubleSlashesCheckBox.isSelected())
            {
                props.put("allowTwoSlashes", Boolean.TRUE);
            }

            return props;
        }

        /**
         * A null or empty map means nothing was set, so defaults apply. allowAllSchemes counts
         * only as a Boolean TRUE. A missing "schemes" key, or one that joins to empty text, shows
         * the default list. A missing "disallowFragments" leaves fragments allowed, and the
         * double-slash box is checked only for a Boolean TRUE.
         */
        @SuppressWarnings("unchecked")
        public void setProperties(Map<String, Object> props)
        {
            // Empty map implies nothing is set, so use defaults
            //
            if ((props == null) || (props.size() == 0))
            {
                setDefaults();
                return;
            }

            Object allowAllSchemesProp = props.get("allowAllSchemes");
            // Any non-Boolean value, or a missing key, counts as false and selects the
            // listed-schemes option.
            boolean allowAllSchemes = ((allowAllSchemesProp instanceof Boolean) && (((Boolean) allowAllSchemesProp).booleanValue()));

            // Hook up the buttons
            //
            _allowableSchemesButton.setSelected(!allowAllSchemes);
            _allowAllSchemesButton.setSelected(allowAllSchemes);

            String schemesText = "";

            if (!allowAllSchemes)
            {
                Object schemesTextProp = props.get("schemes");

                if (schemesTextProp != null)
                {
                    assert (schemesTextProp instanceof List);

                    schemesText = getSchemesAsStr((List<String>) schemesTextProp);

                    if (StringUtil.isEmpty(schemesText))
                    {
                        schemesText = DEFAULT_ALLOWABLE_URL_SCHEMES;
                    }
                }
                else
                {
                    schemesText = DEFAULT_ALLOWABLE_URL_SCHEMES;
                }
                setSchemesFieldState(true);
            }
            else
            {
                setSchemesFieldState(false);
            }
            _allowableSchemesField.setText(schemesText);

            Object disallowFragsProp = props.get("disallowFragments");

            // The checkbox is cleared only when disallowFragments is Boolean TRUE; FALSE, absent
            // or non-Boolean values all leave fragments allowed.
            _allowFragmentsCheckBox.setSelected(!(disallowFragsProp instanceof Boolean) ||
                                                !((Boolean) disallowFragsProp).booleanValue());

            // Only use this in the case where the value is true.
            //
            Object doubleSlashProp = props.get("allowTwoSlashes");

            _allowDoubleSlashesCheckBox.setSelected((doubleSlashProp instanceof Boolean) &&
                                                    ((Boolean) doubleSlashProp).booleanValue());
        }

        /**
         * Only the listed-schemes option is checked. Blank text or the exact default string passes
         * without tokenizing; otherwise each comma-separated token must be a valid scheme, and the
         * first bad one is named in the message, e.g. "http,ht tp" reports "ht tp". Empty tokens,
         * as in "http,,ftp", are skipped by StringTokenizer and cause no error.
         */
        public String getErrorMsg()
        {
            if (_allowableSchemesButton.isSelected())
            {
                String schemes = _allowableSchemesField.getText().trim();

                if (StringUtil.isEmpty(schemes) || schemes.equals(DEFAULT_ALLOWABLE_URL_SCHEMES))
                {
                    return null;
                }

                StringTokenizer st = new StringTokenizer(schemes, ",");

                while (st.hasMoreTokens())
                {
                    String nextScheme = st.nextToken();

                    if (!isValidScheme(nextScheme))
                    {
                        return _resourceLoader.resource("invalid-scheme-msg", new Object[] { nextScheme });
                    }
                }
            }

            return null;
        }

        /**
         * True when the user's list has exactly as many tokens as the default and each trimmed
         * token is one of the default schemes. For example "https, ftp,http" matches, while
         * "http,https" fails the count check.
         */
        private boolean doSchemesMatchDefault(String userDefinedSchemes)
        {
            List<String> defaultSchemes = getSchemesAsList(DEFAULT_ALLOWABLE_URL_SCHEMES);
            String trimmedSchemes = userDefinedSchemes.trim();
            StringTokenizer stUserDefinedSchemes = new StringTokenizer(trimmedSchemes, ",");

            // First check for obvious mismatch which is that there are more or
            // fewer user-defined schemes than there are default ones. Then, since we
            // have ensured that there are exactly the same number of default another
            // user-defined schemes, check that for every user-defined scheme, there
            // is a matching default one.
            //
            if (stUserDefinedSchemes.countTokens() != defaultSchemes.size())
            {
                return false;
            }

            while (stUserDefinedSchemes.hasMoreTokens())
            {
                String nextScheme = stUserDefinedSchemes.nextToken().trim();

                if (!defaultSchemes.contains(nextScheme))
                {
                    return false;
                }
            }

            return true;
        }

        /**
         * A scheme must start with a letter, and every later character must be a letter, digit,
         * '+', '-' or '.'. So "svn+ssh" and "h2.x" pass, while "1http", "ht_tp" and blank text
         * fail. Character.isLetter also accepts non-ASCII letters.
         */
        private boolean isValidScheme(String scheme)
        {
            String schemeMinusBlanks = scheme.trim();

            if (StringUtil.isEmpty(schemeMinusBlanks))
            {
                return false;
            }

            // Scheme must always begin with a letter...
            //
            if (!Character.isLetter(schemeMinusBlanks.charAt(0)))
            {
                return false;
            }

            // Then scheme may contain any number of these characters
            //
            for (int i = 1; i < schemeMinusBlanks.length(); i++)
            {
                char theChar = schemeMinusBlanks.charAt(i);

                if (Character.isDigit(theChar))
                {
                    continue;
                }
                if (Character.isLetter(theChar))
                {
                    continue;
                }

                if (theChar == '+')
                {
                    continue;
                }
                if (theChar == '-')
                {
                    continue;
                }
                if (theChar == '.')
                {
                    continue;
                }

                return false;
            }
            return true;
        }

        public String[] getDefaultArgMessages()
        {
            // URL rules contribute no parameter values to the message, only slot 0 for the display
            // name.
            return new String[1];
        }

        public void requestFocus()
        {
            _allowableSchemesButton.requestFocus();
        }

        /**
         * Defaults used for an empty property map: the default scheme list selected and editable,
         * fragments allowed, double slashes not allowed.
         */
        private void setDefaults()
        {
            _allowableSchemesButton.setSelected(true);
            _allowableSchemesField.setText(DEFAULT_ALLOWABLE_URL_SCHEMES);
            _allowAllSchemesButton.setSelected(false);
            _allowFragmentsCheckBox.setSelected(true);
            _allowDoubleSlashesCheckBox.setSelected(false);

            // This is here for the case where we might be reusing this panel
            // and need to fix state of field...
            //
            setSchemesFieldState(true);
        }

        /**
         * Editable, enabled and opaque all follow one flag, so a locked scheme field looks
         * inactive.
         */
        private void setSchemesFieldState(boolean enabled)
        {
            _allowableSchemesField.setEditable(enabled);
            _allowableSchemesField.setEnabled(enabled);
            _allowableSchemesField.setOpaque(enabled);
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            // The scheme field is enabled here regardless of which radio button is chosen; its
            // editable flag, set through setSchemesFieldState, is left unchanged.
            super.setEnabled(enabled);
            _allowableSchemesButton.setEnabled(enabled);
            _allowAllSchemesButton.setEnabled(enabled);

            _allowableSchemesField.setEnabled(enabled);
            _allowableSchemesField.setOpaque(enabled);

            _allowFragmentsCheckBox.setEnabled(enabled);

            _allowDoubleSlashesCheckBox.setEnabled(enabled);
        }

        /**
         * Splits on commas and trims each token; empty tokens are skipped, so "http,,ftp " gives
         * [http, ftp].
         */
        private List<String> getSchemesAsList(String schemes)
        {
            List<String> schemesAsList = new ArrayList<String>();

            StringTokenizer st = new StringTokenizer(schemes.trim(), ",");

            while (st.hasMoreTokens())
            {
                schemesAsList.add(st.nextToken().trim());
            }

            return schemesAsList;
        }

        /**
         * Joins with bare commas, no spaces: [http, mailto] gives "http,mailto", and an empty list
         * gives "", which setProperties then replaces with the default list.
         */
        private String getSchemesAsStr(List<String> schemesAsList)
        {
            assert schemesAsList != null;
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < schemesAsList.size(); i++)
            {
                buf.append(schemesAsList.get(i));
                if (i < (schemesAsList.size() - 1))
                {
                    buf.append(",");
                }
            }
            return buf.toString();
        }
    }

    /**
     * Card for rules that take one text expression. The attribute name given to the constructor is
     * the field name and the property key, "regex" for Mask and "condition" for ValidWhen.
     */
    private class ExpressionRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;
        private JTextField _expressionField = new JTextField(35);
        private String _attrName;

        private ExpressionRuleType(String msg, String attrName)
        {
            super(new BorderLayout());
            _attrName = attrName;

            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 6);
            gbc.gridheight = 2;
            gbc.weighty = 1;

            main.add(new JLabel(_resourceLoader.resource("expression-label")), gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(0, 0, 5, 0);
            main.add(_expressionField, gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            main.add(new JLabel(msg), gbc);

            this.add(main, BorderLayout.WEST);

            _expressionField.setName(_attrName);

            _expressionField.addKeyListener(new RulePaneChangeListener());
        }

        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            // The trimmed text is stored under the attribute name, so the property map holds one
            // entry.
            props.put(_expressionField.getName(), _expressionField.getText().trim());

            return props;
        }

        public void setProperties(Map<String, Object> props)
        {
            // A missing key sets null text, which clears the field.
            _expressionField.setText((String) props.get(_expressionField.getName()));
        }

        /**
         * Blank text gives the required-field message. For "regex" the untrimmed text must also
         * compile with java.util.regex.Pattern, so an unbalanced "(" gives the invalid-expression
         * message; "condition" text gets no syntax check.
         */
        public String getErrorMsg()
        {
            String exp = _expressionField.getText();

            if ((exp == null) || StringUtil.isEmpty(exp.trim()))
                return _resourceLoader.resource("required-field-msg", new Object[] { "Expression" });

            if (_attrName.equals("regex"))
            {
                try
                {
                    Pattern.compile(exp);
                }
                catch (PatternSyntaxException pse)
                {
                    return _resourceLoader.resource("invalid-reg-exp-msg");
                }
            }
            return null;
        }

        public String[] getDefaultArgMessages()
        {
            return new String[1];
        }

        public void requestFocus()
        {
            _expressionField.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            _expressionField.setEnabled(enabled);
            _expressionField.setOpaque(enabled);
        }
    }

    /**
     * Card for range rules: minimum and maximum fields holding integer or decimal text, validated
     * as floats and stored under int or float keys depending on whether either value has a decimal
     * point.
     */
    private class RangeRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;
        private JFormattedTextField _minRange; // set below
        private JFormattedTextField _maxRange; // set below

        private RangeRuleType()
        {
            super(new BorderLayout());
            buildComponents();
        }

        /**
         * Both fields use a separate MaskFormatter built from the same mask; if either mask fails
         * to parse, the build stops early and leaves later fields null.
         */
        private void buildComponents()
        {

            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 19);
            gbc.gridheight = 2;
            gbc.weighty = 1;

            main.add(new JLabel(_resourceLoader.resource("range-label")), gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 4);

            MaskFormatter mf;

            try
            {
                // Each '*' in the mask accepts any character in one position; setValidCharacters
                // below narrows that to digits, '-' and '.'.
                mf = new MaskFormatter(FLOAT_MASK);
            }
            catch (ParseException pe)
            {
                LoggingService.logException(NetuiUIPlugin.getDefault(), pe);
                assert (false) : "Unexpected exception";
                return;
            }
            mf.setValidCharacters("-.0123456789");

            _minRange = new JFormattedTextField(mf);
            _minRange.setColumns(5);
            // FloatFormatKeyHandler filters typed characters, while RulePaneChangeListener, added
            // below, updates the model on key press and release.
            _minRange.addKeyListener(new FloatFormatKeyHandler());
            _minRange.setFocusLostBehavior(JFormattedTextField.PERSIST);

            main.add(_minRange, gbc);

            _minRange.addKeyListener(new RulePaneChangeListener());
            _minRange.addFocusListener(new RuleEditor.FormattedTextFieldFocusListener(_minRange));

            _minRange.setName(MIN_RANGE_SETNAME);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 4);
            // Plain separator label between the minimum and maximum fields.
            main.add(new JLabel("-"), gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(0, 0, 5, 0);

            try
            {
                mf = new MaskFormatter(FLOAT_MASK);
            }
            catch (ParseException pe)
            {
                LoggingService.logException(NetuiUIPlugin.getDefault(), pe);
                assert (false) : "Unexpected exception";
                return;
            }
            mf.setValidCharacters("-.0123456789");

            _maxRange = new JFormattedTextField(mf);
            _maxRange.setColumns(5);
            _maxRange.setFocusLostBehavior(JFormattedTextField.PERSIST);
            _maxRange.addKeyListener(new FloatFormatKeyHandler());
            main.add(_maxRange, gbc);

            _maxRange.addKeyListener(new RulePaneChangeListener());
            _maxRange.addFocusListener(new RuleEditor.FormattedTextFieldFocusListener(_maxRange));

            _maxRange.setName(MAX_RANGE_SETNAME);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            main.add(new JLabel(_resourceLoader.resource("range-rt-msg")), gbc);

            this.add(main, BorderLayout.WEST);
        }

        /**
         * If either trimmed value has a '.', both are stored as float properties: min "1" and max
         * "2.5" give minFloat "1" and maxFloat "2.5". Otherwise min "1" and max "10" give minInt
         * and maxInt.
         */
        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            String minRange = _minRange.getText().trim();
            String maxRange = _maxRange.getText().trim();

            boolean isFloat = (minRange.indexOf(".") != -1) || (maxRange.indexOf(".") != -1);

            if (isFloat)
            {
                props.put("minFloat", minRange);
                props.put("maxFloat", maxRange);
            }
            else
            {
                props.put("minInt", minRange);
                props.put("maxInt", maxRange);
            }
            return props;
        }

        /**
         * Float keys take precedence over int keys for each bound separately. A missing or blank
         * value clears that field.
         */
        public void setProperties(Map<String, Object> props)
        {
            Object minRange = props.get("minFloat");

            if (minRange == null)
            {
                minRange = (props.get("minInt"));
            }

            String updateStr = null;

            if (minRange != null)
            {
                String lts = minRange.toString().trim();

                if (!StringUtil.isEmpty(lts))
                {
                    updateStr = lts;
                }
            }
            _minRange.setText(updateStr);

            Object maxRange = props.get("maxFloat");

            if (maxRange == null)
            {
                maxRange = (props.get("maxInt"));
            }
            updateStr = null;

            if (maxRange != null)
            {
                String lts = maxRange.toString().trim();

                if (!StringUtil.isEmpty(lts))
                {
                    updateStr = lts;
                }
            }
            _maxRange.setText(updateStr);
        }

        /**
         * Checks run in a fixed order and stop at the first failure: missing minimum, missing
         * maximum, non-numeric minimum, non-numeric maximum, then maximum below minimum. Minimum 5
         * with maximum 3 gives max-lt-min, while equal bounds pass.
         */
        public String getErrorMsg()
        {
            String min = _minRange.getText();
            String max = _maxRange.getText();

            if ((min == null) || StringUtil.isEmpty(min.trim()))
            {
                return _resourceLoader.resource("required-field-msg", new Object[] { "Minimum" });
            }

            if ((max == null) || StringUtil.isEmpty(max.trim()))
            {
                return _resourceLoader.resource("required-field-msg", new Object[] { "Maximum" });
            }
            else
            {
                try
                {
                    Float.parseFloat(min.trim()); // an exception will be thrown if not a number
                }
                catch (NumberFormatException nfe)
                {
                    return _resourceLoader.resource("must-be-a-number-msg", new Object[] { "Minimum" });
                }

                try
                {
                    Float.parseFloat(max.trim()); // an exception will be thrown if not a number
                }
                catch (NumberFormatException nfe)
                {
                    return _resourceLoader.resource("must-be-a-number-msg", new Object[] { "Maximum" });
                }

                // Both strings parsed successfully above, so these Float constructions cannot fail
                // here; the check is strict, so a zero-width range passes.
                if (new Float(max).floatValue() < new Float(min).floatValue())
                {
                    return _resourceLoader.resource("max-lt-min-msg");
                }
            }

            return null;
        }

        /**
         * Slot 1 is the minimum and slot 2 the maximum, so a message's {1} and {2} show the
         * bounds; slot 0 is left for the display name.
         */
        public String[] getDefaultArgMessages()
        {
            String[] args = new String[3];

            args[1] = _minRange.getText().trim();
            args[2] = _maxRange.getText().trim();

            return args;
        }

        public void requestFocus()
        {
            _minRange.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            _minRange.setEnabled(enabled);
            _maxRange.setEnabled(enabled);
            _minRange.setOpaque(enabled);
            _maxRange.setOpaque(enabled);
        }

        /**
         * Rejects a second decimal point and any '-' typed anywhere but the start, so "-3.5" can
         * be typed while "3.5." and "3-" cannot. The check reads the text before the typed key is
         * inserted, and consuming the event drops the character.
         */
        private class FloatFormatKeyHandler
                extends KeyAdapter
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                char key = e.getKeyChar();

                if (key == '.')
                {
                    if (((JTextField) e.getSource()).getText().indexOf('.') != -1)
                    {
                        e.consume();
                    }
                }
                else if (key == '-')
                {
                    // A caret at position 0 is the only place a minus sign is accepted.
                    if (((JTextField) e.getSource()).getCaretPosition() != 0)
                    {
                        e.consume();
                    }
                }
            }
        }
    }

    /**
     * Card for date rules: an editable combo of preset patterns plus a strict-validation checkbox,
     * stored under "pattern" and "strict".
     */
    private class DateRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;
        private JComboBox _dateCombo = new JComboBox(); // set below
        private JCheckBox _strictValidation = new JCheckBox(); // set below

        /**
         * Preset patterns offered as combo items; because the combo is editable, other patterns
         * can be typed as well.
         */
        private String[] _dateFormats = new String[] { "mm/dd/yy", "mm/dd/yyyy", "mm-dd-yy", "mm-dd-yyyy",
                                                       "mm.dd.yy", "mm.dd.yyyy", "mm/yy", "mm-yy", "mm.yy" };

        private DateRuleType()
        {
            super(new BorderLayout());
            buildComponents();

            _dateCombo.setName(DATE_FORMAT_SETNAME);
            _strictValidation.setName("strict");
        }

        private void buildComponents()
        {
            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 24);
            gbc.gridheight = 2;
            gbc.weighty = 1;

            main.add(new JLabel(_resourceLoader.resource("date-label")), gbc);

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 4);

            for (int i = 0; i < _dateFormats.length; i++)
            {
                _dateCombo.addItem(_dateFormats[i]);
            }
            _dateCombo.setEditable(true);

            // The item listener covers picks from the list; the key listener on the combo's text
            // editor covers typed patterns that are not list items.
            _dateCombo.addItemListener(new RulePaneChangeListener());
            Component comp = _dateCombo.getEditor().getEditorComponent();

            assert (comp instanceof JTextField);
            ((JTextField) comp).addKeyListener(new RulePaneChangeListener());

            Dimension dim = _dateCombo.getPreferredSize();

            _dateCombo.setPreferredSize(new Dimension(COMBO_WIDTH, dim.height));
            _dateCombo.setMinimumSize(new Dimension(COMBO_WIDTH, dim.height));

            main.add(_dateCombo, gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 2);
            main.add(_strictValidation, gbc);
            _strictValidation.addActionListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(0, 0, 5, 0);
            main.add(new JLabel(_resourceLoader.resource("strict-validation-label")), gbc);

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            main.add(new JLabel(_resourceLoader.resource("date-rt-msg")), gbc);

            this.add(main, BorderLayout.WEST);
        }

        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            // The combo's selected item is stored under "pattern"; "strict" is always written as a
            // Boolean, even when it is false.
            props.put(_dateCombo.getName(), _dateCombo.getSelectedItem());
            props.put("strict", new Boolean(_strictValidation.isSelected()));

            return props;
        }

        public void setProperties(Map<String, Object> props)
        {
            // A missing pattern selects null; a missing "strict" leaves the box unchecked.
            _dateCombo.setSelectedItem(props.get(_dateCombo.getName()));

            Boolean strict = (Boolean) props.get("strict");

            _strictValidation.setSelected((strict != null) && strict.booleanValue());
        }

        /**
         * Requires both a selected item and non-blank editor text, so erasing the typed text
         * reports the date as required even if an item was selected earlier.
         */
        public String getErrorMsg()
        {
            Component comp = _dateCombo.getEditor().getEditorComponent();
            assert (comp instanceof JTextField);
            JTextField textField = (JTextField) comp;

            if ((_dateCombo.getSelectedItem() != null) && !StringUtil.isEmpty(textField.getText().trim()))
            {
                return null;
            }

            return _resourceLoader.resource("required-field-msg", new Object[] { "Date" });
        }

        public String[] getDefaultArgMessages()
        {
            return new String[1];
        }

        public void requestFocus()
        {
            _dateCombo.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            _dateCombo.setEnabled(enabled);

            // Editability follows the enabled state, so a disabled combo cannot take typed text.
            _dateCombo.setEditable(enabled);
            _dateCombo.setOpaque(enabled);
        }
    }

    /**
     * Card for the Type rule: an editable combo of primitive type names, stored under "type". The
     * stored value may be a String or an ITypeBinding.
     */
    private class DataTypeRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;
        private JComboBox _dataTypeCombo = new JComboBox(); // set below

        private DataTypeRuleType()
        {
            super(new BorderLayout());
            buildComponents();
        }

        private void buildComponents()
        {
            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 8);
            gbc.gridheight = 2;
            gbc.weighty = 1;

            main.add(new JLabel(_resourceLoader.resource("data-type-label")), gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 4);
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            // Items are added in _validTypes order, so the first primitive name is listed first.
            for (int i = 0; i < _validTypes.length; i++)
            {
                _dataTypeCombo.addItem(_validTypes[i]);
            }

            // Set combo to be editable
            Dimension dim = _dataTypeCombo.getPreferredSize();

            _dataTypeCombo.setEditable(true);
            _dataTypeCombo.setPreferredSize(new Dimension(COMBO_WIDTH, dim.height));
            _dataTypeCombo.setMinimumSize(new Dimension(COMBO_WIDTH, dim.height));

            main.add(_dataTypeCombo, gbc);

            // This listener works for when an item in the combo list is selected.
            //
            _dataTypeCombo.addItemListener(new RulePaneChangeListener());

            // This listener works for when an item is typed into the combo and no list items are selected.
            //
            Component comp = _dataTypeCombo.getEditor().getEditorComponent();

            assert (comp instanceof JTextField);
            ((JTextField) comp).addKeyListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            main.add(new JLabel(_resourceLoader.resource("type-rt-msg")), gbc);

            this.add(main, BorderLayout.WEST);
        }

        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();
            // The selected item is stored as is; for an editable combo it is the committed typed
            // text or the picked item.
            Object selItem = _dataTypeCombo.getSelectedItem();

            props.put("type", selItem);

            return props;
        }

        /**
         * A missing "type" is written into the given map as the first valid type, which is the
         * model's own parameter map when called through setCardProperties. Bindings are turned
         * into their names and a trailing ".class" is cut, so "long.class" shows as "long".
         */
        public void setProperties(Map<String, Object> props)
        {
            Object o = props.get("type");

            if (o == null)
            {
                props.put("type", _validTypes[0]);
                o = _validTypes[0];
            }
            assert (o instanceof String) || (o instanceof ITypeBinding) : "expected String or ITypeBinding, got " +
                                                                          o.getClass();

            String dataType = getDataTypeForItem(o);

            if (dataType != null)
            {
                int ext = dataType.lastIndexOf(".class");

                if (ext != -1)
                    dataType = dataType.substring(0, ext);
            }

            // A non-editable JComboBox ignores setSelectedItem for values not in its list, and
            // setEnabled(false) turns editability off, so it is turned back on to let a value such
            // as a class name display.
            _dataTypeCombo.setEditable(true);
            _dataTypeCombo.setSelectedItem(dataType);
        }

        /**
         * Editor text that differs from the selected item, such as typed but uncommitted text, is
         * what gets checked. Any name outside _validTypes gives the must-be-primitive message:
         * "char" fails, and so does blank text, since empty text is not null and reaches the type
         * check instead of the required check.
         */
        public String getErrorMsg()
        {
            Object selItem = _dataTypeCombo.getSelectedItem();
            Component comp = _dataTypeCombo.getEditor().getEditorComponent();
            assert (comp instanceof JTextField);
            String textItem = ((JTextField) comp).getText();

            // If these aren't equal, then use textItem.
            //
            if (!ObjectUtil.areEqual(selItem, textItem))
            {
                selItem = textItem;
            }

            if (selItem == null)
                return _resourceLoader.resource("required-field-msg", new Object[] { "Type" });

            String dataType = getDataTypeForItem(selItem);

            if (!isValidPrimitiveType(dataType))
            {
                return _resourceLoader.resource("data-type-must-be-primitive");
            }

            return null;
        }

        public String[] getDefaultArgMessages()
        {
            return new String[1];
        }

        public void requestFocus()
        {
            _dataTypeCombo.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            _dataTypeCombo.setEnabled(enabled);

            _dataTypeCombo.setEditable(enabled);
            _dataTypeCombo.setOpaque(enabled);
        }
    }

    /**
     * Card for custom rules: a rule name, a hidden arguments field and a table of name/value
     * variables. Properties are "rule", "variables" and "customValidatorConfigs", a list of string
     * pairs.
     */
    private class CustomRuleType
            extends JPanel
            implements IPropertiesContainer
    {
        private static final long serialVersionUID = 1;
        private JTextField _ruleName = new JTextField(11);
        private JTextField _args = new JTextField(14); // Not used in UI...
        private CustomVarsTableModel _variablesTableModel = new CustomVarsTableModel();
        private JTable _variableTable = new JTable(_variablesTableModel);
        private JButton _insertVarButton = new JButton(_resourceLoader.resource("new-variable-button-label"));
        private JButton _deleteVarButton = new JButton(_resourceLoader.resource("delete-variable-button-label"));

        private CustomRuleType()
        {
            super(new BorderLayout());
            buildComponents();
        }

        private void buildComponents()
        {
            JPanel main = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 5, 8);

            JLabel label = new JLabel(_resourceLoader.resource("rule-name-label"));

            main.add(label, gbc);

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 6);

            main.add(_ruleName, gbc);

            _ruleName.addKeyListener(new RulePaneChangeListener());

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            JTextArea textA = new JTextArea(_resourceLoader.resource("custom-rt-msg"));

            textA.setEditable(false);

            textA.setOpaque(true);
            textA.setRows(2);
            textA.setFont(label.getFont());

            // Same background rule as the pane's own explanation text.
            if (_editor.getDefaultBackgroundColor() != null)
            {
                textA.setBackground(_editor.getDefaultBackgroundColor());
            }
            else
            {
                textA.setOpaque(false);
                textA.setEnabled(false);
            }

            main.add(textA, gbc);

            // variableControls is the sub panel that contains the variable name label
            // and button controls.
            //
            JPanel variableControls = new JPanel(new GridLayout(3, 1, 0, 2));

            variableControls.add(new JLabel(_resourceLoader.resource("variable-name-label")));
            variableControls.add(_insertVarButton);
            variableControls.add(_deleteVarButton);

            // The delete button starts disabled; DeleteVarButtonFocusListener turns it on while
            // the table or a cell editor has focus.
            _deleteVarButton.setEnabled(false);

            _insertVarButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // A blank pair is appended to the backing list and the same row index is
                    // passed to insertRow, which notifies the table; the cell values shown come
                    // from _variables through the overridden getValueAt.
                    int newRow = _variablesTableModel._variables.size();
                    Pair<String, String> nameValPair = new Pair<String, String>("", "");

                    _variablesTableModel._variables.add(nameValPair);
                    _variablesTableModel.insertRow(newRow, new String[] { "", "" });
                }
            });

            _deleteVarButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // With no selected row there is nothing to clear.
                    int row = _variableTable.getSelectedRow();

                    if (row == -1)
                    {
                        return;
                    }

                    // Note: must do this before updating model.
                    // Instead of removing row, just empty contents
                    //
                    _variablesTableModel.setValueAt("", row, 0);
                    _variablesTableModel.setValueAt("", row, 1);

                    // This is only necessary if edited, but it's not clear
                    // how to determine this from the event, so do always.
                    //
                    int col = _variableTable.getSelectedColumn();

                    if ((col == 0) || (col == 1))
                    {
                        // Every String cell uses the KeyListenerCellEditor installed as the
                        // table's default editor, so the cast holds for both columns.
                        KeyListenerCellEditor cellEd = (KeyListenerCellEditor) _variableTable.getCellEditor(row, col);

                        cellEd.updateCellEditorValue("");
                    }
                    // The row stays in place as an empty pair, which validation accepts because
                    // both halves are blank.
                    _variablesTableModel.fireTableDataChanged();
                }
            });

            gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 0, 5, 8);

            main.add(variableControls, gbc);
            gbc = new GridBagConstraints();

            gbc.insets = new Insets(5, 0, 5, 8);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;

            _variableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Single-row selection with column selection off, so the delete button acts on exactly
            // one row.
            _variableTable.setColumnSelectionAllowed(false);
            // Each String cell's editor copies keystrokes straight into the model, so edits count
            // before the cell edit is committed.
            _variableTable.setDefaultEditor(String.class, new KeyListenerCellEditor());
            // The table's focus listener turns the delete button on and off together with the cell
            // editors' focus.
            _variableTable.addFocusListener(new DeleteVarButtonFocusListener());

            JTableHeader header = _variableTable.getTableHeader();

            header.setReorderingAllowed(false);
            // Column reordering is disabled, so view column 0 is always the model's name column
            // that setValueAt and the delete action write to.
            header.setBackground(new Color(208, 224, 240));

            JScrollPane scroller = new JScrollPane(_variableTable);

            scroller.setPreferredSize(new Dimension(300, 71));
            main.add(scroller, gbc);

            this.add(main, BorderLayout.WEST);
        }

        /**
         * The variables list is copied, but the Pair objects inside it are the ones the table
         * edits, so later cell edits also show through this stored list. The padded empty pairs
         * are included.
         */
        public Map<String, Object> getProperties()
        {
            Map<String, Object> props = new HashMap<String, Object>();

            props.put("rule", _ruleName.getText().trim());
            props.put("variables", _args.getText().trim());
            props.put("customValidatorConfigs", _variablesTableModel.getCustomVariables());

            return props;
        }

        @SuppressWarnings("unchecked")
        public void setProperties(Map<String, Object> props)
        {
            // Null values clear the text fields; a null variables list leaves only the padded
            // empty rows.
            _ruleName.setText((String) props.get("rule"));
            _args.setText((String) props.get("variables"));
            _variablesTableModel.setCustomVariables((List<Pair<String, String>>) props.get("customValidatorConfigs"));
        }

        /**
         * An empty rule name is reported first. Then names must be unique among non-empty names:
         * ("a","1") and ("a","2") give var-name-dupes. Then each pair needs both halves or
         * neither: ("","x") gives var-name-blank, ("b","") gives var-value-blank, and fully empty
         * rows pass.
         */
        public String getErrorMsg()
        {
            String ruleName = _ruleName.getText();

            if (StringUtil.isEmpty(ruleName))
            {
                return _resourceLoader.resource("required-field-msg", new Object[] { "Rule Name" });
            }

            // Make sure the var names are unique
            //
            for (int i = 0; i < _variablesTableModel._variables.size(); i++)
            {
                Pair<String, String> currentPair = _variablesTableModel._variables.get(i);
                String name = currentPair.getFirst();

                if (!StringUtil.isEmpty(name))
                {
                    for (int j = i + 1; j < _variablesTableModel._variables.size(); j++)
                    {
                        Pair<String, String> comparePair = _variablesTableModel._variables.get(j);

                        if (name.equals(comparePair.getFirst()))
                        {
                            return _resourceLoader.resource("var-name-dupes");
                        }
                    }
                }
            }

            // Also make sure every custom variable has a name and every name has a value.
            //
            for (Iterator<Pair<String, String>> iter = _variablesTableModel._variables.iterator(); iter.hasNext();)
            {
                Pair<String, String> nameValPair = iter.next();
                String name = nameValPair.getFirst();
                String val = nameValPair.getSecond();

                if (!StringUtil.isEmpty(val))
                {
                    if (StringUtil.isEmpty(name))
                    {
                        return _resourceLoader.resource("var-name-blank");
                    }
                }
                else
                {
                    if (!StringUtil.isEmpty(name))
                    {
                        return _resourceLoader.resource("var-value-blank");
                    }
                }
            }
            return null;
        }

        public String[] getDefaultArgMessages()
        {
            return new String[1];
        }

        public void requestFocus()
        {
            _ruleName.requestFocus();
        }

        /**
         * Enable or disable all components in this container.
         *
         * @param enabled true for enabled, false for disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            _ruleName.setEnabled(enabled);
            _args.setEnabled(enabled);
            _variableTable.setEnabled(enabled);
            _insertVarButton.setEnabled(enabled);
            _deleteVarButton.setEnabled(enabled);

            _ruleName.setEditable(enabled);
            _args.setEditable(enabled);
            _ruleName.setOpaque(enabled);
            _args.setEnabled(enabled);
            _variableTable.setEnabled(enabled);
        }

        /**
         * Table model whose cell values live in _variables rather than DefaultTableModel's own row
         * vector; the superclass rows are resized with setRowCount so its row events stay in step
         * with the list.
         */
        private class CustomVarsTableModel
                extends DefaultTableModel
        {
            private static final long serialVersionUID = 1;
            private List<Pair<String, String>> _variables = new ArrayList<Pair<String, String>>();
            private String _nameColumn = _resourceLoader.resource("name-column-name");
            private String _valueColumn = _resourceLoader.resource("value-column-name");

            private CustomVarsTableModel()
            {
                addEmptyRows();
            }

            /**
             * Pads with empty pairs until there are MIN_CUSTOM_VARIABLES rows; a longer list is
             * left as is.
             */
            private void addEmptyRows()
            {
                for (int i = _variables.size(); i < MIN_CUSTOM_VARIABLES; i++)
                {
                    _variables.add(new Pair<String, String>("", ""));
                }
            }

            public int getColumnCount()
            {
                return 2;
            }

            public Class<?> getColumnClass(int col)
            {
                return String.class;
            }

            public String getColumnName(int col)
            {
                if (col == 0)
                {
                    return _nameColumn;
                }
                return _valueColumn;
            }

            public int getRowCount()
            {
                // The superclass constructor runs before this class's field initializers, so
                // _variables can still be null if getRowCount is called during construction.
                if (_variables == null)
                {
                    return MIN_CUSTOM_VARIABLES;
                }

                return _variables.size();
            }

            public Object getValueAt(int row, int col)
            {
                Pair<String, String> nvp = _variables.get(row);

                assert (nvp != null);

                if (col == 0)
                    return nvp.getFirst();

                return nvp.getSecond();
            }

            /**
             * Writes into the Pair object in place; because those pairs are shared with lists
             * handed out by getCustomVariables and loaded by setCustomVariables, the rule's stored
             * variables change as well.
             */
            public void setValueAt(Object value, int row, int col)
            {
                Pair<String, String> nvp = _variables.get(row);

                assert (nvp != null);

                if (col == 0)
                {
                    nvp.setFirst(value.toString());
                }
                else
                {
                    nvp.setSecond(value.toString());
                }
            }

            /**
             * Replaces the list's contents with the given pairs, which share the caller's Pair
             * objects, pads to the minimum, and resizes the superclass rows. It then pushes each
             * value into the cell editors, whose text fields hold their own copy of the text, and
             * fires a full data change.
             */
            private void setCustomVariables(List<Pair<String, String>> vars)
            {
                _variables.clear();

                if ((vars != null) && (vars.size() > 0))
                {
                    _variables.addAll(vars);
                }
                addEmptyRows();

                setRowCount(_variables.size());

                // Have to load the table cells into the cell editors to ensure consistency
                //
                int row = 0;

                for (Iterator<Pair<String, String>> it = _variables.iterator(); it.hasNext();)
                {
                    Pair<String, String> nameValPair = it.next();
                    KeyListenerCellEditor cellEd = (KeyListenerCellEditor) _variableTable.getCellEditor(row, 0);

                    cellEd.updateCellEditorValue(nameValPair.getFirst());
                    cellEd = (KeyListenerCellEditor) _variableTable.getCellEditor(row, 1);
                    cellEd.updateCellEditorValue(nameValPair.getSecond());
                    row++;
                }
                fireTableDataChanged();
            }

            /**
             * Every cell is editable, including padded empty rows.
             */
            public boolean isCellEditable(int row, int col)
            {
                return true;
            }

            private List<Pair<String, String>> getCustomVariables()
            {
                return new ArrayList<Pair<String, String>>(_variables);
            }
        }

        /**
         * Cell editor whose key release first writes its current text into the model at the
         * editing row and column, then calls the inherited handler, which runs setInfo, so the
         * model already holds the new variable text when it is read.
         */
        private class KeyListenerCellEditor
                extends DefaultCellEditor
        {
            private static final long serialVersionUID = 1;

            private KeyListenerCellEditor()
            {
                super(new JTextField());

                getComponent().addKeyListener(new RulePaneChangeListener()
                {
                    public void keyReleased(KeyEvent e)
                    {
                        int col = _variableTable.getEditingColumn();
                        int row = _variableTable.getEditingRow();

                        _variablesTableModel.setValueAt(getCellEditorValue(), row, col);
                        super.keyReleased(e);
                    }
                });
                getComponent().addFocusListener(new DeleteVarButtonFocusListener());
            }

            /**
             * Sets the editor's text field directly, so the text an in-progress edit would commit
             * matches the model.
             */
            private void updateCellEditorValue(String val)
            {
                JTextField textField = (JTextField) getComponent();

                textField.setText(val);
            }
        }

        /**
         * Enables the delete button while the table or a cell editor has focus. When focus moves
         * to the insert or delete button it stays enabled, so a click on delete after selecting a
         * row still works.
         */
        private class DeleteVarButtonFocusListener
                implements FocusListener
        {
            public void focusGained(FocusEvent e)
            {
                _deleteVarButton.setEnabled(true);
            }

            public void focusLost(FocusEvent e)
            {
                Component oppComp = e.getOppositeComponent();

                if ((oppComp != _insertVarButton) && (oppComp != _deleteVarButton))
                {
                    _deleteVarButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Model for one rule as shown in this pane: type, parameter map, message location, key and
     * text, message arguments, the computed preview and argument text, and the two kinds of
     * validation message. It is built either from an existing IValidationRule or from a bare rule
     * type for a new rule.
     */
    static class RuleDetailsInfo
    {
        ValidationRuleTypeUtil.RuleType _ruleType;
        Map<String, Object> _properties = new HashMap<String, Object>();
        /**
         * One of BundleLocationPane's DEFAULT_BUNDLE_LOC, FILE_ANNOTATION_LOC or
         * FRAMEWORK_DEFAULT_LOC; doValidate treats any value other than the first two as framework
         * default.
         */
        String _location;
        String _key;
        String _message;
        /**
         * Default text for each message argument, index i for {i}, taken from the current card.
         * Slot 0 is overwritten in setArgumentData with the property's display name.
         */
        String[] _frameworkArgDefaults = new String[0];
        String _preview;
        String _argumentsAsStr;
        /**
         * Inherited rules make setComponentData disable the whole pane unless the editor context
         * lets inherited status be ignored.
         */
        boolean _inherited = false;
        RuleEditor _editor; // needed for doValidate()
        /**
         * Always four slots for argument positions 0 to 3; a slot whose arg and key are both null
         * falls back to the framework default.
         */
        List<MutableMessageArg> _newArgs = new ArrayList<MutableMessageArg>();
        /**
         * The current card's parameter error; getErrorMsg returns it in preference to _errorMsg.
         */
        private String _propErrorMsg = null;
        private String _errorMsg = null;

        /**
         * The message location is derived from the rule: a key means the default bundle, with the
         * message read through the editor; no key but a message means a file annotation; neither
         * means the framework default, with the default message for the rule's type and
         * parameters.
         */
        RuleDetailsInfo(IValidationRule<? extends AbstractComponentModel> vr, RuleEditor editor)
        {
            _ruleType = vr.getType();
            _inherited = vr.isInherited();

            // Load the message from the bundle if we have a key annotation...
            //
            _key = vr.getMessageKey();

            if (_key != null)
            {
                _message = editor.getMessage(_key);
            }
            else
            {
                _message = vr.getMessage();
            }

            // Init the MessageArgs data that backs the message arg dialog. We extend to
            // 4 'slots' since {3} is a valid message format.
            for (int i = 0; i < 4; i++)
            {
                // Four empty slots are created first so that the loop below can set any position
                // from 0 to 3 directly.
                _newArgs.add(new MutableMessageArg(null, null, null, i));
            }

            for (Iterator it = vr.getMessageArgs().iterator(); it.hasNext();)
            {
                MessageArg msgArg = (MessageArg) it.next();

                // Ignore values greater than 3.
                if (msgArg.getPosition() <= 3)
                {
                    // A rule with arguments at positions 1 and 5 fills slot 1 and drops position
                    // 5.
                    _newArgs.set(msgArg.getPosition(), new MutableMessageArg(msgArg.getArg(), msgArg.getArgKey(),
                                                                             msgArg.getBundleName(), msgArg.getPosition()));
                }
            }
            // The rule's own parameter map replaces the initial empty map, so cards that write
            // into the map, such as the Type card, change this map.
            _properties = vr.getParameters();

            if (_key == null)
            {
                if (_message == null)
                {
                    _location = BundleLocationPane.FRAMEWORK_DEFAULT_LOC;
                    _message = RuleDetailsPane.getDefaultMessage(_ruleType, _properties); // get the framework default
                }
                else
                {
                    _location = BundleLocationPane.FILE_ANNOTATION_LOC;
                }
            }
            else
            {
                _location = BundleLocationPane.DEFAULT_BUNDLE_LOC;
            }

            _editor = editor;
            // Validation runs at once so getErrorMsg has a message-location result before the rule
            // is shown; _propErrorMsg stays null until setComponentData asks the card.
            doValidate(editor);
        }

        /**
         * Used for a newly created rule. It starts at the framework default location, with no key
         * or validation run; the editor and _errorMsg are set when setInfo() runs.
         */
        RuleDetailsInfo(RuleType rt)
        {
            _ruleType = rt;
            _location = BundleLocationPane.FRAMEWORK_DEFAULT_LOC;
            // _properties is still the empty map here, so a new Type rule has no "type" parameter
            // and gets a null default message.
            _message = RuleDetailsPane.getDefaultMessage(_ruleType, _properties);
        }

        /**
         * Fills every widget from this model with updates suspended, so widget events fired along
         * the way do not call back into setInfo. The card is loaded before its default arguments
         * and error are read, so both reflect the loaded parameters; argument text and preview are
         * then built before the bundle pane uses them. Disabling for inherited rules comes last,
         * after updates resume.
         */
        private void setComponentData(RuleDetailsPane rdPane)
        {
            rdPane._suspendUpdates = true;

            rdPane._ruleTypeLabel.setText(ValidationRuleTypeUtil.getTypeDescription(_ruleType));
            rdPane._bundleLocation.updateKeyComboWithMessageKeys();

            // For a default-bundle rule the message is reread through the key, but only a
            // non-blank result replaces the message already held.
            if (_location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC))
            {
                String msg = rdPane._editor.getMessage(_key);

                // If we can determine the correct message value from the properties, use it.
                if ((msg != null) && (msg.trim().length() != 0))
                {
                    _message = msg;
                }
            }

            rdPane._parameterPane.setCardProperties(this);

            // Read after setCardProperties, so values such as a length or range bounds come from
            // the just-loaded fields.
            _frameworkArgDefaults = rdPane._parameterPane.getDefaultArgMessages();
            _propErrorMsg = rdPane._parameterPane.getErrorMsg();

            setArgumentData(rdPane);

            rdPane._bundleLocation.setComponentState(_location, _key, _message, "");
            rdPane._suspendUpdates = false;

            if (_inherited && !rdPane._editor.getContext().canIgnoreInheritedStatus())
            {
                rdPane.setEnabled(false);
            }
        }

        /**
         * Reads the whole pane back into the model, then rebuilds the derived state. With the
         * framework-default location the message is recomputed from the current parameters, so
         * changing a Type rule from "int" to "long" switches the default message. The key is kept
         * only for the default-bundle location. Nothing happens while updates are suspended, and
         * the flag is set during the work so the widget changes made here do not re-enter.
         */
        private void setInfo(RuleDetailsPane rdPane)
        {
            if (!rdPane._suspendUpdates)
            {
                rdPane._suspendUpdates = true;

                // Order is important here since doValidate() expects these values
                // to be updated!
                //
                _location = (String) rdPane._bundleLocation._locationCombo.getSelectedItem();
                _message = rdPane._bundleLocation._message.getText();
                // A new map built from the card's widgets replaces the model's parameter map.
                _properties = rdPane._parameterPane.getPropertiesOfCurrentCard();
                _propErrorMsg = rdPane._parameterPane.getErrorMsg();
                _errorMsg = null;
                _editor = rdPane._editor;

                if (rdPane._bundleLocation.isFrameworkDefaultSelected())
                {
                    // Since we aren't using a key, explicitly clear it.
                    _key = null;

                    _message = RuleDetailsPane.getDefaultMessage(_ruleType, _properties);
                }
                else if (rdPane._bundleLocation.isDefaultMessageBundleSelected())
                {
                    _key = rdPane._bundleLocation.getCurrentMessageKey();
                }
                else
                {
                    // IMPORTANT: need to explicitly clear the key.
                    _key = null;
                }
                // Refreshed before setArgumentData, which writes into slot 0 of this array.
                _frameworkArgDefaults = rdPane._parameterPane.getDefaultArgMessages();

                setArgumentData(rdPane);
                // The no-argument refresh runs the anonymous override, which copies _preview and
                // _argumentsAsStr into the widgets, so it must follow setArgumentData.
                rdPane._bundleLocation.setComponentState();

                doValidate(rdPane._editor); // need to do this
                rdPane._editor._propertiesPane.setScrollbarTics();

                rdPane._suspendUpdates = false;
            }
        }

        /**
         * Sets _errorMsg from the message location. Default bundle needs a configured bundle, then
         * a key, then a non-empty message, in that order. File annotation needs non-blank message
         * text. Framework default fails only when no default bundle is configured and some
         * argument refers to a key. A Type rule whose type is not one of the valid primitives is
         * checked last, and only if nothing else failed.
         */
        void doValidate(RuleEditor editor)
        {
            _errorMsg = null;

            if (_location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC))
            {
                if (!editor.isDefaultMessageBundleSpecified())
                {
                    _errorMsg = editor.getNoDefaultBundleSpecifiedMsg();
                }
                else if (StringUtil.isEmpty(_key))
                {
                    _errorMsg = _resourceLoader.resource("key-is-required");
                }
                else if (StringUtil.isEmpty(_message))
                {
                    _errorMsg = _resourceLoader.resource("message-wout-key", new Object[] { _key });
                }
            }
            else if (_location.equals(BundleLocationPane.FILE_ANNOTATION_LOC))
            {
                if ((_message == null) || (_message.trim().length() == 0))
                {
                    _errorMsg = _resourceLoader.resource("message-is-required");
                }
            }
            else
            {
                // else implicitly FRAMEWORK_DEFAULT_LOC so check to make sure the default bundle is set if needed.
                //
                if (!editor.isDefaultMessageBundleSpecified())
                {
                    for (Iterator argIterator = _newArgs.iterator(); argIterator.hasNext();)
                    {
                        // The first argument with a non-empty key is enough to report the missing
                        // bundle; the rest are not examined.
                        MessageArg ma = (MutableMessageArg) argIterator.next();

                        if (!StringUtil.isEmpty(ma.getArgKey()))
                        {
                            _errorMsg = editor.getNoDefaultBundleSpecifiedMsg();
                            break;
                        }
                    }
                }
            }

            // Put this one last so that if the msg bundle is not established we won't go through this test and ignore it
            // below, thereby resetting _errorMsg.
            //
            if ((_errorMsg == null) && (_ruleType == ValidationRuleTypeUtil.RuleType.Type))
            {
                // Bindings and ".class" names are reduced to plain names first, so "int.class"
                // counts as valid while a missing type gives null and fails.
                Object type = _properties.get("type");
                String dataType = getDataTypeForItem(type);

                if (!isValidPrimitiveType(dataType))
                {
                    _errorMsg = _resourceLoader.resource("data-type-must-be-primitive");
                }
            }
        }

        /**
         * A parameter error takes precedence; the message-location error is shown only when the
         * parameters are valid.
         */
        String getErrorMsg()
        {
            if (_propErrorMsg != null)
                return _propErrorMsg;
            return _errorMsg;
        }

        public boolean requiresDefaultMessageBundle()
        {
            return _location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC);
        }

        /*
         * (Called from setComponentData() and setInfo())
         */
        private void setArgumentData(RuleDetailsPane rdPane)
        {
            _argumentsAsStr = null;
            _preview = null;

            // Need to do this here since it may have changed (type rule case) or we are initializing or whatever...
            //
            _frameworkArgDefaults[0] = getFrameworkDisplayName(rdPane);

            // A null message leaves both the preview and the arguments text null.
            if (_message != null)
            {
                MessageFormat mf = rdPane._editor.newMessageFormat(_message);

                if (mf.getFormats().length > 0)
                {
                    // One slot per argument index up to the highest in the pattern. Slot i takes
                    // explicit arg i, else framework default i, else an empty string, so a missing
                    // value never prints as "null".
                    String[] args = new String[mf.getFormatsByArgumentIndex().length];

                    StringBuffer asBuf = new StringBuffer();

                    for (int i = 0; i < args.length; i++)
                    {
                        boolean isLiteral = false;
                        boolean argHasBeenSet = false;
                        // _newArgs has four slots, so an index of 4 or more gets no explicit arg
                        // and uses the framework default or an empty string.
                        MessageArg messageArg = _newArgs.size() > i ? _newArgs.get(i) : null;

                        // First check the new MessageArg data since we allow it to override even
                        // the framework default arg values.
                        if (messageArg != null)
                        {
                            if (messageArg.getArg() != null)
                            {
                                argHasBeenSet = true;
                                args[i] = messageArg.getArg();
                                isLiteral = true;
                            }
                            else if (messageArg.getArgKey() != null)
                            {
                                // A key arg is looked up through the editor; it counts as set even
                                // if the lookup gives null, so the framework default is not used
                                // for it.
                                args[i] = rdPane._editor.getMessage(messageArg.getArgKey());
                                argHasBeenSet = true;
                            }
                        }

                        // Only deal with framework defaults if needed...
                        if (!argHasBeenSet)
                        {
                            if ((_frameworkArgDefaults.length > i) && (_frameworkArgDefaults[i] != null))
                            {
                                args[i] = _frameworkArgDefaults[i];
                            }
                            else
                            {
                                args[i] = new String();
                            }
                        }

                        if (i > 0)
                        {
                            asBuf.append(", ");
                        }

                        if (isLiteral)
                        {
                            // Literal values are shown in quotes, e.g. {1}="abc", to tell them
                            // apart from key and default values.
                            asBuf.append("{" + i + "" + "}=\"" + args[i] + "\"");
                        }
                        else
                        {
                            // No quotes around non-literal arg values
                            //
                            asBuf.append("{" + i + "}=" + args[i]);
                        }
                    }
                    // Formats with the collected strings, so a pattern like "{0} must be {1}"
                    // shows the actual values in the preview.
                    _preview = mf.format(args);
                    _argumentsAsStr = asBuf.toString();
                }
                else
                {
                    // With no format elements the preview is the raw message and the arguments
                    // text stays null, so the arguments field shows nothing.
                    _preview = _message; // Strange case, but let's be robust...
                }
            }
        }

        /*
         * (Called from setArgumentData())
         */
        private String getFrameworkDisplayName(RuleDetailsPane rdPane)
        {
            TreeNode rtNode = rdPane._editor._propertiesPane._ruleTree._currentNode;
            TreeNode parent = rtNode.getParent();

            assert (parent instanceof RuleTree.RuleSetNode) : "expected RuleTree.RuleSetNode, got " + parent.getClass();
            TreeNode grandParent = parent.getParent();

            assert (grandParent instanceof RuleTree.PropertyNode) : "expected RuleTree.PropertyNode, got " +
                                                                    grandParent.getClass();
            PropertyDetailsPane.PropertyDetailsInfo propInfo = (PropertyDetailsPane.PropertyDetailsInfo) ((RuleTree.PropertyNode) grandParent).getDetailsData();

            return propInfo._displayName;
        }

        /*
         * Reloads the message for the current key so that a stale value is not used.
         */
        public void updateValue()
        {
            if (!StringUtil.isEmpty(_key))
            {
                _message = _editor.getMessage(_key);
                doValidate(_editor);
            }
        }
    }

    /**
     * Listener that turns any widget change into a full setInfo call. Attribute-only document
     * changes are ignored. Both key press and key release trigger setInfo; at key press the typed
     * character is not yet in the text, so key release is the call that sees the new text.
     */
    private class RulePaneChangeListener
            extends KeyAdapter
            implements ItemListener, DocumentListener, ActionListener
    {
        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e)
        {
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        public void keyReleased(KeyEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        public void keyPressed(KeyEvent e)
        {
            _data.setInfo(RuleDetailsPane.this);
        }
    }

    /**
     * Returns the default message for a rule of the given type.
     *
     * @param type The rule type of the rule whose message will be returned
     * @param parms The parms associated with the rule
     *
     * @return the default message, or null if there is none
     */
    static String getDefaultMessage(RuleType type, Map parms)
    {
        if (RuleType.Required == type)
            return _resourceLoader.resource("errors.required");

        if (RuleType.MinLength == type)
            return _resourceLoader.resource("errors.minlength");

        if (RuleType.MaxLength == type)
            return _resourceLoader.resource("errors.maxlength");

        if (RuleType.Type == type)
        {
            Object o = parms.get("type");

            if (o == null)
            {
                // Allow this condition and let the error logic handle this feedback...
                return null;
            }
            assert (o instanceof String) || (o instanceof ITypeBinding) : "expected String or ITypeBinding, got " +
                                                                          o.getClass();

            // A binding contributes its name; any other value its toString text.
            String dataType = null;

            if (o instanceof ITypeBinding)
            {
                dataType = ((ITypeBinding) o).getName();
            }
            else
            {
                dataType = o.toString();
            }

            // strip ".class" from the end in case it exists
            int ext = dataType.lastIndexOf(".class");

            if (ext != -1)
                dataType = dataType.substring(0, ext);

            if (dataType.equals("int"))
                return _resourceLoader.resource("errors.integer");

            if (dataType.equals("short"))
                return _resourceLoader.resource("errors.short");

            if (dataType.equals("float"))
                return _resourceLoader.resource("errors.float");

            if (dataType.equals("byte"))
                return _resourceLoader.resource("errors.byte");

            if (dataType.equals("long"))
                return _resourceLoader.resource("errors.long");

            if (dataType.equals("double"))
                return _resourceLoader.resource("errors.double");

            return null;
        }

        if (RuleType.Date == type)
            return _resourceLoader.resource("errors.date");

        if (RuleType.Range == type)
            return _resourceLoader.resource("errors.range");

        if (RuleType.CreditCard == type)
            return _resourceLoader.resource("errors.creditcard");

        if (RuleType.Email == type)
            return _resourceLoader.resource("errors.email");

        if (RuleType.URL == type)
            return _resourceLoader.resource("errors.url");

        if ((RuleType.ValidWhen == type) || (RuleType.Mask == type) || (RuleType.Custom == type))
            return null; // no default message for these types

        // Should never get here!
        assert (false);
        return null;
    }

    /*
     * (Called from RuleDetailsInfo.doValidate() and DataTypeRuleType)
     */
    private static String getDataTypeForItem(Object item)
    {
        if (item == null) // be nice...
            return null;

        String dataType = null;

        if (item instanceof ITypeBinding)
        {
            dataType = ((ITypeBinding) item).getName();
        }
        else
        {
            dataType = item.toString();
        }

        // strip ".class" from the end in case it exists
        if (dataType != null)
        {
            int ext = dataType.lastIndexOf(".class");

            if (ext != -1)
            {
                dataType = dataType.substring(0, ext);
            }
        }
        return dataType;
    }

    /*
     * (Called from RuleDetailsInfo.doValidate() and DataTypeRuleType.getErrorMsg())
     */
    private static boolean isValidPrimitiveType(String dataType)
    {
        for (String primType : _validTypes)
        {
            if (primType.equals(dataType))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The PropertiesContainer interface. All rule parameter panels must implement this.
     */
    private interface IPropertiesContainer
    {
        public Map<String, Object> getProperties(); // called to retrieve the rule params

        public void setProperties(Map<String, Object> props); // called to load the rule params

        public String getErrorMsg(); // may be null. If non-null, needs to be shown in status pane.

        /**
         * Index i holds the default text for message argument {i}; the array needs at least one
         * slot, because slot 0 is always overwritten with the property's display name.
         */
        public String[] getDefaultArgMessages();
    }
}
