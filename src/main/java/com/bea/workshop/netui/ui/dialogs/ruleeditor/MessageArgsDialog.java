/*
 * Lets the user give a value for each placeholder in a rule's message pattern. The pattern is
 * parsed into a MessageFormat, and the list model builds one entry per argument index, pairing a
 * MutableMessageArg seeded from the rule's existing arguments with that argument's current error
 * text. Selecting an entry loads it into the BundleLocationPane, and any edit in that pane writes
 * back into the selected entry, recomputes its error and enables or disables OK. OK records
 * YES_OPTION and closes the dialog, after which the caller reads getSelectionOption and
 * getMessageArgList.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.EscapeDialog;
import com.bea.workshop.netui.ui.swing.widgets.SquiggleLabel;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * MessageArgDialog allows you to define the argument values within the rule.
 */
class MessageArgsDialog extends EscapeDialog {
    /**
     * Fixed height of the error-and-button strip; its width still comes from the strip's preferred
     * size, so the three-row error area cannot make the dialog taller.
     */
    private static final int BOTTOM_PANE_HEIGHT = 42;

    private static final int LIST_WIDTH = 120;

    private static final int LIST_HEIGHT = 80;

    public static final String OK_BUTTON_SETNAME = "MessageBundleOkButton";

    public static final String CANCEL_BUTTON_SETNAME = "MessageBundleCancelButton";

    private static final long serialVersionUID = 1437870252276383473L;

    private static ResourceLoader _resourceLoader = new ResourceLoader(MessageArgsDialog.class);

    private RuleEditor _editor;

    private RuleDetailsPane.RuleDetailsInfo _ruleInfo;

    private MessageFormat _msgFormat;

    /**
     * Only the OK listener changes this, so closing the dialog any other way reports
     * CANCEL_OPTION.
     */
    private int _selectionOption = JOptionPane.CANCEL_OPTION;

    private JList _argumentList = new JList();

    /**
     * Kept as a field because setButtonState enables it only while no argument has an error.
     */
    private JButton _okButton = new JButton(_resourceLoader.resource("ok-button", new Object[0]));

    /**
     * Text put before each index in the list, followed by a space, so the third entry reads as
     * this prefix and " 2".
     */
    private final String _argListPrefix = _resourceLoader.resource("arg-list-prefix", new Object[0]);

    private final Dimension _listDimension = new Dimension(LIST_WIDTH, LIST_HEIGHT);

    private ArgumentListModel _argListModel;

    private BundleLocationPane _bundleLocationPane;

    /**
     * Cell size for list entries, set in buildComponents to a fixed width of 112 and the list
     * font's line height plus 3 pixels.
     */
    private Dimension _labelDimension;

    /**
     * The icon and the text area below show the selected argument's error and are filled only
     * through updateErrorMsg.
     */
    private final JLabel _errorIcon = new JLabel();

    private final JTextArea _errorInfo = new JTextArea();

    /**
     * Constructor for the MessageArgsDialog object
     */
    MessageArgsDialog(RuleEditor parent, RuleDetailsPane.RuleDetailsInfo data) {
        super(parent, _resourceLoader.resource("title", new Object[0]), true);
        _editor = parent;
        _ruleInfo = data;
        // The format must exist before buildComponents, because the list model built there counts
        // the arguments from it.
        _msgFormat = _editor.newMessageFormat(_ruleInfo._message);
        buildComponents();
        // Installed after buildComponents because the renderer reads _labelDimension, which is
        // computed there.
        _argumentList.setCellRenderer(new CustomListCellRenderer());
    }

    /**
     * Sets the visible attribute of the MessageArgsDialog object
     * 
     * @param vis
     *            The new visible value
     */
    public void setVisible(boolean vis) {
        if (vis) {
            // Packing first makes getSize return the laid-out size that is used to centre the
            // dialog.
            pack();
            // The list's index 0 was selected before its listener was attached, so the first
            // argument is loaded into the pane here; this expects the message to have at least one
            // argument.
            updateBundleLocationPane(0);
            Rectangle bounds = new Rectangle(0, 0, getSize().width, getSize().height);
            Point loc = WorkbenchUtil.getLocationToCenterWindow(bounds);
            setLocation(loc.x, loc.y);
            // Sets OK from the errors computed when the list model was built.
            setButtonState();
        }
        super.setVisible(vis);
    }

