/*
 * Edits the action outputs of one page flow forward together with the page inputs of the page that
 * the forward leads to, in a modal Swing dialog with two lists, a details form and an error area.
 * The constructor resolves the page and its page model, builds the layout, loads both lists with
 * ListItemInfo copies of the model objects, and then wires the listeners. From then on, every
 * edit, add, copy or delete changes only those copies and calls doValidate, which rechecks the
 * items, enables or disables OK and refreshes the error text. The two ListFocusListener flags
 * record which list had focus last, and the buttons, detail fields and error display all act on
 * that list's selection. Pressing OK writes each list back through runRequest on its model, and
 * only when the list differs from what the model holds.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.jdt.ParameterizedTypeUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.EscapeDialog;
import com.bea.workshop.netui.ui.swing.widgets.SquiggleLabel;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The constructor makes the dialog modal and non-resizable, and setVisible sizes, centers and fits
 * the labels before showing it.
 */
public class ActionOutputEditor extends EscapeDialog
{
    private static final long serialVersionUID           = 1L;
    
    /**
     * Each of these constants is passed to setName on the component it is named after, so every
     * widget has a fixed name that does not depend on its resource label.
     */
    public static final String COPY_BUTTON_NAME          = "ActionOutputEditor.CopyButton";
    public static final String NEW_BUTTON_NAME           = "ActionOutputEditor.NewButton";
    public static final String DELETE_BUTTON_NAME        = "ActionOutputEditor.DeleteButton";
    public static final String CANCEL_BUTTON_NAME        = "ActionOutputEditor.CancelButton";
    public static final String OK_BUTTON_NAME            = "ActionOutputEditor.OKButton";

    public static final String REQUIRED_RADIO_NAME       = "ActionOutputEditor.RequiredRadio";
    public static final String NOT_REQUIRED_RADIO_NAME   = "ActionOutputEditor.NotRequiredRadio";

    public static final String ACTION_OUTPUT_LIST_NAME   = "ActionOutputEditor.AoList";
    public static final String PAGE_INPUT_LIST_NAME      = "ActionOutputEditor.PiList";
    
    public static final String NAME_FIELD_NAME           = "ActionOutputEditor.NameField";
    public static final String TYPE_FIELD_NAME           = "ActionOutputEditor.TypeField";

    public static final String ERROR_ICON_NAME           = "ActionOutputEditor.ErrorIcon";
    public static final String ERROR_INFO_FIELD_NAME     = "aoeErrorInfoField";

    public static final String RIGHT_ARROW_NAME          = "ActionOutputEditor.RightArrow";
    public static final String LEFT_ARROW_NAME           = "ActionOutputEditor.LeftArrow";
    
    /**
     * Fully qualified name of Object; a declared type parameter that equals it accepts any
     * user-supplied argument without the assignability check.
     */
    private static final String OBJECT_CLASS_NAME        = java.lang.Object.class.getName();
    private static final String ELIPSES                  = "...";
    /**
     * Pixels taken off the action output list's width when list items shorten their text in
     * toString.
     */
    private static final int    TEXT_OFFSET              = 20;
    
    /**
     * Fixed height given to the pane with the error area and buttons; its width stays the
     * preferred width computed by the layout.
     */
    private static final int    BOTTOM_PANE_HEIGHT       = 42;
    /**
     * Prefix tried when a bare type name does not resolve in the project, so that Integer can be
     * looked up as java.lang.Integer; the trailing dot is part of the prefix.
     */
    private static final String DEFAULT_PACKAGE          = "java.lang.";
    
    private static final ResourceLoader _resPkg = new ResourceLoader(ActionOutputEditor.class);

    /**
     * Forward whose action outputs are edited; its origin and its own label fill the header, and
     * its model supplies the project in which types are resolved.
     */
    private IForward      _forward;
    /**
     * Page whose inputs are edited: the page passed to the constructor, otherwise the forward's
     * destination when that is a page reference, otherwise null.
     */
    private IPageReference _page         = null;
    /**
     * Model of the page's file; it stays null when there is no page, its artifact does not exist
     * or it has no file, and then the page input list is disabled and never written back.
     */
    private IPageModel    _pageModel     = null;

    /**
     * The tooltip shows the error message of the item under the pointer, so the reason for a
     * squiggle can be read without selecting the item.
     */
    private JList _actionOutputList = new JList(new DefaultListModel()) {
        public String getToolTipText(MouseEvent e)
        {
            return getToolTipTextForList(e, _actionOutputList);
        }
    };
    private JList _pageInputList = new JList(new DefaultListModel()) {
        public String getToolTipText(MouseEvent e)
        {
            return getToolTipTextForList(e, _pageInputList);
        }
    };

    /**
     * Holds the name of the selected item; NameKeyListener copies its text into the item on every
     * key release and revalidates.
     */
    private JTextField _nameField   = new JTextField(35);
    /**
     * Holds the type hint of the selected item; TypeKeyListener derives the qualified and short
     * types from it on every key release.
     */
    private JTextField _typeField   = new JTextField(35);
    
    /**
     * Required-flag radios; they share a ButtonGroup built in buildDetailsComponent and write
     * directly into the selected item.
     */
    private JRadioButton _notRequired = new JRadioButton(_resPkg.resource("false-label"));
    private JRadioButton _required    = new JRadioButton(_resPkg.resource("true-label"));
    
    private Icon _rightArrow = (ImageIcon) SwingIconSvc.get().loadIcon("actionoutput/button-arrow-right.gif");
    private Icon _leftArrow = (ImageIcon) SwingIconSvc.get().loadIcon("actionoutput/button-arrow-left.gif");
    
    /**
     * Copy adds a clone of the selected item to the other list; its arrow icon and text side are
     * flipped so it points from the focused list toward the other one.
     */
    private JButton _copyButton = new JButton(_resPkg.resource("copy-button"), _rightArrow);
    private JButton _deleteButton = new JButton(_resPkg.resource("delete-button"));
    /**
     * New adds a default item to the focused list; its arrow points toward that list.
     */
    private JButton _newButton = new JButton(_resPkg.resource("new-button"), _leftArrow);
    
    /**
     * Field order creates the action output listener before the page input listener; each
     * registers itself on its list and tracks whether that list had focus last.
     */
    private ListFocusListener _actionOutputFocusListener = new ListFocusListener(_actionOutputList);
    private ListFocusListener _pageInputFocusListener = new ListFocusListener(_pageInputList);
    
    private JButton _okButton = new JButton(_resPkg.resource("ok-button"));
    /**
     * The error icon and text show the message chosen by setErrorInfo; the text area is read-only.
     */
    private final JLabel _errorIcon = new JLabel();
    private final JTextArea _errorInfo = new JTextArea();
    
    /**
     * Header labels; setVisible shortens their text to fit beside the lists once the dialog has
     * been laid out.
     */
    private JLabel _pageNameLabel;
    private JLabel _forwardNameLabel;
    private JLabel _actionNameLabel;
    
    public ActionOutputEditor(Frame f, IForward fwd)
    {
       this(f, fwd, null);
    }
    
