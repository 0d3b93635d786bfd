/*
 * Builds a modal Swing dialog where the user either names a new .properties message bundle (a file
 * name plus a directory) or points at an existing one, for a page flow supplied by an
 * IMessageBundleDialogContext. Two radio buttons switch a CardPanel between NewBundlePane and
 * ExistingBundlePane. Each text edit or card switch runs doValidate, which asks the visible pane's
 * isValidInput, enables OK to match and shows the pane's error text. A path is valid only if it
 * lies under one of the project's source roots, kept in _srcRoots with '/' separators, and has no
 * dots in its package part. When _canReferenceExistingBundle is false, a path already used by one
 * of the controller's bundles is also rejected. After the dialog closes, callers read
 * getSelectionOption and getMessageBundleLocation.
 */
package com.bea.workshop.netui.ui.dialogs.messagebundle;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleEditor;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;
import com.bea.workshop.netui.ui.swing.util.SwingIconSvc;
import com.bea.workshop.netui.ui.swing.widgets.CardPanel;
import com.bea.workshop.netui.ui.swing.widgets.EscapeDialog;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 *
 * Description: The dialog containing the Message Bundle pane.  This is used to enable
 * the user to specify an existing (in Rule Editor) or new Message Bundle.
 *  
 */
public class MessageBundleDialog extends EscapeDialog
{
    private static final long serialVersionUID = 1064772745560798903L;
    /**
     * Fixed height, in pixels, forced on the bottom pane that holds the error text and buttons;
     * the pane's width still comes from its own preferred width.
     */
    private static final int  BOTTOM_PANE_HEIGHT = 42;
    
    // these are used to identify components
    public static final String OK_BUTTON_SETNAME = "MessageBundleOkButton";  // NOI18N
    public static final String CANCEL_BUTTON_SETNAME = "MessageBundleCancelButton";  // NOI18N
    public static final String BUNDLE_NAME_FIELD = "BundleNameField";
    public static final String BUNDLE_PATH_FIELD = "BundlePathField";
    
    /**
     * Suffix that every bundle file must end with. isBundlePathUnique also appends it when the
     * compared path lacks it, and the existing-bundle file filter uses it.
     */
    static final String BUNDLE_SUFFIX_NAME = ".properties";

    // UI stuff...
    private static final ResourceLoader _resPkg = new ResourceLoader(MessageBundleDialog.class);
    /**
     * The two radio button labels double as the card names of _bundleInfoPane, so the same text
     * selects the radio, registers the card and shows it.
     */
    private JRadioButton        _createMsgBundle = new JRadioButton(_resPkg.resource("create-msg-bundle-label"));
    private JRadioButton        _existingMsgBundle = new JRadioButton(_resPkg.resource("refer-to-existing-bundle-label"));
    private JButton             _okButton = new JButton(_resPkg.resource("ok-button"));
    
    /**
     * Created in init rather than here because its constructor reads _dlgContext and the current
     * bundles, which are assigned only in the constructor body.
     */
    private NewBundlePane       _newBundlePane;
    private ExistingBundlePane  _existingBundlePane = new ExistingBundlePane();
    
    /**
     * Overrides show so that every card switch, whether from a radio button or from setVisible,
     * revalidates the newly visible pane and updates the OK button and error area.
     */
    private CardPanel _bundleInfoPane = new CardPanel()
    {
        @Override
        public void show( String cardName )
        {
            super.show( cardName );
            doValidate(); // revalidate...
        }
    };
    
    private final IMessageBundleDialogContext _dlgContext;
    
    // internal members...
    private final JLabel      _errorIcon = new JLabel();    
    private final JTextArea   _errorInfo = new JTextArea();
    
    /**
     * Stays CANCEL_OPTION unless the OK button is pressed; Cancel just disposes, so the caller
     * then sees CANCEL_OPTION.
     */
    private int                 _selectionOption = JOptionPane.CANCEL_OPTION;    
    private List<String>        _srcRoots = new ArrayList<String>();   // list of strings, not IPath
    private List<IMessageBundle> _currentMessageBundles;  // bundles that are referenced by the pageflow.
                                    
    /**
     * Directory last chosen in a file chooser. When set, both Browse buttons open there instead of
     * deriving a start directory from the text fields.
     */
    private String              _lastSelectedDir= null;     
    private boolean             _shouldShowRequiredMsg = false;
    private final boolean       _canReferenceExistingBundle;               // If true, user may select a bundle the pageflow already references
                                                       // if false, the selected bundle must not already be referenced.
    
