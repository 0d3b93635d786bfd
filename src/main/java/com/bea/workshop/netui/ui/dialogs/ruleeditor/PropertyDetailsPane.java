/*
 * Shows and edits how a rule property gets its display name: a data-type label, a bold header,
 * read-only instructions and a BundleLocationPane for picking a message location, key and text.
 * The edited state lives in a PropertyDetailsInfo. setData hands that info to the pane, and its
 * setComponentInfo fills the widgets while updates are suspended. After that, each location, key
 * or message change in the bundle pane calls setInfo, which copies the widgets back into the info,
 * revalidates it and refreshes the editor's scrollbar tics.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

class PropertyDetailsPane extends JPanel implements IDetailsPane
{
    private static final long serialVersionUID = 2990516234358525790L;

    /**
     * LEFT_INDENT is the left inset in pixels shared by the rows in buildComponents, and
     * FIELD_WIDTH is the width handed to the BundleLocationPane.
     */
    protected final static int LEFT_INDENT = 10;
    protected final static int      FIELD_WIDTH        = 240;


    protected JLabel _propTypeLabel = new JLabel();

    protected BundleLocationPane _bundleLocation;


    protected RuleEditor _editor;

    protected static ResourceLoader _resourceLoader = new ResourceLoader(PropertyDetailsPane.class);

    /**
     * Null until setData runs; the bundle-pane callbacks dereference it, so setData must come
     * before any user edit reaches them.
     */
    protected PropertyDetailsInfo _data = null;



    protected JTextArea  _instructions;
    protected JLabel     _label;


    public PropertyDetailsPane(LayoutManager layout)
    {
        super(layout);
    }

    /**
     * The bundle location pane is built before buildComponents because buildComponents adds
     * _bundleLocation to the layout.
     */
    PropertyDetailsPane(RuleEditor editor)
    {
        super(new BorderLayout());
        _editor = editor;


        Border border = new TitledTopBorder(
                        _resourceLoader.resource("title"));
        setBorder(border);

        // The label-to-combo spacing is parsed from the "bundle-label-combo-spacing" resource, so
        // a non-numeric value there throws NumberFormatException during construction.
        _bundleLocation = new BundleLocationPane (FIELD_WIDTH, new Integer(_resourceLoader.resource("bundle-label-combo-spacing")), _editor,
                                       _resourceLoader.resource("display-name-label"))
        {

            private static final long serialVersionUID = 3639188747941490114L;

            // After the base state update, selecting the framework default puts back the display
            // name the info held when it was created, not any text typed since.
            protected void setComponentState()
            {
                super.setComponentState();

                if (PropertyDetailsPane.this._bundleLocation.isFrameworkDefaultSelected())
                {
                    PropertyDetailsPane.this._bundleLocation._message.setText(PropertyDetailsPane.this._data._originalDisplayName);
                }
            }

            // All three change callbacks push the whole widget state into _data through setInfo,
            // which does nothing while setComponentInfo is filling the widgets.
            protected void messageLocationHasChanged()
            {
                PropertyDetailsPane.this._data.setInfo(PropertyDetailsPane.this);
            }

            protected void messageHasChanged()
            {
                PropertyDetailsPane.this._data.setInfo(PropertyDetailsPane.this);
            }

            protected void messageKeyHasChanged()
            {
                PropertyDetailsPane.this._data.setInfo(PropertyDetailsPane.this);
            }
        };

        buildComponents();
    }

    /**
     * Mirrors the enabled flag onto every child that takes input or shows state, so disabled
     * properties appear grayed out as a whole.
     */
    public void setEnabled(boolean isEnabled)
    {
        super.setEnabled(isEnabled);



        _bundleLocation.setEnabled(isEnabled);
        _bundleLocation.setEnabled(isEnabled);
        _instructions.setEnabled(isEnabled);
        _label.setEnabled(isEnabled);
        _propTypeLabel.setEnabled(isEnabled);
    }

    /**
     * The assertion only checks the type when assertions are on; otherwise a wrong type fails at
     * the cast. The info is stored before it fills the pane, so callbacks fired during the fill
     * find _data set.
     */
    public void setData (Object data)
    {
        assert (data instanceof PropertyDetailsInfo);
        _data = (PropertyDetailsInfo) data;
        ((PropertyDetailsInfo)data).setComponentInfo(this);
    }

    public Object getData()
    {
        return _data;
    }

    /**
     * Only the bundle pane's key combo holds message keys here, so the array has exactly one
     * element.
     */
    public JComboBox [] getMessageKeyCombos()
    {
        return new JComboBox [] {_bundleLocation._keyCombo};
    }


    /**
     * When the pane is disabled the focus request is dropped.
     */
    public void requestFocus()
    {
        if (isEnabled())
            _bundleLocation.requestFocus();
    }

    /**
     * Each row ends with REMAINDER so it sits alone on its line, and the panel goes into NORTH so
     * it keeps its preferred height instead of stretching.
     */
    protected void buildComponents()
    {
        JPanel main = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // A new GridBagConstraints for each row keeps insets and fill from one row out of the
        // next.
        gbc = new GridBagConstraints ();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(15, LEFT_INDENT, 12, 0);
        main.add(_propTypeLabel, gbc);

        gbc = new GridBagConstraints ();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, LEFT_INDENT, 5, 0);

        _label = new JLabel(_resourceLoader.resource("display-name-hdr"));
        // The header keeps the default label font's family and size but is bold; curFont is reused
        // below so the instructions match the labels instead of the text area's default font.
        Font curFont = _label.getFont();
        _label.setFont(new Font(curFont.getName(), Font.BOLD, curFont.getSize()));
        main.add(_label, gbc);

        gbc = new GridBagConstraints ();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, LEFT_INDENT, 8, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // A read-only, transparent, word-wrapped text area used as a multi-line label; five rows
        // reserve its height and HORIZONTAL fill lets it wrap to the panel width.
        _instructions = new JTextArea ();
        _instructions.setText(_resourceLoader.resource("instructions"));
        _instructions.setRows(5);
        _instructions.setEditable(false);
        _instructions.setOpaque(false);
        _instructions.setLineWrap(true);
        _instructions.setWrapStyleWord(true);
        _instructions.setFont(curFont);
        main.add(_instructions, gbc);

        gbc = new GridBagConstraints ();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 20, 4, 4);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main.add(_bundleLocation, gbc);
        this.add(main, BorderLayout.NORTH);
    }

    /**
     * Holds one property's display-name settings apart from the widgets, plus the last validation
     * error; _originalDisplayName keeps the constructor's name so the framework default can
     * restore it.
     */
    static class PropertyDetailsInfo
    {
        String _type;
        String _location;
        String _key;
        String _displayName;
        String _originalDisplayName;
        boolean _inherited;
        boolean _alwaysDisabled;
        boolean _isARuleInherted;
        RuleEditor _editor;

        /**
         * True while setComponentInfo writes into the widgets, so change events raised by that
         * fill don't overwrite the fields being shown.
         */
        private boolean _suspendUpdates = false;
        private String _errorMsg = null;

        /**
         * A null type is replaced by the "unknown-type" resource text, and validation runs at once
         * so getErrorMsg is meaningful before any edit.
         */
        PropertyDetailsInfo (String type, String loc, String key, String dName,
                        boolean inherited, boolean alwaysDisabled, RuleEditor editor)
        {
            _type = type;
            if (_type == null)
            	_type = _resourceLoader.resource("unknown-type");
            _location = loc;
            _key = key;
            _displayName = dName;
            _originalDisplayName = _displayName;
            _inherited = inherited;
            _alwaysDisabled = alwaysDisabled;
            _editor = editor;
            doValidate();
        }

        /**
         * The key combo is refreshed with message keys before location, key and display name are
         * set. Enabling comes after the fill: always-disabled wins, and an inherited property is
         * disabled unless the editor context allows ignoring inherited status.
         */
        void setComponentInfo (final PropertyDetailsPane pdp)
        {
            _suspendUpdates = true;
            pdp._propTypeLabel.setText(_resourceLoader.resource("data-type-label") + " " + _type);
            pdp._bundleLocation.updateKeyComboWithMessageKeys();
            pdp._bundleLocation.setComponentState(_location, _key, _displayName, "");
            _suspendUpdates = false;

            // Neither branch ever enables the pane, so a pane disabled earlier stays disabled
            // here; for example, inherited with ignoring allowed leaves the enabled state
            // unchanged.
            if (_alwaysDisabled)
            {
                pdp.setEnabled(false);
            } else if (_inherited)
            {
                if (!pdp._editor.getContext().canIgnoreInheritedStatus())
                {
                    pdp.setEnabled(false);
                }
            }
        }

        /**
         * Takes the location from the combo and then chooses key and name by mode. Framework
         * default clears the key and restores the original name. The default message bundle takes
         * the selected key and the message text. Any other location clears the key and takes the
         * message text.
         */
        void setInfo(final PropertyDetailsPane pdp)
        {
            if (!_suspendUpdates)
            {
                _location = (String)pdp._bundleLocation._locationCombo.getSelectedItem();
                _errorMsg = null;
                if (pdp._bundleLocation.isFrameworkDefaultSelected())
                {
                    _key = null;
                    _displayName = _originalDisplayName;
                } else if (pdp._bundleLocation.isDefaultMessageBundleSelected())
                {
                    _key = (String)pdp._bundleLocation._keyCombo.getSelectedItem();
                    if (StringUtil.isEmpty(_key))
                    {
                        // When no item is selected, the text typed into the editable combo is used
                        // as the key.
                        _key = (String)pdp._bundleLocation._keyCombo.getEditor().getItem();
                    }
                    _displayName = pdp._bundleLocation._message.getText();
                } else
                {
                    _key = null;
                    _displayName = pdp._bundleLocation._message.getText();
                }


                doValidate();



                // Runs after validation so the editor's scrollbar tics reflect the new error
                // state.
                pdp._editor._propertiesPane.setScrollbarTics();
            }
        }

        /**
         * Stops at the first problem found. For the default bundle it checks that the editor has a
         * default bundle, then for a non-blank key, then for a non-blank name; a file annotation
         * needs only a non-blank name, and other locations never fail. For example, the default
         * bundle with key "  " gives "key-is-required". _location is dereferenced, so it must be
         * non-null.
         */
        void doValidate()
        {
            _errorMsg = null;
            if (_location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC))
            {
                //no bundle specified, tell the user
                if (!_editor.isDefaultMessageBundleSpecified())
                {
                    _errorMsg = _editor.getNoDefaultBundleSpecifiedMsg();
                }
                //no key specified, tell the user
                else if ((_key == null) || (_key.trim().length() == 0))
                {
                    _errorMsg = _resourceLoader.resource("key-is-required");
                }
                // no display name specified tell the user
                else if ((_displayName == null) || (_displayName.trim().length() == 0))
                {
                    // Unlike the file-annotation case, this message takes the key as its argument.
                    _errorMsg = _resourceLoader.resource("display-name-is-required", _key);
                }
            }
            else if (_location.equals(BundleLocationPane.FILE_ANNOTATION_LOC))
            {
            	if ((_displayName == null) || (_displayName.trim().length() == 0))
                {
                    _errorMsg = _resourceLoader.resource("display-name-is-required");
                }
            }
        }

        String getErrorMsg()
        {
            return _errorMsg;
        }

        public boolean requiresDefaultMessageBundle()
        {
            return _location.equals(BundleLocationPane.DEFAULT_BUNDLE_LOC);
        }

        /**
         * With a non-empty key, the display name is reloaded from the editor's message for that
         * key and revalidated; without a key nothing changes.
         */
        public void updateValue()
        {
            if (!StringUtil.isEmpty(_key))
            {
                _displayName = _editor.getMessage(_key);
                doValidate();
            }
        }
    }

}