    /**
     * Builds the whole dialog for fwd; when page is not null, it is used instead of the forward's
     * destination as the page whose inputs are edited.
     */
    public ActionOutputEditor(Frame f, IForward fwd, IPageReference page)
    {
        super(f, _resPkg.resource("title"), true);
        
        // find the page associated with the forward
        _forward = fwd;
        if (page != null) {
            _page = page;
        } else {
            if (_forward.getDestination() instanceof IPageReference)
            {
                _page = (IPageReference) _forward.getDestination();
            }
        }
        
        // A page model is looked up only for an existing artifact that has a file; every later
        // page input feature tests _pageModel or these same conditions.
        if (_page != null && _page.artifactExists() && _page.getFile() != null)
        {
            _pageModel = PageManager.getPageModel(_page.getFile());
        }
        
        setResizable(false);
        setModal(true);
        
        // build the components for the dialog
        buildComponents();
        // loadData runs after buildComponents because it fills the list models, and its doValidate
        // call updates the OK button and error widgets built there; listeners are attached only
        // after the initial data is in place.
        loadData();
        addListeners();
        
        // disable multi-selection
        _actionOutputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection keeps getSelectedValue, copy and delete working on exactly one item.
        _pageInputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Put the delete action on the ActionOutput and PageInput lists.
        InputMap im = new InputMap();
        // One InputMap and ActionMap pair is shared by both lists; DeleteListEntry removes from
        // whichever list had focus last, so the Delete key acts on the list that received it.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "doDelete");
        ActionMap am = new ActionMap();
        am.put("doDelete", new DeleteListEntry());
        
        _actionOutputList.setInputMap(JComponent.WHEN_FOCUSED, im);
        _actionOutputList.setActionMap(am);
        _pageInputList.setInputMap(JComponent.WHEN_FOCUSED, im);
        _pageInputList.setActionMap(am);
    }
    
    /**
     * Stacks three rows in a GridBagLayout: the titled pane with both lists and the button column,
     * the details form, and the bottom pane with the error area and buttons.
     */
    private void buildComponents()
    {
        //Initial sizing information for the list boxes.
        Dimension listDim = new Dimension(180, 110);
        
        Container main = getContentPane();
        main.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(10, 20, 15, 20);
        gbc.anchor = GridBagConstraints.WEST;
        
        JPanel annotationPane = new JPanel(new BorderLayout(5, 0));
        annotationPane.setBorder(new TitledTopBorder(_resPkg.resource("annotatiom-pane-title")));
        main.add(annotationPane, gbc);
        
        // BorderLayout regions, not call order, place the columns: action outputs go WEST, page
        // inputs EAST and the buttons CENTER.
        buildActionOutputListComponent(listDim, annotationPane);
        buildPageInputComponent(listDim, annotationPane);
        buildButtonComponent(annotationPane);
        buildDetailsComponent(main);
        buildBottomComponent(main);
        
        // Copy and delete start disabled; a list must gain focus or selection with an item
        // selected before they are enabled.
        _copyButton.setEnabled(false);
        _deleteButton.setEnabled(false);
        
    }
    
    /**
     * Left column: the action output list fixed at listDim, then the action and forward names
     * below it.
     */
    private void buildActionOutputListComponent(Dimension listDim, JPanel annotationPane)
    {   
        //Set the list label.
        Box mainAoBox = Box.createVerticalBox();
        
        Box aoBox = Box.createVerticalBox();
        Box hBox = Box.createHorizontalBox();
        JLabel actionOutputLabel = new JLabel(_resPkg.resource("action-output-list-hdr"));
        hBox.add(actionOutputLabel);
        hBox.add(Box.createHorizontalGlue());
        aoBox.add(hBox);
        aoBox.add(Box.createVerticalStrut(2));
        
        //Create and add the list to the UI.
        aoBox.setMinimumSize(listDim);
        aoBox.setPreferredSize(listDim);
        aoBox.setMaximumSize(listDim);
        
        _actionOutputList.setName(ACTION_OUTPUT_LIST_NAME);
        JScrollPane sp = new JScrollPane(_actionOutputList);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        aoBox.add(sp);
        // The custom renderer draws the action output icon and a squiggle under items with
        // property errors.
        _actionOutputList.setCellRenderer(new CustomListCellRenderer());
        
        mainAoBox.add(aoBox);
        mainAoBox.add(Box.createVerticalStrut(2));
        
        String actionLabelText = _resPkg.resource("action-label");
        String fwdLabelText = _resPkg.resource("forward-label");
        
        hBox = Box.createHorizontalBox();
        JLabel actionLabel = new JLabel(actionLabelText);
        JLabel forwardLabel = new JLabel(fwdLabelText);
        //Adjust the width of the struts so that the action and forward names line up
        //even if the two labels have different widths.
        FontMetrics fm = actionLabel.getFontMetrics(actionLabel.getFont());
        // Pixel difference between the two label texts; the narrower label gets the extra strut.
        // For example, if the forward label is 50 px and the action label 40 px, this is 10, so
        // the action strut becomes 12 and the forward strut 2, and both names start at the same x.
        int additionalActionWidth = fm.stringWidth(fwdLabelText) - fm.stringWidth(actionLabelText);
        hBox.add(actionLabel);
        // The action name comes from the ILabelProvider adapter of the forward's origin; the
        // forward name below uses the forward's own adapter.
        _actionNameLabel = new JLabel(((ILabelProvider)_forward.getOrigin().getAdapter(ILabelProvider.class)).getText(_forward.getOrigin()));
        hBox.add(Box.createHorizontalStrut(2 + (additionalActionWidth > 0 ? additionalActionWidth:0)));
        hBox.add(_actionNameLabel);
        hBox.add(Box.createHorizontalGlue());
        mainAoBox.add(hBox);
        
        mainAoBox.add(Box.createVerticalStrut(2));
        
        hBox = Box.createHorizontalBox();
        hBox.add(forwardLabel);
        hBox.add(Box.createHorizontalStrut(2 + (additionalActionWidth < 0 ? Math.abs(additionalActionWidth):0)));
        _forwardNameLabel = new JLabel(((ILabelProvider)_forward.getAdapter(ILabelProvider.class)).getText(_forward));
        hBox.add(_forwardNameLabel);
        hBox.add(Box.createHorizontalGlue());
        mainAoBox.add(hBox);
        
        annotationPane.add(mainAoBox, BorderLayout.WEST);
    }
    