    /*
     * Constructor for the message bundle dialog, used by Rule Editor.
     */
    public MessageBundleDialog( RuleEditor parent )
    {
        // Delegates with showReqMsg false; this path allows choosing a bundle the page flow
        // already references.
        this(parent, false);
    }
    
    /**
     * @param parent
     * @param showReqMsg - this is true if the message that says a message
     * bundle is required should be displayed when the dialog is first shown.
     */
    public MessageBundleDialog( RuleEditor parent, boolean showReqMsg )
    {
        super(parent, true);
        // The rule editor serves as both owner window and context; init reads the context, so it
        // must be assigned before init runs.
        _dlgContext = parent;
        init(showReqMsg);
        _canReferenceExistingBundle = true;
    }
    
    /*
     * General Constructor - assumes that we are adding a new message bundle.
     */
    public MessageBundleDialog( Frame frame, IMessageBundleDialogContext context )
    {
        super(frame, true);
        assert( context != null );
        _dlgContext = context;
        // Sets _canReferenceExistingBundle false, so both panes reject a path matching one of the
        // controller's current bundles.
        init(false);
        _canReferenceExistingBundle = false;
    }
    
    /**
     * Reads the title, the controller's current bundles and the project source roots from the
     * context, then creates the new-bundle pane and lays out the dialog. The bundles must be
     * loaded first because NewBundlePane's constructor checks candidate names against them.
     */
    private void init(boolean showReqMsg)
    {
        _shouldShowRequiredMsg = showReqMsg;
        this.setTitle(_dlgContext.getMessageBundleDialogTitle());
        _currentMessageBundles = _dlgContext.getPageFlowModel().getController().getMessageBundles();
        IProject proj = _dlgContext.getPageFlowModel().getProject();
        String projPath = proj.getLocation().toPortableString() + File.separator;
       
        // Keep the absolute source root paths (with '/' separators) so that
        // the directory the user selects or types can be validated to live
        // in a source folder.
        List<IPath> srcRoots = JavaUtil.getProjectRelativeSourcePaths( proj);
        
        for (IPath ip : srcRoots)
        {
            // Example: project location C:/ws/p with separator \ and source path src gives
            // C:/ws/p\src, which the next line normalizes to C:/ws/p/src so it compares with
            // stripSrcRoot's '/'-normalized input.
            String srcRootPath = projPath + ip.toOSString();
            _srcRoots.add(srcRootPath.replace('\\', '/'));
        }
        _newBundlePane = new NewBundlePane();
        // Must follow the pane's creation, because buildComponents adds _newBundlePane as a card.
        buildComponents(); 
    }
    
    @Override
    public void setVisible( boolean vis )
    {
        if (vis)
        {
            // On showing, the dialog is packed and centered, and the create option is reselected;
            // its card switch runs doValidate against the default name and directory.
            pack();
            Rectangle bounds = new Rectangle( 0, 0, getSize().width, getSize().height );
            Point loc = WorkbenchUtil.getLocationToCenterWindow( bounds );
            setLocation( loc.x, loc.y );
            _createMsgBundle.setSelected( true );
            _bundleInfoPane.show(_createMsgBundle.getText());
            // Checked after the card switch, because doValidate clears the message area when the
            // defaults are valid; setting the notice afterwards keeps it visible.
            if (_shouldShowRequiredMsg)
            {
                _errorIcon.setIcon(SwingIconSvc.INFO_ICON);
                _errorInfo.setText(_resPkg.resource("no-bundle-specified"));
            }
        }
        
        super.setVisible( vis );
    }
    
