/*
 * Edits which locales a validation rule set covers: all locales, unhandled locales, or a specific
 * language, country and variant. RuleSetInfo holds that choice, and setData lets it fill the pane
 * with updates suspended. After that, each radio click or key release in the code fields calls
 * setInfo, which copies every widget value back, repaints the editor's rule tree and refreshes its
 * scrollbar tics. Choosing a radio also enables or disables the code fields, and disabling clears
 * them.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

class RuleSetPane extends JPanel implements IDetailsPane {

	private static final long serialVersionUID = -745794781098453506L;

	/**
	 * Static, so it exists before the radio-button field initializers below read their labels from
	 * it.
	 */
	private static ResourceLoader _resourceLoader = new ResourceLoader(
			RuleSetPane.class);

	private JFormattedTextField _languageCode;
	private JFormattedTextField _countryCode;
	private JTextField _variant = new JTextField(15);

	private JRadioButton _allButton = new JRadioButton(_resourceLoader
			.resource("allRbLabel"));

	private JRadioButton _unHandledButton = new JRadioButton(_resourceLoader
			.resource("unhandledRbLabel"));

	private JRadioButton _localeButton = new JRadioButton(_resourceLoader
			.resource("localeRbLabel"));

	// Component names
	private static String ALL_LOCALE_RADIO_SETNAME = "allRadio";
	private static String UNHANDLED_LOCALE_RADIO_SETNAME = "unhandledRadio";
	private static String SPECIFIC_LOCALE_RADIO_SETNAME = "specificRadio";
	private static String VARIANT_FIELD_SETNAME = "variant";
	private static String LANGUAGE_CODE_FIELD_SETNAME = "languageCode";
	private static String COUNTRY_CODE_FIELD_SETNAME = "countryCode";

	private RuleSetInfo _data = null;
	private RuleEditor _editor;

	private JLabel _mainMsg;
	private JLabel _languageCodeLabel;
	private JLabel _countryCodeLabel;
	private JLabel _variantLabel;

	RuleSetPane(RuleEditor editor) {
		super(new BorderLayout());
		_editor = editor;
		Border border = new TitledTopBorder(_resourceLoader.resource("title"));
		setBorder(border);
		buildComponents();
	}

	/**
	 * Lays out a message row and three radio rows, then three label-and-field pairs in which the
	 * label takes the first cell and the field ends the row; the labels are indented 30 pixels to
	 * sit under the radios.
	 */
	private void buildComponents() {
		JPanel main = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10, 10, 5, 10);

		_mainMsg = new JLabel(_resourceLoader.resource("mainMsg"));
		main.add(_mainMsg, gbc);
		gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 10, 0, 5);
		main.add(_allButton, gbc);
		// Each radio gets two listeners: one toggles the code fields and the other pushes state
		// into _data, which must already be set by setData before any click.
		_allButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setFieldsEnabled(false);
			}
		});
		_allButton.addActionListener(new RuleSetPaneChangeListener());
		_allButton.setName(ALL_LOCALE_RADIO_SETNAME);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 10, 0, 5);
		main.add(_unHandledButton, gbc);
		_unHandledButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setFieldsEnabled(false);
			}
		});
		_unHandledButton.addActionListener(new RuleSetPaneChangeListener());
		_unHandledButton.setName(UNHANDLED_LOCALE_RADIO_SETNAME);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 10, 10, 5);
		main.add(_localeButton, gbc);
		_localeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setFieldsEnabled(true);
			}
		});
		_localeButton.addActionListener(new RuleSetPaneChangeListener());
		_localeButton.setName(SPECIFIC_LOCALE_RADIO_SETNAME);

		// The group keeps at most one of the three modes selected at a time.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_allButton);
		bg.add(_unHandledButton);
		bg.add(_localeButton);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 30, 5, 5);
		_languageCodeLabel = new JLabel(_resourceLoader
				.resource("lang-code-label"));
		main.add(_languageCodeLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 5, 0);
		try {
			// MaskFormatter "L" accepts one letter and lower-cases it, and "U" accepts one letter
			// and upper-cases it, so typing "EN" and "us" yields "en" and "US". PERSIST keeps
			// partial text on focus loss instead of reverting it.
			_languageCode = new JFormattedTextField(new MaskFormatter("LL"));
			_countryCode = new JFormattedTextField(new MaskFormatter("UU"));
			_languageCode
					.setFocusLostBehavior(JFormattedTextField.PERSIST);
			_countryCode
					.setFocusLostBehavior(JFormattedTextField.PERSIST);
		} catch (ParseException pe) {
			LoggingService.logException(NetuiUIPlugin.getDefault(), pe);
			assert false : "Unexpected exception";
			return;
		}
		// Two columns match the two-character masks.
		_languageCode.setColumns(2);
		main.add(_languageCode, gbc);
		// Each key release records the field text into the info through the shared change
		// listener.
		_languageCode.addKeyListener(new RuleSetPaneChangeListener());
		_languageCode.addFocusListener(new RuleEditor.FormattedTextFieldFocusListener(
				_languageCode));

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 30, 5, 5);
		_countryCodeLabel = new JLabel(_resourceLoader
				.resource("country-code-label"));
		main.add(_countryCodeLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 5, 0);
		_countryCode.setColumns(2);
		main.add(_countryCode, gbc);
		_countryCode.addKeyListener(new RuleSetPaneChangeListener());
		_countryCode.addFocusListener(new RuleEditor.FormattedTextFieldFocusListener(
				_countryCode));

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 30, 5, 5);
		_variantLabel = new JLabel(_resourceLoader.resource("variant-label"));
		main.add(_variantLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 5, 0);
		main.add(_variant, gbc);
		_variant.addKeyListener(new RuleSetPaneChangeListener());

		this.add(main, BorderLayout.NORTH);
	}

	/**
	 * Focus always goes to the "all" radio, whichever mode is selected.
	 */
	public void requestFocus() {
		_allButton.requestFocus();
	}

	/**
	 * The three code fields and their labels are switched together, and opacity follows so
	 * disabled fields show the parent background. Disabling also empties the fields and sets their
	 * component names.
	 */
	private void setFieldsEnabled(boolean fieldsEnabled) {
		_languageCode.setEnabled(fieldsEnabled);
		_languageCode.setOpaque(fieldsEnabled);

		_countryCode.setEnabled(fieldsEnabled);
		_countryCode.setOpaque(fieldsEnabled);

		_variant.setEnabled(fieldsEnabled);
		_variant.setOpaque(fieldsEnabled);

		_languageCodeLabel.setEnabled(fieldsEnabled);
		_countryCodeLabel.setEnabled(fieldsEnabled);
		_variantLabel.setEnabled(fieldsEnabled);

		if (!fieldsEnabled) {
			this._languageCode.setText(null);
			this._countryCode.setText(null);
			this._variant.setText(null);

			this._variant.setName(VARIANT_FIELD_SETNAME);
			this._languageCode.setName(LANGUAGE_CODE_FIELD_SETNAME);
			this._countryCode.setName(COUNTRY_CODE_FIELD_SETNAME);

		}

	}

	/**
	 * Only the message and the radios follow this flag; the code fields are driven by
	 * setFieldsEnabled, which setComponentData calls with the combined condition.
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		_mainMsg.setEnabled(isEnabled);
		_allButton.setEnabled(isEnabled);
		_unHandledButton.setEnabled(isEnabled);
		_localeButton.setEnabled(isEnabled);
	}

	public void setData(Object data) {
		assert (data instanceof RuleSetInfo);
		_data = (RuleSetInfo) data;
		((RuleSetInfo) data).setComponentData(this);
	}

	public Object getData() {
		return _data;
	}

	/**
	 * This pane has no message-key combos, so the array is empty.
	 */
	public JComboBox[] getMessageKeyCombos() {
		return new JComboBox[] {};
	}

	/**
	 * One class serves both radio actions and key releases; on release the typed character is
	 * already in the field's text.
	 */
	private class RuleSetPaneChangeListener extends KeyAdapter implements
			ActionListener {
		public void actionPerformed(ActionEvent e) {
			_data.setInfo(RuleSetPane.this);
		}

		public void keyReleased(KeyEvent ke) {
			_data.setInfo(RuleSetPane.this);
		}

	}

	/**
	 * Stores the locale choice apart from the widgets. When _all and _unHandled are both false,
	 * the language, country and variant describe a specific locale; _inherited decides whether the
	 * pane may be edited.
	 */
	static class RuleSetInfo {
		String _language; // may be null
		String _country; // may be null
		String _variant; // may be null
		boolean _unHandled = false;
		boolean _all = false;
		boolean _inherited = false;

		private boolean _suspendUpdates = false;

		/**
		 * A model rule set with no country, language or variant is treated as unhandled, while one
		 * with only language "fr" is a specific locale. Neither constructor sets _all; only
		 * setInfo does.
		 */
		RuleSetInfo(IValidationLocaleRules vrs) {
			String country = vrs.getCountry();
			String language = vrs.getLanguage();
			String variant = vrs.getVariant();
			if (StringUtil.isEmpty(country) && StringUtil.isEmpty(language)
					&& StringUtil.isEmpty(variant)) {
				_unHandled = true;
			}
			_country = country;
			_language = language;
			_variant = variant;
			_inherited = vrs.isInherited();
		}

		/**
		 * All codes stay null and neither flag is set, so setComponentData shows this as a
		 * specific locale with empty fields.
		 */
		RuleSetInfo(boolean inherited) {
			_inherited = inherited;
		}

		/**
		 * Runs with updates suspended. The radios are enabled unless the info is inherited and the
		 * context cannot ignore that, and _all takes precedence over _unHandled. For example, an
		 * inherited info with locale "de" that cannot be ignored gets its fields disabled and
		 * cleared, and then "de" is written back, so it shows disabled but filled. Blank codes
		 * become null before setText.
		 */
		private void setComponentData(RuleSetPane rsPane) {
			_suspendUpdates = true;
			rsPane.setEnabled(!_inherited
					|| rsPane._editor.getContext().canIgnoreInheritedStatus());

			boolean enabledFields = false;
			if (_all) {
				rsPane._allButton.setSelected(true);
			} else {
				if (_unHandled) {
					rsPane._unHandledButton.setSelected(true);
				} else {
					rsPane._localeButton.setSelected(true);
					enabledFields = true;
				}
			}

			rsPane.setFieldsEnabled((!_inherited || rsPane._editor
					.getContext().canIgnoreInheritedStatus())
					&& enabledFields);

			String theLang = _language;
			if (_language == null || StringUtil.isEmpty(_language.trim())) {
				theLang = null;
			}
			rsPane._languageCode.setText(theLang);

			String theCountry = _country;
			if (_country == null || StringUtil.isEmpty(_country.trim())) {
				theCountry = null;
			}
			rsPane._countryCode.setText(theCountry);

			rsPane._variant.setText(_variant);
			_suspendUpdates = false;
		}

		/**
		 * Copies all three fields and both flags whatever the mode, so the emptied text of
		 * disabled fields is stored as well.
		 */
		void setInfo(RuleSetPane rsPane) {
			if (!_suspendUpdates) {

				this._language = rsPane._languageCode.getText();
				this._country = rsPane._countryCode.getText();
				this._variant = rsPane._variant.getText();
				this._unHandled = rsPane._unHandledButton.isSelected();
				this._all = rsPane._allButton.isSelected();

				rsPane._editor._propertiesPane._ruleTree.repaint();
				rsPane._editor._propertiesPane.setScrollbarTics();
			}
		}

		/**
		 * Compares only country, language and variant, with null and empty counted as equal, so
		 * {null, "en", ""} equals {"", "en", null}; the mode flags and _inherited are ignored.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof RuleSetInfo)) {
				return false;
			}
			RuleSetInfo other = (RuleSetInfo) o;
			if (StringUtil.isEmpty(_country)) {
				if (!StringUtil.isEmpty(other._country))
					return false;
			} else {
				if (!_country.equals(other._country))
					return false;
			}
			if (StringUtil.isEmpty(_language)) {
				if (!StringUtil.isEmpty(other._language))
					return false;
			} else {
				if (!_language.equals(other._language))
					return false;
			}
			if (StringUtil.isEmpty(_variant)) {
				if (!StringUtil.isEmpty(other._variant))
					return false;
			} else {
				if (!_variant.equals(other._variant))
					return false;
			}
			return true;
		}

		/**
		 * Only a specific locale needs a language: language "  " in that mode gives
		 * langRequiredMsg, while "all" or "unhandled" mode always returns null.
		 */
		String getErrorMsg() {
			if (!_all && !_unHandled
					&& (_language == null || StringUtil.isEmpty(_language.trim()))) {
				return _resourceLoader.resource("langRequiredMsg");
			}
			return null;
		}
	}

}