    /**
     * Middle column: copy, delete and new buttons in a three-row grid, each given a mnemonic from
     * the resources; the asserts require each mnemonic resource to be non-empty before its first
     * character is taken.
     */
    private void buildButtonComponent (JPanel annotationPane)
    {
        //Set up the buttons for the dialog.
        Box buttonBox = Box.createVerticalBox();
        JPanel buttonPane = new JPanel(new GridLayout(3, 1));

        //Add the spaces to cause the buttons to self-align with the lists and put them in the button panel.
        buttonPane.setBorder(new EmptyBorder(16, 0, 5, 0));

        buttonPane.add(_copyButton);
        _copyButton.setName(COPY_BUTTON_NAME);
        String mnemonicStr = _resPkg.resource("copy-button-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        _copyButton.setMnemonic(mnemonicStr.charAt(0));
        
        buttonPane.add(_deleteButton);
        _deleteButton.setName(DELETE_BUTTON_NAME);
        mnemonicStr = _resPkg.resource("delete-button-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        _deleteButton.setMnemonic(mnemonicStr.charAt(0));
        
        buttonPane.add(_newButton);
        _newButton.setName(NEW_BUTTON_NAME);
        
        //Put the panel in a vertical box, so that the buttons don't get too big.
        buttonBox.add(buttonPane);
        buttonBox.add(Box.createVerticalGlue());
        
        //Add the button panel to the main panel.
        annotationPane.add(buttonBox, BorderLayout.CENTER);
        
        mnemonicStr = _resPkg.resource("new-button-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        _newButton.setMnemonic(mnemonicStr.charAt(0));
    }
    
    /**
     * Right column: the page input list and a label naming the page, or saying that there is no
     * page or no artifact.
     */
    private void buildPageInputComponent (Dimension listDim, JPanel annotationPane)
    {
        Box mainPiBox = Box.createVerticalBox();
        
        Box piBox = Box.createVerticalBox();
        Box hBox = Box.createHorizontalBox();
        JLabel pageInputsLabel = new JLabel(_resPkg.resource("page-input-list-hdr"));
        hBox.add(pageInputsLabel);
        hBox.add(Box.createHorizontalGlue());
        piBox.add(hBox);
        piBox.add(Box.createVerticalStrut(2));

        //Set up the page input list box.
        piBox.setMinimumSize(listDim);
        piBox.setPreferredSize(listDim);
        piBox.setMaximumSize(listDim);
        
        _pageInputList.setName(PAGE_INPUT_LIST_NAME);
        JScrollPane sPane = new JScrollPane(_pageInputList);
        sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        piBox.add(sPane);

        // Without a usable page model, the list is disabled, painted in the dialog's background
        // colour and left with the default renderer.
        if (_page == null || !_page.artifactExists() || _page.getFile() == null || _pageModel == null) {
            piBox.setEnabled(false);
            _pageInputList.setEnabled(false);
            _pageInputList.setBackground(getContentPane().getBackground());
        } else {
            _pageInputList.setCellRenderer(new CustomListCellRenderer());
        }
        
        mainPiBox.add(piBox);
        mainPiBox.add(Box.createVerticalStrut(2));

        //Set up the page label info.
        if (_page != null)
            _pageNameLabel = new JLabel(_resPkg.resource("page-label", new Object[] {
                _page.artifactExists() && _page.getFile() != null ?
                    ((ILabelProvider)_page.getAdapter(ILabelProvider.class)).getText(_page) :
                    _resPkg.resource("no-artifact-for-page") }));
        else
            _pageNameLabel = new JLabel(_resPkg.resource("page-label", new Object[] { _resPkg.resource("no-page-label") }));
        
        hBox = Box.createHorizontalBox();
        hBox.add(_pageNameLabel);
        hBox.add(Box.createHorizontalGlue());
        mainPiBox.add(hBox);
        mainPiBox.add(Box.createVerticalGlue());
        
        annotationPane.add(mainPiBox, BorderLayout.EAST);
    }
    
    /**
     * Details form in a two-column GridBagLayout: each label sits in the first column and its
     * field ends the row through REMAINDER, while the two radios share the required row.
     */
    private void buildDetailsComponent (Container main)
    {        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 20, 15, 20);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel detailsPane = new JPanel(new GridBagLayout());
        detailsPane.setBorder(new TitledTopBorder(_resPkg.resource("details-pane-title")));
        main.add(detailsPane, gbc);
        
        //Name Label
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 15, 6, 20);
        gbc.anchor = GridBagConstraints.WEST;
        JLabel label = new JLabel(_resPkg.resource("name-label"));
        detailsPane.add(label, gbc);
        _nameField.addKeyListener(new NameKeyListener());
        
        //Name field
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 0, 6, 15);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        _nameField.setName(NAME_FIELD_NAME);
        detailsPane.add(_nameField, gbc);

        String mnemonicStr = _resPkg.resource("name-label-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        // The displayed mnemonic underlines the first occurrence of the mnemonic character in the
        // label text; indexOf is case-sensitive and gives -1 when the character is absent, in
        // which case no character is underlined.
        int index = label.getText().indexOf(mnemonicStr.charAt(0));
        label.setDisplayedMnemonic(mnemonicStr.charAt(0));
        label.setDisplayedMnemonicIndex(index);

        //Type Label
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 15, 6, 20);
        gbc.anchor = GridBagConstraints.WEST;
        label = new JLabel(_resPkg.resource("type-label"));
        detailsPane.add(label, gbc);
        _typeField.addKeyListener(new TypeKeyListener());
        
        //Type Field
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 6, 15);
        gbc.gridwidth = GridBagConstraints.REMAINDER;    
        gbc.anchor = GridBagConstraints.WEST;
        _typeField.setName(TYPE_FIELD_NAME);
        detailsPane.add(_typeField, gbc);
        
        mnemonicStr = _resPkg.resource("type-label-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        index = label.getText().indexOf(mnemonicStr.charAt(0));
        label.setDisplayedMnemonic(mnemonicStr.charAt(0));
        label.setDisplayedMnemonicIndex(index);

        //Required Label
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 15, 6, 20);
        gbc.anchor = GridBagConstraints.WEST;
        label = new JLabel(_resPkg.resource("required-label"));
        detailsPane.add(label, gbc);
        