    private void buildComponents() {
        JPanel main = new JPanel(new BorderLayout(0, 10));
        main.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
        setContentPane(main);
        //
        // Message display
        //
        JPanel msgPane = new JPanel(new GridBagLayout());
        msgPane.setBorder(new TitledTopBorder(_resourceLoader.resource("msg-section-title", new Object[0])));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(6, 8, 6, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        JTextArea instructions = new JTextArea();
        instructions.setRows(2);
        instructions.setEditable(false);
        instructions.setOpaque(false);
        instructions.setLineWrap(true);
        instructions.setWrapStyleWord(true);
        instructions.setText(_resourceLoader.resource("instructions", new Object[0]));
        msgPane.add(instructions, gbc);
        //
        // Msg label
        //
        JLabel msgLabel = new JLabel(_resourceLoader.resource("msg-label", new Object[0]));
        // Uses the list's font, not the label's, because the computed height sizes the list cells.
        FontMetrics fm = msgLabel.getFontMetrics(_argumentList.getFont());
        int labelWidth = 112;
        _labelDimension = new Dimension(labelWidth, fm.getHeight() + 3);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 8, 5, 2);
        msgPane.add(msgLabel, gbc);
        instructions.setFont(msgLabel.getFont());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        JLabel msgText = new JLabel(_ruleInfo._message);
        msgPane.add(msgText, gbc);
        main.add(msgPane, BorderLayout.NORTH);
        //
        // Argument setting
        //
        JPanel argsPane = new JPanel(new BorderLayout(20, 0));
        argsPane.setBorder(BorderFactory.createCompoundBorder(new TitledTopBorder(_resourceLoader
                .resource("arg-section-title", new Object[0])), BorderFactory.createEmptyBorder(6, 6, 0, 6)));
        _argListModel = new ArgumentListModel();
        _argumentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _argumentList.setModel(_argListModel);
        // No selection event fires here since the listener is added on the next line; setVisible
        // loads argument 0 instead.
        _argumentList.setSelectedIndex(0);
        _argumentList.addListSelectionListener(_argListModel);
        //
        // Wrap in a scroller
        //
        JScrollPane scroller = new JScrollPane(_argumentList);
        scroller.setPreferredSize(_listDimension);
        argsPane.add(scroller, BorderLayout.WEST);
        //
        // Which type of argument is selected?
        //
        _bundleLocationPane = new BundleLocationPane(230, new Integer(_resourceLoader
                .resource("bundle-label-combo-spacing", new Object[0])), _editor, _resourceLoader
                .resource("msg-label", new Object[0])) {
            protected void messageLocationHasChanged() {
                _argListModel.updateCurrentArgument();
            }

            protected void messageHasChanged() {
                _argListModel.updateCurrentArgument();
            }

            protected void messageKeyHasChanged() {
                _argListModel.updateCurrentArgument();
            }
        };
        argsPane.add(_bundleLocationPane, BorderLayout.CENTER);
        main.add(argsPane, BorderLayout.CENTER);
        //
        // Button panel
        //
        JPanel bottomPane = new JPanel(new GridBagLayout());
        //
        // Error handling
        //
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0, 0, 0, 5);
        bottomPane.add(_errorIcon, gbc);
        _errorInfo.setFont(_errorIcon.getFont());
        _errorInfo.setOpaque(true);
        _errorInfo.setRows(3);
        _errorInfo.setLineWrap(true);
        _errorInfo.setWrapStyleWord(true);
        _errorInfo.setEditable(false);
        // This has to come after the setOpaque line.
        if (_defaultBgColor != null) {
            _errorInfo.setBackground(_defaultBgColor);
        } else {
            _errorInfo.setOpaque(false);
            _errorInfo.setEnabled(false);
        }
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        bottomPane.add(_errorInfo, gbc);
        JPanel buttonPane = new JPanel(new GridLayout(1, 2));
        buttonPane.add(_okButton);
        _okButton.setName(OK_BUTTON_SETNAME);
        _okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The only place that sets YES_OPTION, which getSelectionOption reports after the
                // dialog closes.
                _selectionOption = JOptionPane.YES_OPTION;
                dispose();
            }
        });
        final JButton cancelButton = new JButton(_resourceLoader.resource("cancel-button", new Object[0]));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                dispose();
            }
        });
        buttonPane.add(cancelButton);
        cancelButton.setName(CANCEL_BUTTON_SETNAME);
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        bottomPane.add(buttonPane, gbc);
        // Keeps the preferred width but pins the height to BOTTOM_PANE_HEIGHT for both minimum and
        // preferred size.
        Dimension dim = bottomPane.getPreferredSize();
        Dimension theSize = new Dimension(dim.width, BOTTOM_PANE_HEIGHT);
        bottomPane.setMinimumSize(theSize);
        bottomPane.setPreferredSize(theSize);
        main.add(bottomPane, BorderLayout.SOUTH);
    }

    private void setButtonState() {
        boolean isValid = true;
        // OK is allowed only while every argument's stored error is null or empty; with errors
        // {null, "key required"} the loop stops at the second and disables OK, and with no
        // arguments OK stays enabled.
        for (Iterator it = _argListModel._messageArgs.iterator(); it.hasNext();) {
            Pair ma = (Pair) it.next();
            if (!StringUtil.isEmpty((String) ma.getSecond())) {
                isValid = false;
                break;
            }
        }
        _okButton.setEnabled(isValid);
    }

    private void updateErrorMsg(String msg) {
        // A null or empty message clears both the text and the icon, so no stale error stays
        // visible.
        if (StringUtil.isEmpty(msg)) {
            _errorInfo.setText("");
            _errorIcon.setIcon(null);
        } else {
            _errorInfo.setText(msg);
            _errorIcon.setIcon(SwingIconSvc.ERROR_ICON);
        }
    }

    /**
     * Gets the selectionOption attribute of the MessageArgsDialog object
     * 
     * @return The selectionOption value
     */
    int getSelectionOption() {
        return _selectionOption;
    }

    private void updateBundleLocationPane(int argNumber) {
        assert _argListModel._messageArgs.size() > argNumber;
        Pair messageArgInfo = (Pair) _argListModel._messageArgs.get(argNumber);
        String frameworkDefaultValue = "";
        // The framework default exists only for indexes inside _frameworkArgDefaults; with two
        // defaults, argument 2 gets "".
        if (argNumber < _ruleInfo._frameworkArgDefaults.length) {
            frameworkDefaultValue = _ruleInfo._frameworkArgDefaults[argNumber];
        }
        _bundleLocationPane.setComponentState((MessageArg) messageArgInfo.getFirst(),
                frameworkDefaultValue);
        // Shows the error already stored for this argument rather than recomputing it.
        updateErrorMsg((String) messageArgInfo.getSecond());
    }

    /**
     * Gets the messageArgList attribute of the MessageArgsDialog object
     * 
     * @return The messageArgList value
     */
    List<MutableMessageArg> getMessageArgList() {
        List<MutableMessageArg> maList = new ArrayList<MutableMessageArg>();
        // Returns the same MutableMessageArg objects the dialog edited, in argument-index order,
        // whether or not OK was pressed.
        for (Iterator it = _argListModel._messageArgs.iterator(); it.hasNext();) {
            Pair theArg = (Pair) it.next();
            maList.add((MutableMessageArg) theArg.getFirst());
        }
        return maList;
    }

    /**
     * List model holding each message argument paired with its current error
     * message.
     */
    private class ArgumentListModel extends AbstractListModel implements ListSelectionListener {
        private static final long serialVersionUID = 1L;

        /**
         * One pair per argument index: the first part is the editable argument and the second its
         * error text or null; a list index equals the argument index.
         */
        private List<Pair<MutableMessageArg, String>> _messageArgs = new ArrayList<Pair<MutableMessageArg, String>>();

        /**
         * Constructor for the ArgumentListModel object
         */
        private ArgumentListModel() {
            // Counts the argument indexes in the pattern, so a pattern like "{0} or {0}" yields one
            // entry.
            int numArgs = _msgFormat.getFormatsByArgumentIndex().length;
            // The count is the highest index plus one, so "{0} and {2}" yields three entries,
            // including index 1, which the pattern never uses.
            for (int i = 0; i < numArgs; i++) {
                MutableMessageArg msgArg;
                // Existing arguments are reused by position; indexes beyond _newArgs start with
                // empty value, key and bundle name.
                if (_ruleInfo._newArgs.size() > i) {
                    MessageArg curArg = (MessageArg) _ruleInfo._newArgs.get(i);
                    msgArg = new MutableMessageArg(curArg.getArg(), curArg.getArgKey(), curArg
                            .getBundleName(), i);
                } else {
                    msgArg = new MutableMessageArg("", "", "", i);
                }
                String errorMsg = getInitialErrorMsg(msgArg);
                _messageArgs.add(new Pair(msgArg, errorMsg));
            }
        }

        /**
         * Gets the elementAt attribute of the ArgumentListModel object
         * 
         * @param index
         *            the list index
         * @return The elementAt value
         */
        public Object getElementAt(int index) {
            assert _messageArgs.size() > index;
            // Entries show only the prefix and index; the argument's value is shown in the pane,
            // not in the list.
            return _argListPrefix + " " + Integer.toString(index);
        }

        /**
         * Gets the size attribute of the ArgumentListModel object
         * 
         * @return The size value
         */
        public int getSize() {
            return _messageArgs.size();
        }

        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while a selection is still changing and the -1 index of a
            // cleared selection.
            if (!e.getValueIsAdjusting() && _argumentList.getSelectedIndex() >= 0) {
                updateBundleLocationPane(_argumentList.getSelectedIndex());
            }
        }

        private void updateCurrentArgument() {
            int currentArgIndex = _argumentList.getSelectedIndex();
            // With no argument selected, an edit in the pane has no argument to go to.
            if (currentArgIndex < 0)
                return;
            assert _messageArgs.size() > currentArgIndex;
            Pair messageArgInfo = (Pair) _messageArgs.get(currentArgIndex);
            String errorMsg = null;
            MutableMessageArg currentMessageArg = (MutableMessageArg) messageArgInfo.getFirst();
            // Framework default clears both key and value, and never produces an error.
            if (_bundleLocationPane.isFrameworkDefaultSelected()) {
                currentMessageArg.setArgKey(null);
                currentMessageArg.setArg(null);
            } else if (_bundleLocationPane.isDefaultMessageBundleSelected()) {
                String key = _bundleLocationPane.getCurrentMessageKey();
                String message = _bundleLocationPane._message.getText();
                currentMessageArg.setArgKey(key);
                currentMessageArg.setArg(null);
                // Errors are checked in this order and only the first applies: empty key, then
                // empty message text, then no default bundle on the editor.
                if (StringUtil.isEmpty(key)) {
                    errorMsg = _resourceLoader.resource("key-is-required", new Object[0]);
                } else if (StringUtil.isEmpty(message)) {
                    errorMsg = _resourceLoader.resource("message-wout-key", new Object[] { key });
                } else if (!_editor.isDefaultMessageBundleSpecified()) {
                    errorMsg = _editor.getNoDefaultBundleSpecifiedMsg();
                }
            } else if (_bundleLocationPane.isFileAnnotationSelected()) {
                // For a file annotation the typed text itself becomes the value and any key is
                // cleared.
                String message = _bundleLocationPane._message.getText();
                currentMessageArg.setArgKey(null);
                currentMessageArg.setArg(message);
                if (StringUtil.isEmpty(message)) {
                    errorMsg = _resourceLoader.resource("message-is-required", new Object[0]);
                }
            } else {
                assert false;
            }
            // Storing the error in the pair lets setButtonState and the renderer see it; the
            // repaint redraws the entry's squiggle.
            messageArgInfo.setSecond(errorMsg);
            updateErrorMsg(errorMsg);
            setButtonState();
            _argumentList.repaint();
        }

        /**
         * Unlike updateCurrentArgument, an empty key is not an error here; only a key with no text
         * in _editor._transientMessages, or a missing default bundle, is reported, so a new
         * argument with empty fields starts without an error.
         */
        String getInitialErrorMsg(MutableMessageArg currentMessageArg) {
            String errorMsg = null;
            String key = currentMessageArg.getArgKey();
            if (!StringUtil.isEmpty(key)) {
                String message = _editor._transientMessages.getProperty(key);
                if (StringUtil.isEmpty(message)) {
                    errorMsg = _resourceLoader.resource("message-wout-key", new Object[] { key });
                } else if (!_editor.isDefaultMessageBundleSpecified()) {
                    errorMsg = _editor.getNoDefaultBundleSpecifiedMsg();
                }
            }
            return errorMsg;
        }
    }

    /**
     * Renders each argument entry, squiggled when it has an error.
     */
    private class CustomListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // A new label is built for each call instead of configuring and returning this
            // renderer.
            SquiggleLabel theLabel = new SquiggleLabel(value == null ? "" : value.toString());
            theLabel.setOpaque(true);
            theLabel.setComponentOrientation(list.getComponentOrientation());
            theLabel.setPreferredSize(_labelDimension);
            theLabel.setMinimumSize(_labelDimension);
            theLabel.setVerticalAlignment(DefaultListCellRenderer.TOP);
            if (isSelected) {
                theLabel.setBackground(Color.DARK_GRAY);
                theLabel.setForeground(Color.white);
            } else {
                theLabel.setBackground(Color.white);
                theLabel.setForeground(Color.black);
            }
            theLabel.setFont(list.getFont());
            // Reads the error by cell index, so the index must be within the model; the squiggle
            // shows whenever the stored error is not null.
            String error = (String) ((Pair) _argListModel._messageArgs.get(index)).getSecond();
            theLabel.setSquiggleEnabled(error != null);
            return theLabel;
        }
    }
}