    /**
     * Lays the content pane out as three stacked rows: the resource type radios, the card panel
     * with the bundle details, and the bottom pane holding the error icon, the error text and the
     * OK/Cancel buttons.
     */
    private void buildComponents()
    {
        Container main = this.getContentPane();
        main.setLayout(new GridBagLayout());

        // resource kind panel
        JPanel rtPane = new JPanel(new GridBagLayout());
        rtPane.setBorder(new TitledTopBorder(_resPkg.resource("resource-type-title")));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(10, 5, 8, 5);
        rtPane.add(_createMsgBundle, gbc);
        _createMsgBundle.addActionListener (new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                _bundleInfoPane.show(_createMsgBundle.getText());
                                            }
                                        });
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 8, 5);
        rtPane.add(_existingMsgBundle, gbc);  
        _existingMsgBundle.addActionListener (new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                _bundleInfoPane.show(_existingMsgBundle.getText());
                                            }
                                        });
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(10, 15, 10, 5);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main.add(rtPane, gbc);
        // Grouping makes the two radios mutually exclusive, which getMessageBundleLocation and
        // renderFileChooser rely on when they test only _createMsgBundle.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_createMsgBundle);
        bg.add(_existingMsgBundle);
        
        // resource context panel
        _bundleInfoPane.setBorder(new TitledTopBorder(_resPkg.resource("name-loc-title")));
        _bundleInfoPane.addCard(_createMsgBundle.getText(), _newBundlePane);
        _bundleInfoPane.addCard(_existingMsgBundle.getText(), _existingBundlePane);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 15, 12, 5);
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main.add(_bundleInfoPane, gbc);
        
        // Bottom Pane: (error text area, OK, cancel)
        JPanel bottomPane = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        GridBagConstraints constraints = gbc;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0, 0, 0, 5);
        bottomPane.add(_errorIcon, gbc);

        // make the error area look like a label to the user...
        _errorInfo.setFont(_errorIcon.getFont());
        _errorInfo.setOpaque(true);
        _errorInfo.setRows(3);
        _errorInfo.setLineWrap(true);
        _errorInfo.setWrapStyleWord(true);
        _errorInfo.setEditable(false);
        // When _defaultBgColor is available the area is painted with it; otherwise it is made
        // transparent and disabled so no edit background shows.
        if (_defaultBgColor != null)
        {
            _errorInfo.setBackground(_defaultBgColor);
        }
        else
        {
            _errorInfo.setOpaque(false);
            _errorInfo.setEnabled(false);
        }
        
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        GridBagConstraints constraints1 = gbc;
        gbc.fill = GridBagConstraints.BOTH;
        bottomPane.add(_errorInfo, gbc);
        
        JPanel buttonPane = new JPanel(new GridLayout(1, 2));
        buttonPane.add(_okButton);
        _okButton.setName(OK_BUTTON_SETNAME);  
        _okButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent actionEvent )
                    {
                        // Records OK before dispose so that getSelectionOption reports it after
                        // the modal dialog returns.
                        _selectionOption = JOptionPane.OK_OPTION;
                        dispose();
                    }
                });
        JButton cancelButton = new JButton(_resPkg.resource("cancel-button"));
        cancelButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent actionEvent )
                    {
                        dispose();
                    }
                });
        buttonPane.add(cancelButton);
        cancelButton.setName(CANCEL_BUTTON_SETNAME); 
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 5);
        GridBagConstraints constraints2 = gbc;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        bottomPane.add(buttonPane, gbc);
        // The bottom pane keeps its natural width, but its height is pinned to BOTTOM_PANE_HEIGHT
        // for both minimum and preferred size.
        Dimension dim = bottomPane.getPreferredSize();
        Dimension theSize = new Dimension(dim.width, BOTTOM_PANE_HEIGHT);
        bottomPane.setMinimumSize(theSize);
        bottomPane.setPreferredSize(theSize);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(20, 15, 5, 5);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main.add(bottomPane, gbc);
    }
    
    /**
     * Returns JOptionPane.OK_OPTION only if OK was pressed; otherwise returns CANCEL_OPTION.
     */
    public int getSelectionOption()
    {
        return _selectionOption;
    }
    
    /**
     * Builds the path from whichever pane is selected. For a new bundle, a File.separator is
     * appended to the directory when missing, so /ws/p/src/res and app.properties give
     * /ws/p/src/res/app.properties on a '/' platform. Only the combined string is trimmed, so
     * inner spaces are kept.
     */
    public String getMessageBundleLocation()
    {
        String loc;
        if ( _createMsgBundle.isSelected() )
        {
            String dir = _newBundlePane._directory.getText();
            if (!dir.endsWith(File.separator))
                dir += File.separator;
            loc = dir + _newBundlePane._fileName.getText();
        }
        else
        {
            loc = _existingBundlePane._filePath.getText();
        }
       
        return loc.trim();
    }
    
    /**
     * Returns false when the path matches the dotted absolute location of any bundle the
     * controller references. The path is first converted by turning both separator kinds into dots
     * and appending the suffix if absent, so /ws/p/src/res/app becomes
     * .ws.p.src.res.app.properties. The comparison is an exact string match, and an empty bundle
     * list yields true.
     */
    private boolean isBundlePathUnique(String bundlePath)
    {
        String newMsgBundleLoc = replaceFileSeparatorWithDot(bundlePath);
        if (!newMsgBundleLoc.contains(BUNDLE_SUFFIX_NAME))
            newMsgBundleLoc += BUNDLE_SUFFIX_NAME;
        for (IMessageBundle msgBundle : _currentMessageBundles)
        {
            // Replace all file separators with dots for comparison purposes
            String controllerPath = replaceFileSeparatorWithDot(msgBundle.getBundleArtifact().getLocation().makeAbsolute().toOSString());
            if (newMsgBundleLoc.equals(controllerPath))
                return false;
        }
        return true;
    }
    
    // replace both kinds of file separators with dots 
    private String replaceFileSeparatorWithDot(String path)
    {
        return path.replace('/', '.').replace('\\', '.').trim();
    }
    /**
     * True when the path lies under some source root.
     */
    private boolean startsWithSrcRoot (String dir)
    {
        return stripSrcRoot(dir) != null;
    }
    /**
     * Normalizes backslashes to '/', then returns the text after the first source root (with a
     * trailing '/' added) that prefixes it, or null if none does. For example, root /ws/p/src and
     * input /ws/p/src/com/x/ give com/x/. A root given without a trailing slash does not match,
     * which is why validateDirName appends one.
     */
    private String stripSrcRoot( String input )
    {
        String replacedDir = input.replace('\\', '/');
        for (String srcRoot : _srcRoots)
        {
            if (!srcRoot.endsWith("/"))
                srcRoot += "/";
            if (replacedDir.startsWith(srcRoot))
            {
                String stripped = replacedDir.substring(srcRoot.length());
                return stripped;
            }
        }
        return null;
    }
    /**
     * Opens a file chooser at rootDir, or at the context's root bundle directory when rootDir is
     * null. For a new bundle only directories can be picked; for an existing one, directories and
     * .properties files are listed. On approval, the chosen path is written into the matching text
     * field, which fires that field's document listener and revalidates. The folder is also
     * remembered in _lastSelectedDir for the next Browse.
     */
    private void  renderFileChooser( String rootDir )
    {
        if (rootDir == null)
            rootDir = _dlgContext.getRootMessageBundleDir();
        File resourceRootDir = new File(rootDir);
        javax.swing.filechooser.FileFilter filter = null;
        
        String title;
        int mode;
        if ( _createMsgBundle.isSelected() )
        {
            title = _resPkg.resource("new-bundle-title");
            mode = JFileChooser.DIRECTORIES_ONLY;
        }
        else
        {
            title = _resPkg.resource("existing-bundle-title");
            mode = JFileChooser.FILES_AND_DIRECTORIES; 
            filter = new javax.swing.filechooser.FileFilter()
            {
                @Override
                public boolean accept( File f )
                {
                    return f.isDirectory() || f.getAbsolutePath().endsWith(BUNDLE_SUFFIX_NAME);
                }
                @Override
                public String getDescription()
                {
                    return _resPkg.resource("filter-desc");
                }
            };            
        }
        
        JFileChooser fc = new JFileChooser(resourceRootDir);
        fc.setDialogTitle(title);
        fc.setFileSelectionMode(mode);
        if (filter != null)
            fc.setFileFilter(filter);
        
        if ((fc.showOpenDialog(this)) == JFileChooser.APPROVE_OPTION)
        {
            if ( _createMsgBundle.isSelected() )
            {
                _lastSelectedDir = fc.getSelectedFile().getAbsolutePath();
                // A separator is appended so the directory field reads as a folder;
                // validateDirName accepts the directory either way.
                _newBundlePane._directory.setText(_lastSelectedDir + File.separator);
            }
            else
            {
                String selFile = fc.getSelectedFile().getAbsolutePath();
                _existingBundlePane._filePath.setText(selFile);
                _lastSelectedDir = stripFileNameFromPath(selFile);
            }
        }

    }
    /**
     * Returns the part before the last backslash, or, only when there is none, the part before the
     * last '/'. For example, C:\a\b.properties gives C:\a, and a/b/c.properties gives a/b. Returns
     * null when the path has no separator.
     */
    private String stripFileNameFromPath( String path )
    {
        int lastFs = path.lastIndexOf('\\');  // handle Windows separators...
        if (lastFs == -1)
        {
            lastFs = path.lastIndexOf('/');
        }
        if (lastFs == -1)
        {
            // no path separator was included...
            return null;
        }
        return path.substring(0, lastFs);
    }
    
    /**
     * Base of the two cards: doValidate calls isValidInput and, when it returns false, shows
     * getErrorMessage, so each implementation must set _errMsg before returning false.
     */
    protected abstract class ValidatablePane extends JPanel
    {
        // model stuff
        protected String _errMsg = null;  // set during validation
        
        protected ValidatablePane( LayoutManager layout )
        {
            super(layout);
        }
        
        protected abstract boolean isValidInput();
        
        protected String getErrorMessage()
        {
            return _errMsg;
        }
    }
    
    /**
     * Card for referring to an existing bundle: a single path field, validated on every edit, plus
     * a Browse button.
     */
    private class ExistingBundlePane extends ValidatablePane
    {
        private JTextField _filePath = new JTextField();

        private ExistingBundlePane()
        {
            super(new BorderLayout());
            buildComponents();
            _filePath.getDocument().addDocumentListener(new ValidationDocumentListener());
        }

        private void buildComponents()
        {
            JPanel innerPane = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.insets = new Insets(10, 5, 6, 10);
            gbc.anchor = GridBagConstraints.WEST;
            JLabel label = new JLabel(_resPkg.resource("file-path-label"));
            innerPane.add(label, gbc);

            // actual fields
            Dimension dim = _filePath.getPreferredSize();
            // The field width is fixed at 226 pixels while its height keeps the look-and-feel's
            // preferred value.
            _filePath.setPreferredSize(new Dimension(226, dim.height));
            _filePath.setMinimumSize(new Dimension(226, dim.height));

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 0, 6, 4);
            innerPane.add(_filePath, gbc);
            
            // browse button
            JButton browseButton = new JButton(_resPkg.resource("browse-button"));
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 0, 6, 4);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            innerPane.add(browseButton, gbc);
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Starts the chooser at the last chosen folder. Failing that, it uses the
                    // folder of the typed path if it exists, and otherwise passes null, which
                    // renderFileChooser replaces with the context's root bundle directory.
                    String dir = _lastSelectedDir;
                    if ( dir == null )
                    {
                        dir = stripFileNameFromPath(_filePath.getText());
                        if (dir != null)
                        {
                            File fileDir = new File(dir);
                            if (!fileDir.exists())
                                dir = null;
                        }
                    }
                    renderFileChooser(dir);
                }
            });

            add(innerPane, BorderLayout.NORTH);
        }

        /**
         * Runs its checks in order: non-blank, .properties suffix, uniqueness (only when existing
         * bundles may not be referenced), location under a source root, and no dots between the
         * root and the suffix. The first failing check decides the message.
         */
        @Override
        public boolean isValidInput()
        {
            _errMsg = null;
            String input = _filePath.getText();
            if ( input == null || input.trim().length() == 0 )
            {
                _errMsg = _resPkg.resource("req-field-msg");
                return false;
            }
            else if (!input.endsWith(BUNDLE_SUFFIX_NAME))
            {
                _errMsg = getInvalidMessageBundleExtensionMsg();
                return false;
            }
            else if (!_canReferenceExistingBundle && !isBundlePathUnique(input)) 
            {
                _errMsg = _resPkg.resource("dup-msg-bundle");
                return false;
            }
            else if (!startsWithSrcRoot(input))
            {
                _errMsg = _resPkg.resource("dir-not-located-in-src-root");
                return false;
            }
            else 
            { // there should only be dots in the filename, since bundle names are dotted
              // We have already validated the source root, now strip it from the user input
              // and make sure the rest of the input does not contain dots.
                String relPath = stripSrcRoot(input);
                // Both stripSrcRoot and the suffix search succeed here because the earlier checks
                // passed. With root /ws/p/src, the input /ws/p/src/com/x/msgs.properties leaves
                // com/x/msgs, which is accepted. The input /ws/p/src/com.x/msgs.properties leaves
                // com.x/msgs and is rejected.
                int fileExtIndex = relPath.lastIndexOf(BUNDLE_SUFFIX_NAME);
                assert (fileExtIndex != -1);
                if (relPath.substring(0, fileExtIndex).contains("."))
                {
                    _errMsg = _resPkg.resource("invalid-dir-msg");
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Card for creating a bundle: a file name field and a directory field with a Browse button,
     * both revalidating on every edit.
     */
    private class NewBundlePane extends ValidatablePane
    {
        private JTextField _fileName = new JTextField();
        private JTextField _directory = new JTextField();

        private NewBundlePane()
        {
            super(new GridBagLayout());
            buildComponents();
            // The default name is the page flow file's base name, the text after the last '/' and
            // before the last '.'; /p/web/foo/FooController.jpf gives FooController.
            String defaultDir = _dlgContext.getRootMessageBundleDir();
            String jpfName = _dlgContext.getPageFlowModel().getFile().getFullPath().toPortableString();
            int dotIndex = jpfName.lastIndexOf('.');
            int slashIndex = jpfName.lastIndexOf('/');
            if ( slashIndex != -1 )
            {
                if ( dotIndex != -1 )
                    jpfName = jpfName.substring( slashIndex + 1, dotIndex );
                else
                    jpfName = jpfName.substring( slashIndex + 1 );
            }
            else if ( dotIndex != -1 )
            {
                jpfName = jpfName.substring( 0, dotIndex );
            }
            // Appends 2, 3 and so on until the name in the default directory matches no current
            // bundle; isBundlePathUnique adds the suffix itself. If FooController is taken but
            // FooController2 is free, the field gets FooController2.properties.
            int i = 2;
            String uniqueName = jpfName;
            while (!isBundlePathUnique(defaultDir + File.separator + uniqueName))
            {
                //  loop until we have a unique filename...
                uniqueName = jpfName + Integer.toString(i);
                i++;
            }
            _fileName.setText(uniqueName + BUNDLE_SUFFIX_NAME);
            _fileName.setName(BUNDLE_NAME_FIELD);
            _directory.setText(defaultDir);
            _directory.setName(BUNDLE_PATH_FIELD);
            // Listeners are attached only after the initial text is set, so those setText calls do
            // not run doValidate while the card panel is still empty.
            _directory.getDocument().addDocumentListener(new ValidationDocumentListener());
            _fileName.getDocument().addDocumentListener(new ValidationDocumentListener());
        }

        private void buildComponents()
        {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 5, 6, 10);
            JLabel label = new JLabel(_resPkg.resource("file-name-label"));
            add(label, gbc);

            // actual fields
            Dimension dim = _fileName.getPreferredSize();
            _fileName.setPreferredSize(new Dimension(226, dim.height));
            _fileName.setMinimumSize(new Dimension(226, dim.height));

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 0, 6, 4);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(_fileName, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 0, 10);
            gbc.anchor = GridBagConstraints.WEST;
            label = new JLabel(_resPkg.resource("directory-label"));
            add(label, gbc);            

            // directory
            dim = _directory.getPreferredSize();
            _directory.setPreferredSize(new Dimension(226, dim.height));
            _directory.setMinimumSize(new Dimension(226, dim.height));

            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 0, 4);
            add(_directory, gbc);
            
            // directory browse
            JButton browseButton = new JButton(_resPkg.resource("browse-button"));
            
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 0, 4);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(browseButton, gbc);
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Same start-directory choice as the existing pane, but read from the
                    // directory field itself. A non-empty directory that does not exist is
                    // replaced by null, so the chooser falls back to the context's root bundle
                    // directory.
                    String dir = _lastSelectedDir;
                    if ( dir == null )
                    {
                        dir = _directory.getText();
                        if (!StringUtil.isEmpty(dir))
                        {
                            File fileDir = new File(dir);
                            if (!fileDir.exists())
                                dir = null;
                        }
                    }
                    renderFileChooser(dir);
                }
            });
        }
        
        /**
         * Validates the file name, then the directory, stopping at the first failure so _errMsg
         * holds its message. Only after both pass, and only when existing bundles may not be
         * referenced, does it check the combined getMessageBundleLocation path against the current
         * bundles.
         */
        @Override
        public boolean isValidInput()
        {
            if (!validateFileName() || !validateDirName()) // make sure both are valid before doing unique validation
                return false;
        
            if (!_canReferenceExistingBundle && !isBundlePathUnique(getMessageBundleLocation()))
            {
                _errMsg = _resPkg.resource("dup-msg-bundle");
                return false;
            }
            return true;
        }

        /**
         * Applies these rules in order: non-blank after trimming, ends with .properties, has a
         * name before the suffix, no characters PathUtil rejects, no spaces, exactly one dot (the
         * suffix's), and not a bad path after space encoding. So app.properties passes,
         * .properties fails for having no name, and my.app.properties fails because its first and
         * last dots differ.
         */
        private boolean validateFileName()
        {
            String input = _fileName.getText().trim();
            _errMsg = null;
            if ( input == null || input.trim().length() == 0 )
            {
                _errMsg = _resPkg.resource("req-field-msg");
                return false;
            }
            else if (!input.endsWith(BUNDLE_SUFFIX_NAME))
            {
                _errMsg = getInvalidMessageBundleExtensionMsg();
                return false;
            }
            else if (input.startsWith(BUNDLE_SUFFIX_NAME))
            {
                _errMsg = _resPkg.resource("no-file-msg");
                return false;
            }
            else if (PathUtil.hasInvalidChars(input))
            {
                _errMsg = _resPkg.resource("invalid-file-name");
                return false;
            }
            else if (input.indexOf( ' ' ) != -1) // no spaces in file names
            {
                _errMsg = _resPkg.resource("invalid-file-name");
                return false;
            }
            else if (input.lastIndexOf(".") != input.indexOf("."))
            {
                // only allow one dot...
                _errMsg = _resPkg.resource("invalid-file-name");
                return false;
            }
            else
            {
                String encodedPageName = PathUtil.encodeSpaces( input );
                if ( PathUtil.isBadPath( encodedPageName ) )
                {
                    _errMsg = _resPkg.resource("invalid-file-name");
                    return false;
                }
            }
            return true;
        }
        
        /**
         * A trailing '/' is added so that a directory equal to a source root matches it. With root
         * /ws/p/src, the input /ws/p/src leaves an empty relative path, which is valid, while
         * /ws/p/src/com.x leaves com.x/ and is rejected for its dot. Backslash input such as
         * C:\ws\p\src\res is normalized by stripSrcRoot and leaves res/.
         */
        private boolean validateDirName()
        {
            String input = _directory.getText();
            if ( input == null || input.trim().length() == 0 )
            {
                _errMsg = _resPkg.resource("req-field-msg");
                return false;
            }
            
            // pretend the user typed in a trailing "/"
            if ( !input.endsWith("/") )
                input = input + "/";
                        
            if (!startsWithSrcRoot(input))
            {
                _errMsg = _resPkg.resource("dir-not-located-in-src-root");
                return false;
            }      
            else 
            {
                String relPath = stripSrcRoot(input);
                if (relPath.contains("."))
                {
                    _errMsg = _resPkg.resource("invalid-dir-msg");
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Revalidates the visible card on every insert, removal or attribute change in a field it is
     * attached to.
     */
    private class ValidationDocumentListener implements DocumentListener
    {
        public void insertUpdate( DocumentEvent e )
        {
            doValidate();
        }
        public void removeUpdate( DocumentEvent e )
        {
            doValidate();
        }
        public void changedUpdate( DocumentEvent e )
        {
            doValidate();
        }
    }
    
    /**
     * Validates whichever card is showing and enables OK only when it passes. It then either
     * clears the error area or shows the pane's message with the error icon, and so replaces the
     * info notice from setVisible as soon as the user edits a field.
     */
    private void doValidate()
    {
        Component comp = _bundleInfoPane.getCurrentCard();
        assert( comp instanceof ValidatablePane );
        ValidatablePane vp = (ValidatablePane)comp;
        boolean isValid = vp.isValidInput();
        _okButton.setEnabled(isValid);
        if (isValid)
        {
            _errorInfo.setText("");
            _errorIcon.setIcon(null);
        }
        else
        {
            _errorInfo.setText(vp.getErrorMessage());
            _errorIcon.setIcon(SwingIconSvc.ERROR_ICON);
        }
    }
    /**
     * Formats the localized missing-extension message with .properties as its argument.
     */
    private String getInvalidMessageBundleExtensionMsg()
    {
        return _resPkg.resource("no-props-extension", new Object[]{BUNDLE_SUFFIX_NAME} );
    }
}