        //Required Field
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 6, 4);
        gbc.anchor = GridBagConstraints.WEST;
        _required.setName(REQUIRED_RADIO_NAME);
        detailsPane.add(_required, gbc);
        // The radios write the flag into the item selected in the last-focused list and
        // revalidate, because the required flag takes part in matching page inputs with action
        // outputs.
        _required.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                getCurrentInfo()._required = true;
                doValidate();
            }
        });

        mnemonicStr = _resPkg.resource("required-label-mnemonic");
        assert !StringUtil.isEmpty(mnemonicStr);
        index = label.getText().indexOf(mnemonicStr.charAt(0));
        label.setDisplayedMnemonic(mnemonicStr.charAt(0));
        label.setDisplayedMnemonicIndex(index);

        //NotRequired Field
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 6, 15);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        _notRequired.setName(NOT_REQUIRED_RADIO_NAME);
        detailsPane.add(_notRequired, gbc);
        _notRequired.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                getCurrentInfo()._required = false;
                doValidate();
            }
        });
        
        // The group keeps at most one of the two radios selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_notRequired);
        bg.add(_required);
    }
    
    /**
     * Bottom row: the error icon, a wrapping three-row error text area that takes the spare width,
     * then OK and Cancel.
     */
    private void buildBottomComponent (Container main)
    {
        JPanel bottomPane = new JPanel(new GridBagLayout());

        //Add the error label.
        GridBagConstraints gbc = new GridBagConstraints(); 
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0, 0, 0, 5);

        _errorIcon.setName(ERROR_ICON_NAME);
        bottomPane.add(_errorIcon, gbc);
        _errorInfo.setFont(_errorIcon.getFont());
        _errorInfo.setOpaque(true);
        _errorInfo.setRows(3);
        _errorInfo.setLineWrap(true);
        _errorInfo.setWrapStyleWord(true);
        _errorInfo.setName(ERROR_INFO_FIELD_NAME);
        
        _errorInfo.setEditable(false);
        
        // When _defaultBgColor is null, the text area is made non-opaque and disabled instead of
        // being given a background.
        if (_defaultBgColor != null)
            _errorInfo.setBackground(_defaultBgColor);
        else
        {
            _errorInfo.setOpaque(false);
            _errorInfo.setEnabled(false);
        }
        
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        bottomPane.add(_errorInfo, gbc);
        
        //Add the OK and cancel buttons.
        JPanel finishPane = new JPanel(new GridLayout(1, 2));
        finishPane.add(_okButton);
        _okButton.setName(OK_BUTTON_NAME);
        setDefaultButton(_okButton);

        JButton cancelButton = new JButton(_resPkg.resource("cancel-button"));
        // Cancel only disposes the dialog; all edits live in the ListItemInfo copies, so nothing
        // reaches the models.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent)
            {
                dispose();
            }
        });
        
        cancelButton.setName(CANCEL_BUTTON_NAME);
        finishPane.add(cancelButton);
        
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        bottomPane.add(finishPane, gbc);

        // The height is pinned to BOTTOM_PANE_HEIGHT while the width stays what the layout
        // prefers.
        Dimension dim = bottomPane.getPreferredSize();
        Dimension theSize = new Dimension(dim.width, BOTTOM_PANE_HEIGHT);
        bottomPane.setMinimumSize(theSize);
        bottomPane.setPreferredSize(theSize);

        //Add the bottom pane to the dialog.
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 20, 5, 5);
        
        main.add(bottomPane, gbc);
    }

    /**
     * Copies each action output, and each page input when a page model exists, into ListItemInfo
     * items, then validates once so that the OK button and error area reflect the loaded state.
     */
    private void loadData()
    {
        List<IActionOutput> aOuts = _forward.getActionOutputs();
        DefaultListModel model = (DefaultListModel) _actionOutputList.getModel();
        
        Iterator<IActionOutput> it = aOuts.iterator();
        while (it.hasNext())
        {
            IActionOutput ao = it.next();
            model.addElement(new ListItemInfo(ao.getName(), ao.getType(), ao.getTypeHint(), ao.isRequired()));
        }
        
        // Same conditions that buildPageInputComponent uses to enable the list, so items are
        // loaded only into an enabled list.
        if (_page != null && _page.artifactExists() && _page.getFile() != null && _pageModel != null) {
            
            model = (DefaultListModel) _pageInputList.getModel();
            List<IPageInput> pInputs = _pageModel.getModelObjectsByClass(IPageInput.class);
            Iterator<IPageInput> it1 = pInputs.iterator();
            while (it1.hasNext())
            {
                IPageInput pi = it1.next();
                // A page input carries a single type string, so it is passed as both the type and
                // the type hint.
                model.addElement(new ListItemInfo(pi.getName(), pi.getType(), pi.getType(), pi.isRequired()));
            }
        }

        doValidate();
    }

    /**
     * Walks through all of the list elements and validates them for duplicate names,
     * correct types, and required-/non-required status.
     */
    private void doValidate()
    {
        // Page inputs are checked only when every action output passed; the results land in each
        // item's _errorMsg and _isPropertyError, which the renderer, the tooltips and setErrorInfo
        // read.
        boolean isValid = true;

        // ActionOutput Checks:
        // 1. validate entry names and types
        boolean editingPageInputs = _page != null && _page.artifactExists() && _pageModel != null;
        DefaultListModel model = (DefaultListModel) _actionOutputList.getModel();
        Enumeration itemEnum = model.elements();
        while (itemEnum.hasMoreElements())
        {
            ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
            // validate clears the item's error before rechecking, so a message from an earlier
            // pass disappears once its cause is gone.
            itemInfo.validate();
            
            if (itemInfo._errorMsg != null)
                isValid = false;
        }
        
        // PageInput Checks:
        // 1. validate type and name for the page input; duplicates are not allowed
        // 2. need to see if there is a matching action output for the page, if so
        //      - the qualified types must match
        //      - if the required flag of the pageinput is set, then the action output must also have it set
        if (isValid && editingPageInputs)
        {
            
            model = (DefaultListModel) _pageInputList.getModel();
            itemEnum = model.elements();
            while (itemEnum.hasMoreElements())
            {
                ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                itemInfo.validate();
                
                if (itemInfo._errorMsg != null)
                {
                    isValid = false;
                }
                else
                {
                    // Matching is by exact name and takes the first match in action output list
                    // order.
                    ListItemInfo aoItem = getMatchingActionOutput(itemInfo);
                    
                    // qualified action output/page input types need to match
                    if (aoItem != null)
                    {
                        if (!itemInfo._fqType.equals(aoItem._fqType))
                        {
                            isValid = false;
                            // Mismatch errors are stored on the action output and marked as
                            // non-property, so they appear as dialog-wide messages through
                            // getDialogScopeErrorMsg instead of as squiggles.
                            aoItem._errorMsg = _resPkg.resource("qualified-type-mismatch", new Object[] { aoItem._name });
                            aoItem._isPropertyError = false;
                        }
                        else
                        {
                            // The required check runs one way only: a required page input needs a
                            // required action output, while a required output feeding an optional
                            // input is allowed.
                            if (itemInfo._required && !aoItem._required)
                            {
                                isValid = false;
                                aoItem._errorMsg = _resPkg.resource("required-mismatch", new Object[] { aoItem._name });
                                aoItem._isPropertyError = false;
                            }
                        }
                        
                    }
                    else
                    {
                        // if there's no action output for the page input, then it means the page input
                        // is never populated, so it can't be required
                        if (itemInfo._required)
                        {
                            isValid = false;
                            itemInfo._errorMsg = _resPkg.resource("non-existent-req-action-output", new Object[] { itemInfo._name });
                            itemInfo._isPropertyError = false;
                        }
                    }
                }
            }
        }
        
        // OK stays disabled while any checked item has an error, so invalid lists cannot be
        // written back.
        _okButton.setEnabled(isValid);

        // Both lists are repainted so that their squiggles follow the new error state.
        _actionOutputList.repaint();
        _pageInputList.repaint();
        setErrorInfo();
    }
    
    /**
     * The selected item's own error takes priority; otherwise the first non-property error from
     * either list is shown, and the icon appears only when there is text.
     */
    private void setErrorInfo ()
    {
        ListItemInfo itemInfo = getCurrentInfo();
        String errorMsg = null;
        
        if (itemInfo != null) 
        {
            errorMsg = itemInfo._errorMsg;
        }
        
        if (errorMsg == null) {
            errorMsg = getDialogScopeErrorMsg();
        }
        _errorIcon.setIcon(StringUtil.isEmpty(errorMsg) ? null : SwingIconSvc.ERROR_ICON);
        _errorInfo.setText(errorMsg);
    }
    
    /**
     * Scans page inputs before action outputs and returns the first message not marked as a
     * property error, which covers duplicate names and matching errors; property errors are shown
     * only while their item is selected.
     */
    private String getDialogScopeErrorMsg ()
    {
        // check to see if there are any non-property errors in the page input list.
        // if there are return the first one.
        ListModel listModel = _pageInputList.getModel();
        for (int i = 0; i < listModel.getSize(); i++)
        {
            Object modelElement = listModel.getElementAt(i);
            assert (modelElement instanceof ListItemInfo);
            ListItemInfo lii = (ListItemInfo) modelElement;
            if (!StringUtil.isEmpty(lii._errorMsg) && !lii._isPropertyError)
            {
                return lii._errorMsg;
            }
        }
        
        // if there isn't an error in the page input list, check the action output list
        // and return the first non-property error.
        listModel = _actionOutputList.getModel();
        for (int i = 0; i < listModel.getSize(); i++)
        {
            Object modelElement = listModel.getElementAt(i);
            assert (modelElement instanceof ListItemInfo);
            ListItemInfo lii = (ListItemInfo) modelElement;
            if (!StringUtil.isEmpty(lii._errorMsg) && !lii._isPropertyError)
            {
                return lii._errorMsg;
            }
        }
        
        // if there isn't a non-property error then return null
        return null;
    }
    
    /**
     * Returns the first action output item whose name equals the page input's name, or null;
     * doValidate calls this only after the page input passed validateName, so its name is not
     * null.
     */
    private ListItemInfo getMatchingActionOutput (ListItemInfo pageInputInfo)
    {
        DefaultListModel model = (DefaultListModel) _actionOutputList.getModel();
        Enumeration itemEnum = model.elements();
        while (itemEnum.hasMoreElements())
        {
            ListItemInfo aoInfo = (ListItemInfo) itemEnum.nextElement();
            if (pageInputInfo._name.equals(aoInfo._name))
                return aoInfo;
        }
        
        return null;
    }

    private void addListeners()
    {
        // OK applies both lists to their models, each as one runRequest, then closes the dialog;
        // the wait cursor is shown while the requests run.
        _okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // The current cursor is saved so it can be restored before dispose.
                Cursor curCursor = getContentPane().getCursor();
                getContentPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                
                IPageFlowModel pageFlowModel = (IPageFlowModel)_forward.getModel();
                final List<IActionOutput> aOuts = _forward.getActionOutputs();
                final DefaultListModel actionOutputListModel = (DefaultListModel) _actionOutputList.getModel();
                // When the list matches the model, no request is issued, so an unchanged dialog
                // leaves the model untouched.
                if (hasActionOutputDiffs(aOuts, actionOutputListModel))
                {
                    // Replaces instead of merging: every original output is removed, then one
                    // output is added per list item in list order, all inside one request.
                    pageFlowModel.runRequest(new ISingleEditRequest() {
                        public IStatus runRequest() {
                            //Remove all the original action output.
                            Iterator<IActionOutput> aoutIt = aOuts.iterator();
                            while (aoutIt.hasNext())
                            {
                                IActionOutput aout = aoutIt.next();
                                aout.requestRemove();
                            }
                            
                            //Add the new action outputs.
                            Enumeration itemEnum = actionOutputListModel.elements();
                            while (itemEnum.hasMoreElements())
                            {
                                ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                                
                                // Don't allow the type hint to have raw generic type
                                String typeHint = ParameterizedTypeUtil.getParameterTypesAsStringForGenericType(itemInfo._typeHint) == null
                                            ? null : itemInfo._typeHint;
                                _forward.requestAddActionOutput(itemInfo._name, itemInfo._fqType, typeHint, itemInfo._required);
                            }
                            return Status.OK_STATUS;
                        }
                    });
                }
                
                // only update the page inputs if there is a page associated with the forward.
                if (_pageModel != null) {
                    
                    // Page inputs are read again from the model at OK time and compared with the
                    // list.
                    final List<IPageInput> pInputs = _pageModel.getModelObjectsByClass(IPageInput.class);
                    final DefaultListModel pageInputListModel = (DefaultListModel) _pageInputList.getModel();
    
                    if (hasPageInputDiffs(pInputs, pageInputListModel)) 
                    {
                        // Same remove-all-then-add-all pattern; each page input's type is taken
                        // from the item's type hint.
                        _pageModel.runRequest(new ISingleEditRequest() {
                            public IStatus runRequest() {
                                // Remove all the original page inputs
                                Iterator<IPageInput> iter = pInputs.iterator();
                                while (iter.hasNext())
                                {
                                    IPageInput pi = iter.next();
                                    pi.requestRemove();
                                }
                                
                                // Add the new page inputs
                                IPage pageModelPage = _pageModel.getPage();
                                Enumeration itemEnum = pageInputListModel.elements();
                                while (itemEnum.hasMoreElements())
                                {
                                    ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                                    pageModelPage.requestAddPageInput(itemInfo._name, itemInfo._typeHint, itemInfo._required);
                                }
                                
                                return Status.OK_STATUS;
                            }
                        });
                    }
                }

                getContentPane().setCursor(curCursor);
                dispose();
            }
        });
        
        // Adds a default item to the list that had focus last, named with that list's prefix plus
        // the lowest number, counting up from 1, that is not already in use.
        _newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                String prefix = null;
                JList list = null;
                if (_actionOutputFocusListener._hasFocus)
                {
                    list = _actionOutputList;
                    prefix = "newActionOutput";
                }
                else
                {
                    list = _pageInputList;
                    prefix = "newPageInput";
                }

                DefaultListModel model = (DefaultListModel) list.getModel();
                String newItemName = null;
                boolean itemExists = true;
                int i = 1;                
                
                // For example, with newActionOutput1 and newActionOutput2 present, i=1 and i=2
                // each find a match and i=3 gives newActionOutput3.
                while (itemExists)
                {
                    newItemName = prefix + Integer.toString(i);
                    
                    itemExists = false;
                    Enumeration itemEnum = model.elements();
                    while (itemEnum.hasMoreElements())
                    {
                        ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                        if (newItemName.equals(itemInfo._name))
                        {
                            // this item name is already in the list, so exit the while loop and
                            // cause it to be loaded again with a new name
                            itemExists = true;
                            break;
                        }
                    }
                    i++;
                }

                // The new item is a required java.lang.String, so it validates as long as its name
                // is unique.
                ListItemInfo newItem = new ListItemInfo(newItemName);
                model.addElement(newItem);
                
                // Selecting the item before requestFocus means the details form shows it once the
                // list regains focus.
                list.setSelectedValue(newItem, true);
                doValidate();
                list.requestFocus();
            }
        });
        
        // Appends a clone of the selected item of the last-focused list to the other list, so
        // later edits to one copy do not change the other.
        _copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JList list;
                if (_actionOutputFocusListener._hasFocus)
                {
                    list = _actionOutputList;
                    ((DefaultListModel)_pageInputList.getModel()).addElement(((ListItemInfo)_actionOutputList.getSelectedValue()).clone());
                }
                else
                {
                    list = _pageInputList;
                    ((DefaultListModel)_actionOutputList.getModel()).addElement(((ListItemInfo)_pageInputList.getSelectedValue()).clone());
                }
                
                doValidate();
                list.requestFocus();
            }
        });
        
        _deleteButton.addActionListener(new DeleteListEntry());

        // Selection events are ignored while this list does not hold the focus flag, because
        // focusGained loads the details itself, and while the selection is still adjusting.
        _actionOutputList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!_actionOutputFocusListener._hasFocus || e.getValueIsAdjusting())
                {
                    return;
                }
    
                populateComponents(e);
                
                boolean enabled = _actionOutputList.getSelectedValue() != null;
                   
                // Delete follows the selection in every case, but copying from action outputs is
                // enabled only when the page exists.
                _deleteButton.setEnabled(enabled);
                
                // only enable the copy button for action output fwd to page input if
                // there is a page associated with the forward
                if (_page != null && _page.artifactExists())
                {
                    _copyButton.setEnabled(enabled);
                    _copyButton.setIcon(_rightArrow);
                    _copyButton.setHorizontalTextPosition(SwingConstants.LEFT);
                }
            }
    
        });
        
        // only make the copy button enabled for page input fwd to action output  
        // if there is a page associated with the forward
        if (_page != null && _page.artifactExists()) {
            _pageInputList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    if (!_pageInputFocusListener._hasFocus || e.getValueIsAdjusting())
                    {
                        return;
                    }
        
                    populateComponents(e);
                    
                    boolean enabled = _pageInputList.getSelectedValue() != null;
                    
                    _deleteButton.setEnabled(enabled);
                    _copyButton.setEnabled(enabled);
                    _copyButton.setIcon(_leftArrow);
                    _copyButton.setHorizontalTextPosition(SwingConstants.RIGHT);
                }
            });
        }
        
    }
    
    /**
     * Reports a difference when the counts differ or when some original output has no list item
     * equal to it in name, qualified type, type hint and required flag. For example, an original
     * [a:String] against a list [a:Integer] has equal counts but no match for a, so this returns
     * true.
     */
    private boolean hasActionOutputDiffs (List<IActionOutput> aOuts, DefaultListModel listModel)
    {
        // If there are a different number of original action outputs versus the number
        // in the list, it's a no brainer - there's a diff.
        if (aOuts.size() != listModel.getSize()) return true;
        
        Iterator<IActionOutput> it = aOuts.iterator();
        while (it.hasNext())
        {
            IActionOutput aout = it.next();
            boolean foundMatchingListItem = false;
            
            Enumeration itemEnum = listModel.elements();
            while (itemEnum.hasMoreElements())
            {
                ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                
                // Don't allow the type hint to have raw generic type
                String typeHint = ParameterizedTypeUtil.getParameterTypesAsStringForGenericType(itemInfo._typeHint) == null
                                ? null : itemInfo._typeHint;
                // The type hint is normalised the same way the OK handler does before writing, so
                // an item saved with a nulled hint still compares as equal.
                if (ObjectUtil.areEqual(typeHint, aout.getTypeHint())     &&
                    ObjectUtil.areEqual(itemInfo._name, aout.getName())   &&
                    ObjectUtil.areEqual(itemInfo._fqType, aout.getType()) &&
                    (itemInfo._required == aout.isRequired()))
                {
                    foundMatchingListItem = true;
                    break;
                }
            }
            
            if (!foundMatchingListItem) return true;
        }
        
        // if we get here, then all of the action outputs have matching list entries
        // and there are no diffs.
        return false;
    }

    /**
     * Same test for page inputs, comparing the name, the type hint against the input's type, and
     * the required flag; no qualified type is compared.
     */
    private boolean hasPageInputDiffs (List<IPageInput> pInputs, DefaultListModel listModel)
    {
        // If there are a different number of original pageInputs versus the number
        // in the list, it's a no brainer - there's a diff.
        if (pInputs.size() != listModel.getSize()) return true;
        
        Iterator<IPageInput> it = pInputs.iterator();
        while (it.hasNext())
        {
            IPageInput pi = it.next();
            boolean foundMatchingListItem = false;
            
            Enumeration itemEnum = listModel.elements();
            while (itemEnum.hasMoreElements())
            {
                ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                
                if (ObjectUtil.areEqual(itemInfo._name, pi.getName())         &&
                    ObjectUtil.areEqual(itemInfo._typeHint, pi.getType())     &&
                    (itemInfo._required == pi.isRequired()))
                {
                    foundMatchingListItem = true;
                    break;
                }
            }
            
            if (!foundMatchingListItem) return true;
        }
        
        // if we get here, then all of the pageInputs have matching list entries
        // and there are no diffs.
        return false;
    }
    
    /**
     * Loads the details form from the list that fired the selection event.
     */
    private void populateComponents(ListSelectionEvent e)
    {
        JList list = (JList)e.getSource();
        populateComponents(list.getSelectedIndex(), list);
    }
    
    /**
     * With no selection, the fields are disabled; otherwise they show the item's type hint, name
     * and required flag. The error area is refreshed in both cases.
     */
    private void populateComponents(int selIndex, JList list)
    {
        if (selIndex == -1)
        {
            setComponentEnabled(false);
        }
        else
        {
            setComponentEnabled(true);
            ListItemInfo newInfo = (ListItemInfo) ((DefaultListModel)list.getModel()).get(selIndex);
            
            // The type field shows the hint, including any type parameters, instead of the short
            // display type.
            _typeField.setText(newInfo._typeHint);
            _nameField.setText(newInfo._name);
            
            if (newInfo._required)
            {
                _required.setSelected(true);
            }
            else
            {
                _notRequired.setSelected(true);
            }
        }
        
        setErrorInfo();
    }
    
    /**
     * Disabling the fields when nothing is selected keeps the key and radio listeners from editing
     * a missing item.
     */
    private void setComponentEnabled (boolean enabled)
    {
        _typeField.setEnabled(enabled);
        _nameField.setEnabled(enabled);
        _notRequired.setEnabled(enabled);
        _required.setEnabled(enabled);
    }
    
    /* --------------------------------------------------------------------------
     * Overridden methods
     */

    public void setVisible(boolean vis)
    {
        if (vis)
        {
            // Packs, then centers the dialog on the workbench using its packed size.
            pack();
            
            Rectangle bounds = new Rectangle(0, 0, getSize().width, getSize().height);
            Point loc = WorkbenchUtil.getLocationToCenterWindow(bounds);
            setLocation(loc.x, loc.y);
            
            // The labels are shortened only after the second pack because shortenText needs real
            // widths; each name is fitted to its list's width minus the label's x position in its
            // row.
            pack();
            
            //After packing the dialog, check to see if we need to shorten the navigation text.
            String fwdText = shortenText(_forwardNameLabel.getText(), _actionOutputList, 
                    _forwardNameLabel.getLocation().x);
            _forwardNameLabel.setText(fwdText);
            String aoText = shortenText(_actionNameLabel.getText(), _actionOutputList, 
                    _actionNameLabel.getLocation().x);
            _actionNameLabel.setText(aoText);
            String piText = shortenText(_pageNameLabel.getText(), _pageInputList, 0); 
            _pageNameLabel.setText(piText);
        }
        
        super.setVisible(vis);
    }
    
    /**
     * Returns the hovered item's error message; locationToIndex gives the nearest cell even below
     * the last item, so the bounds check limits the tooltip to points inside that cell.
     */
    private String getToolTipTextForList (MouseEvent e, JList list)
    {
        int index = list.locationToIndex(e.getPoint());
        if (index == -1) return null;

        ListItemInfo hoveredEl = (ListItemInfo) list.getModel().getElementAt(index);
        java.awt.Rectangle r = list.getCellBounds(index, index);
        if (r.contains(e.getPoint()))
        {
            return hoveredEl._errorMsg;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Item selected in the list that had focus last, or null when that list has no selection; the
     * page input list is used whenever the action output list does not hold the flag, including
     * before either list has been focused.
     */
    private ListItemInfo getCurrentInfo()
    {
        ListItemInfo itemInfo;
        if (_actionOutputFocusListener._hasFocus) 
        {
            itemInfo = (ListItemInfo) _actionOutputList.getSelectedValue();
        }
        else
        {
            itemInfo = (ListItemInfo) _pageInputList.getSelectedValue();
        }
        
        return itemInfo;
    }
    
    /**
     * Picks the list by the same rule as getCurrentInfo.
     */
    private JList getListWFocus()
    {
        return _actionOutputFocusListener._hasFocus ? _actionOutputList : _pageInputList;
    }
    
    /* ======================================================================
     * Private classes    
     */
    private class ListFocusListener implements FocusListener {
        
        /**
         * Border restored when the other list takes over.
         */
        private Border _dfltBorder;
        /**
         * Set when the list gains focus and cleared only when the other list gains focus; losing
         * focus to a button or field leaves it set, which is how those controls know which list to
         * act on.
         */
        private boolean _hasFocus = false;
        private final JList _list;
        
        private ListFocusListener(JList theList)
        {
            _list = theList;
            _list.addFocusListener(this);
            _dfltBorder = _list.getBorder();
        }
    
        public void focusGained(FocusEvent e)
        {        
            // The arrows point from the focused list toward the other: copy points away from it
            // and new points into it.
            if (_list == _pageInputList) {
                _newButton.setIcon(_rightArrow);
                _newButton.setHorizontalTextPosition(SwingConstants.LEFT);
                
                _copyButton.setIcon(_leftArrow);
                _copyButton.setHorizontalTextPosition(SwingConstants.RIGHT);
                
                // Clears the other list's flag and border, so at most one list counts as focused.
                _actionOutputFocusListener.otherListSelected();
                
                // Copy and delete need a selected item; for the action output list, copy also
                // needs the page input list to be enabled.
                boolean enabled = _list.getModel().getSize() > 0 && _list.getSelectedIndex() >= 0;
                _copyButton.setEnabled(enabled);
                _deleteButton.setEnabled(enabled);
            }
            else
            {
                _newButton.setIcon(_leftArrow);
                _newButton.setHorizontalTextPosition(SwingConstants.RIGHT);
                
                _copyButton.setIcon(_rightArrow);
                _copyButton.setHorizontalTextPosition(SwingConstants.LEFT);
                
                //this null check is necessary since _pageInputFocusListener is set after
                //the _actionOuputList's focus listener is created and the _actionOutputList's
                //focus listener is added before the _pageInputFocusListener.
                if (_pageInputFocusListener != null) _pageInputFocusListener.otherListSelected();
                
                boolean enabled = _list.getModel().getSize() > 0 && _list.getSelectedIndex() >= 0;
                _copyButton.setEnabled(enabled && _pageInputList.isEnabled());
                _deleteButton.setEnabled(enabled);
            }
            
            _hasFocus = true;
            // A line border in the selection colour marks the active list; populateComponents then
            // shows its selection in the details form.
            _list.setBorder(new LineBorder(_list.getSelectionBackground()));
            populateComponents(_list.getSelectedIndex(), _list);
        }

        /**
         * Nothing happens on focus loss; the flag is cleared through otherListSelected instead.
         */
        public void focusLost (FocusEvent e) {}
        
        private void otherListSelected()
        {
            _hasFocus = false;
            _list.setBorder(_dfltBorder);
        }
    }
    
    /**
     * Editable copy of one action output or page input: its name, short and qualified types, type
     * hint with parsed type parameters, required flag, and the result of its last validation.
     */
    private class ListItemInfo implements Cloneable 
    {
        private String _name;
        /**
         * _type is the short name shown in the list, _fqType the qualified type used for lookups
         * and comparisons, and _typeHint the text as typed or loaded, which is shown in the type
         * field and written back.
         */
        private String _type;
        private String _typeHint;
        private List<String> _typeParams;
        private boolean _required;
        /**
         * A null _errorMsg means the item is valid; _isPropertyError marks errors about the item's
         * own name or type, which are squiggled and shown only when it is selected, as opposed to
         * dialog-wide errors.
         */
        private String _errorMsg = null;
        private boolean _isPropertyError = false;
        private String _fqType;
        
        /**
         * Caches the type check, so items other than the selected one are not resolved against the
         * project on every validation.
         */
        private boolean _hasTypeBeenValidated = false;
        private boolean _isTypeValid = true;
        
        /**
         * The hint falls back to the type, and _type is the text after the last dot of _fqType;
         * for example, if _fqType is java.lang.String, the last dot is at index 9 and _type is
         * String. A null type leaves _fqType and _typeParams null and _type empty, which
         * validateType reports as missing.
         */
        private ListItemInfo (String name, String type, String typeHint, boolean required)
        {
            _name = name;
            _typeHint = (typeHint != null ? typeHint : type);
            if (type != null) {
                _fqType = ParameterizedTypeUtil.getGenericType(type);
                
                _typeParams = ParameterizedTypeUtil.getParameterTypesForGenericType(_typeHint);
                int lastDot = _fqType.lastIndexOf('.');
                _type = (lastDot == -1 ? _fqType : _fqType.substring(lastDot+1));
            } else {
                // the type is null
                _fqType = null;
                _type = new String();
            }
            _required = required;
        }
        
        /**
         * Default for new items: a required java.lang.String with no type parameters.
         */
        private ListItemInfo (String name)
        {
            _name = name;
            _type = String.class.getSimpleName();
            _required = true;
            _typeHint = _fqType = String.class.getName();
        }
            
        /**
         * Shows name{Type}, shortened with ellipses to the action output list's width minus
         * TEXT_OFFSET; the renderer displays this text for both lists.
         */
        public String toString()
        {
            String str = (StringUtil.isEmpty(_name) ? "" : _name);
            if (_type != null)
            {
                str = str + "{" + _type + "}";
            }
            
            return shortenText(str, _actionOutputList, TEXT_OFFSET);
        }
        
        /**
         * Clones through the constructor so the copy starts with fresh validation state; the
         * qualified type is preferred, and the short type is used when no qualified type is known.
         */
        public Object clone()
        {
            // the "real" type isn't always confirmed so the typeHint must be used too
            String theType = _fqType != null ? _fqType : _type;
            return new ListItemInfo (this._name, theType, this._typeHint, this._required);
        }
        
        /**
         * Checks the name first and stops at a name error. The type is rechecked when this item is
         * selected or has never been checked; otherwise a cached invalid result restores the
         * previous message, and a cached valid result leaves no error.
         */
        private void validate ()
        {
            String oldErrMsg = _errorMsg;
            _errorMsg = null;
            _isPropertyError = false;
            
            // validate name first and finish if there's something wrong
            validateName();
            // A name error ends the check here, so the type is neither checked nor cached on this
            // pass.
            if (_errorMsg != null) return;

            if ( ( getCurrentInfo() == this ) || (!_hasTypeBeenValidated) )
            {
                _isTypeValid = validateType();
                _hasTypeBeenValidated = true;
            }
            else if (!_isTypeValid)
            {
                // the type has been validated before and is invalid, so revert
                // to the old error message
                _errorMsg = oldErrMsg;
                _isPropertyError = true;
            }
            
        }

        private void validateName()
        {
            // Blank names and names that are not identifiers are property errors; a duplicate name
            // is not, so it is shown as a dialog-wide message.
            if (_name == null || _name.trim().length() == 0)
            {
                _isPropertyError = true;
                _errorMsg = _resPkg.resource("name-is-required");
                return;
            }
            
            if (!JavaUtil.isIdentifier(_name))
            {
                _isPropertyError = true;
                _errorMsg = _resPkg.resource("invalid-name");
                return;
            }
            
            // Check for duplicates in the current list but exclude
            // the current information from duplicate check.
            JList curList = ((DefaultListModel)_actionOutputList.getModel()).contains(this) ?
                _actionOutputList : _pageInputList;
            // The list holding this item is found by identity, since ListItemInfo does not
            // override equals; an item in neither list is checked against the page input list.
            DefaultListModel model = (DefaultListModel)curList.getModel();
            
            Enumeration itemEnum = model.elements();
            while (itemEnum.hasMoreElements())
            {
                ListItemInfo itemInfo = (ListItemInfo) itemEnum.nextElement();
                // Skips this item itself, so only other entries with the same name count.
                if (this == itemInfo) continue;
                
                if (_name.equals(itemInfo._name))
                {
                    // The duplicate message depends on the list, and _isPropertyError stays false.
                    _errorMsg = _resPkg.resource((curList == _actionOutputList ?
                        "dup-action-output-entry" : "dup-page-input-entry"), new Object[] { this._name });
                    return;
                }
            }
        }
        
        /**
         * Fails on a blank short type, an unknown qualified type, a primitive or primitive array,
         * or a base type not found in the forward's project; a resolved type then has its
         * parameters checked. Returns whether no error was set.
         */
        private boolean validateType ()
        {
            if (_type == null || _type.trim().length() == 0)
            {
                _isPropertyError = true;
                _errorMsg = _resPkg.resource("type-is-required");
            }
            else
            {
                // the type field is non-blank but no fully qualified type is known
                if (_fqType == null) {
                    _isPropertyError = true;
                    _errorMsg = _resPkg.resource("no-fully-qualified-type");
                } else {
                    
                    String invalidTypeMsg = _resPkg.resource("invalid-type");            
                    // Array dimensions are stripped before the primitive check and the project
                    // lookup.
                    String arrayType = ClassUtil.stripArrayDimensions(_fqType);
                    if (ClassUtil.isPrimitiveType(arrayType))
                    {
                        _isPropertyError = true;
                        _errorMsg = invalidTypeMsg;
                    }
                    else
                    {
                        IPageFlowModel pageFLowModel = (IPageFlowModel)_forward.getModel();
                        IProject project = pageFLowModel.getFile().getProject();
                        String genType = ParameterizedTypeUtil.getGenericType(arrayType);
                        IType iType;
                        // The type must resolve in the project that holds the forward's page flow
                        // file.
                        if ((iType = ClassUtil.getType(genType, project)) == null)
                        {
                            _isPropertyError = true;
                            _errorMsg = invalidTypeMsg;
                        }
                        else
                        {
                            validateTypeParameters(iType, project);
                        }
                    }
                }
            }
            
            return (_errorMsg == null);
        }
        
        /**
         * Runs only when the type hint had type parameters. Their count must equal the number
         * declared by the resolved type; then each non-wildcard argument that differs from the
         * declared one must resolve, directly or under java.lang., and must pass the
         * isAssignableFrom check unless the declared parameter is Object.
         */
        private void validateTypeParameters (IType iType, IProject project)
        {
            // if the _typeParams are not null then the user supplied
            // type parameters and we need to validate them
            if (_typeParams != null && _typeParams.size() != 0)
            {
                List<String> paramTypeListFromIType;
                try
                {
                    String fqpn = iType.getFullyQualifiedParameterizedName();
                    
                    paramTypeListFromIType = 
                        ParameterizedTypeUtil.getParameterTypesForGenericType(fqpn);
                    
                    // For example, a hint with two parameters on a type that declares one fails
                    // with inconsistent-type-params, and any parameters on a type that declares
                    // none fail with type-cannot-be-parameterized.
                    if (paramTypeListFromIType == null || paramTypeListFromIType.size() == 0)
                    {
                        _isPropertyError = true;
                        _errorMsg = _resPkg.resource("type-cannot-be-parameterized",
                                    new Object[] { fqpn });
                        return;
                    }
                    else if (paramTypeListFromIType.size() != _typeParams.size())
                    {
                        _isPropertyError = true;
                        _errorMsg = _resPkg.resource("inconsistent-type-params",
                            new Object[] { fqpn });
                        return;
                    }
                    
                }
                catch (JavaModelException jme)
                {
                    // A model lookup failure is logged and shown as a property error carrying the
                    // exception text.
                    LoggingService.logException(NetuiUIPlugin.getDefault(), jme);
                    _isPropertyError = true;
                    _errorMsg = jme.toString();
                    return;
                }
                
                // Loop through the types in _typesParams and compare them to the typesParamListFromIType.
                // The parameterized type in expression needs to be assignable to the parameterized type in declaration
                for (int i=0; i< _typeParams.size(); i++) 
                {
                    String paramType = ParameterizedTypeUtil.getParameterType(_typeParams.get(i));
                    String paramTypeFromIType = ParameterizedTypeUtil.getParameterType(paramTypeListFromIType.get(i));
                    
                    // A wildcard argument is accepted whatever the declared parameter is.
                    if (paramType.equals("?"))
                    {
                        // a wildcard parameter is accepted as it is
                        if (!paramTypeFromIType.equals("?") && paramTypeFromIType.equals(OBJECT_CLASS_NAME)) {}
                    }
                    else if ( !paramTypeFromIType.equals(paramType) )
                    {                        
                        if (ClassUtil.getType(paramType, project) == null )
                        {
                            int dot = paramType.indexOf('.');
                            if (dot == -1)
                            {
                                paramType = DEFAULT_PACKAGE + paramType;
                                // If the java.lang. form resolves, this argument is accepted
                                // without the assignability check.
                                if (ClassUtil.getType(paramType, project) != null) continue;
                            }
                            
                            _isPropertyError = true;
                            _errorMsg = _resPkg.resource("invalid-parameter-type");
                            return;
                        }
                        
                        if ( !paramTypeFromIType.equals(OBJECT_CLASS_NAME) && !ClassUtil.isAssignableFrom(paramType, paramTypeFromIType, project))
                        {
                            _isPropertyError = true;
                            _errorMsg = _resPkg.resource("parameter-type-mismatch",
                                new Object[] { paramTypeFromIType, paramType });
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Renders each item as a SquiggleLabel inside a left-aligned panel, with the list's icon and a
     * squiggle for property errors.
     */
    private class CustomListCellRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = -1315180795687404642L;
        /**
         * Background for a selected item in a list that does not hold the focus flag.
         */
        private Color _selectedNotFocusedColor = UIManager.getColor("General.selection");
        
        public Component getListCellRendererComponent(JList list, Object value, 
                int index, boolean isSelected, boolean cellHasFocus)
        {
            JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)); 
            SquiggleLabel theLabel = new SquiggleLabel(value == null ? "" : value.toString());
            theLabel.setOpaque(true);
            theLabel.setComponentOrientation(list.getComponentOrientation());
            
            // The condition groups as isSelected && list == _actionOutputList; the result is used
            // only for selected cells, where it is the focus flag of the list being painted.
            boolean hasFocus = isSelected && list == _actionOutputList ?
                                _actionOutputFocusListener._hasFocus : 
                                _pageInputFocusListener._hasFocus;
            
            if (isSelected)
            {
                // Dark gray with white text marks the selection in the last-focused list, and the
                // General.selection colour with black text marks a selection in the other list.
                theLabel.setBackground(hasFocus ? Color.DARK_GRAY : _selectedNotFocusedColor);
                theLabel.setForeground(hasFocus ? Color.white     : Color.black);
            }
            else
            {
                theLabel.setBackground(Color.white);
                theLabel.setForeground(Color.black);
            }
            
            theLabel.setEnabled(list.isEnabled());
            
            theLabel.setFont(list.getFont());
            
            theLabel.setIcon(list == _actionOutputList ? SwingIconSvc.get().getIcon(IActionOutput.class) :
                                SwingIconSvc.get().getIcon(IPageInput.class));
            
            // Reads the item by index from the model, which is a DefaultListModel in both lists.
            ListItemInfo itemInfo = (ListItemInfo) ((DefaultListModel)list.getModel()).elementAt(index); 
            // Only property errors get a squiggle; dialog-wide errors show only in the error area
            // and the tooltip.
            theLabel.setSquiggleEnabled(itemInfo._errorMsg != null && itemInfo._isPropertyError);
            
            box.add(theLabel);
            // The panel takes the label's background so the colour fills the whole cell area the
            // panel covers, not only the text.
            box.setBackground(theLabel.getBackground());
            return box;
        }
    }
    
    /**
     * Returns str unchanged when it fits or when the widget has no width yet; otherwise returns
     * the longest prefix plus an ellipsis that is narrower than the widget's width minus offset.
     * For example, with a 100 px widget and an offset of 20, the text must measure under 80 px.
     */
    private static String shortenText (String str, JComponent widget, int offset)
    {
        FontMetrics fm = widget.getFontMetrics(widget.getFont());
        double width = widget.getSize().getWidth() - offset;
        
        if (width <= 0.0 || fm.stringWidth(str) < width) return str;
        
        int len = str.length();
        // cut off one more character each time until the text with ellipses fits
        for (int i = len; i >= 0; i--) {
            
            String subStr = str.substring(0, i) + ELIPSES;
            if (fm.stringWidth(subStr) < width) return subStr;
        }
        
        // Reached only when even the ellipsis alone is too wide; str is then returned unshortened.
        assert false : "Unable to reduce the size of the label";
        
        return str;
    }
    
    /**
     * Copies the name field into the current item on each key release, so validation and the list
     * text follow typing immediately.
     */
    private class NameKeyListener extends KeyAdapter 
    {
        public void keyReleased(KeyEvent ke)
        {
            String input = _nameField.getText();
            
            ListItemInfo curItem = getCurrentInfo();
            assert curItem != null;
            // The list text follows on the repaint that doValidate triggers.
            curItem._name = input;
            
            doValidate();
        }
    }
    
    /**
     * Derives the qualified type from the typed hint. A dot-free name that does not resolve but
     * does resolve under java.lang. is qualified with that prefix; for example, Integer becomes
     * java.lang.Integer while _type stays Integer. Otherwise _type is the text after the last dot.
     * If neither lookup succeeds, _type keeps its previous value.
     */
    private class TypeKeyListener extends KeyAdapter 
    {
        public void keyReleased(KeyEvent ke)
        {
            ListItemInfo curItem = getCurrentInfo();
            assert curItem != null;
            
            curItem._typeHint = _typeField.getText();
            curItem._fqType = ParameterizedTypeUtil.getGenericType(curItem._typeHint);
            curItem._typeParams = 
                ParameterizedTypeUtil.getParameterTypesForGenericType(curItem._typeHint);
          
            int lastDot = curItem._fqType.lastIndexOf('.');
            
            IPageFlowModel pageFLowModel = (IPageFlowModel)_forward.getModel();
            IProject project = pageFLowModel.getFile().getProject();

            if (lastDot == -1 && ClassUtil.getType(curItem._fqType, project) == null )
            {
                String guess = DEFAULT_PACKAGE + curItem._fqType;
                if (ClassUtil.getType(guess, project) != null) 
                {
                    curItem._fqType = DEFAULT_PACKAGE + curItem._fqType;
                    curItem._type = curItem._typeHint;
                }
            }
            else
            {
                curItem._type = curItem._fqType.substring(lastDot+1);
            }
            
            doValidate();
        }
    }
    
    /**
     * Removes the selected item of the last-focused list and selects a neighbour: the same index
     * when an item remains there, otherwise the one before it. For example, deleting index 2 of
     * three items leaves two, so index 1 is selected; deleting the only item selects nothing.
     */
    private class DeleteListEntry extends AbstractAction 
    {
        public void actionPerformed(ActionEvent ae)
        {
            JList list = getListWFocus();
            int selIndex = list.getSelectedIndex();
            
            if (selIndex == -1)
            {
                return;
            }
            ((DefaultListModel)list.getModel()).removeElement(list.getSelectedValue());
            
            int listSize = list.getModel().getSize();
            
            if (listSize > selIndex)
            {
                list.setSelectedIndex(selIndex);
            }
            else if (listSize > selIndex - 1 && selIndex > 0)
            {
                list.setSelectedIndex(selIndex - 1);
            }
             
            doValidate();
            // When the delete button was used, this returns focus to the list, whose focusGained
            // then reloads the details for the new selection.
            list.requestFocus();
        }
    }
}
