/*
 * Shows the form bean's data type and the default message bundle path in a read-only field, with a
 * button that opens a bundle chooser. FormBeanDetailsInfo holds the stored path and its validation
 * error. setData pushes that path into the field, and each later change to the field text flows
 * back through a document listener into the info object, which revalidates it and refreshes the
 * editor's properties pane. The field's setText shows paths with the web-app prefix, and
 * setMessageBundle maps them back to app paths.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.ui.actions.EditJpfValidationRules;
import com.bea.workshop.netui.ui.dialogs.messagebundle.MessageBundleDialog;
import com.bea.workshop.netui.ui.swing.TitledTopBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FormBeanDetailsPane extends JPanel implements IDetailsPane
{
    private static final long serialVersionUID = 4599852819020697920L;

    public static final String RESOURCE_PREFIX = "strings.workshop.netui.commonui.wizards.ruleeditor.FormBeanDetailsPane.";
    private static final int LEFT_INDENT       = 10;

    private static ResourceLoader _resourceLoader = new ResourceLoader( FormBeanDetailsPane.class );

    /**
     * Read-only path field whose setText rewrites the location through the editor's web-app prefix
     * mapping before display; null text is passed through unchanged.
     */
    private JTextField _msgBundleField = new JTextField()
    {
        private static final long serialVersionUID = -9206663666904198284L;

        public void setText( String text )
        {
            String realText = text;
            // replace the location path with the app property
            if (realText != null)
                realText = _editor.replaceWithWebAppPreifx( text );
            super.setText( realText );
        }
    };

    private RuleEditor _editor;
    /**
     * Info object last passed to setData; the field's document listener dereferences it, so
     * setData must run before the field text changes.
     */
    private FormBeanDetailsInfo _data = null;

    FormBeanDetailsPane( RuleEditor editor )
    {
        super( new BorderLayout() );
        _editor = editor;

        setBorder( new TitledTopBorder(_resourceLoader.resource( "title", new Object[0] ) ) );
        buildComponents();
    }

    /**
     * Asserts the data is a FormBeanDetailsInfo, keeps it, and loads its bundle path into the
     * field without the change being written back.
     */
    public void setData( Object data )
    {
        assert data instanceof FormBeanDetailsInfo;

        _data = (FormBeanDetailsInfo)data;
        _data.setComponentData( _msgBundleField );
    }

    public Object getData()
    {
        return _data;
    }

    /**
     * This pane has no message key combos, so an empty array is returned rather than null.
     */
    public JComboBox[] getMessageKeyCombos()
    {
        return new JComboBox[0];
    }

    /*
    * Add the components, these are a browse button to the default message bundle, a text field
    * showing the location of the message bundle and the data type that messages are being constructed for.
    */
    private void buildComponents()
    {
        JPanel main = new JPanel( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 15, LEFT_INDENT, 12, 0 );
        // First row spans the full width and names the form bean's fully qualified type after a
        // localized prefix.
        JLabel label = new JLabel( _resourceLoader.resource("data-type-label-prefix", new Object[0] ) + " " + _editor.getContext().getFormBean().getFullyQualifiedType() );
        main.add( label, gbc );
        
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, LEFT_INDENT, 5, 0 );
        label = new JLabel( _editor.getContext().getDefaultBundleDescription() + " " +
                            _resourceLoader.resource( "message-bundle-label", new Object[0] ) );
        Font curFont = label.getFont();
        label.setFont( new Font( curFont.getName(), Font.BOLD, curFont.getSize() ) );
        main.add( label, gbc );

        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, LEFT_INDENT, 8, 0 );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Read-only, transparent, word-wrapped area two rows high; it fills the row horizontally
        // so wrapping follows the panel width.
        JTextArea instructions = new JTextArea();
        instructions.setText( _resourceLoader.resource( "instructions", new Object[0] ) );
        instructions.setRows( 2 );
        instructions.setEditable( false );
        instructions.setOpaque( false );
        instructions.setLineWrap( true );
        instructions.setWrapStyleWord( true );
        instructions.setFont( curFont );
        main.add( instructions, gbc );
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, LEFT_INDENT, 8, 4 );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        main.add( _msgBundleField, gbc );

        // Users cannot type a path here; in this class the field changes only through setData and
        // the chooser dialog.
        _msgBundleField.setEditable( false );
        _msgBundleField.setOpaque( false );
        _msgBundleField.setColumns( 40 );  // wide enough to view the path

        // this updates the props pane as well!
        _msgBundleField.getDocument().addDocumentListener( new DocumentListener() {

            // All three kinds of change route to setMessageBundle, which ignores them while
            // setComponentData loads the field. A setText replacing non-empty text fires a remove
            // and then an insert, so the info is updated twice and ends with the final text.
            public void insertUpdate(DocumentEvent e) { _data.setMessageBundle( FormBeanDetailsPane.this ); }
            public void removeUpdate(DocumentEvent e) { _data.setMessageBundle( FormBeanDetailsPane.this ); }
            public void changedUpdate(DocumentEvent e) { _data.setMessageBundle( FormBeanDetailsPane.this ); }
        } );

        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets( 0, 0, 8, 0 );
        gbc.fill = GridBagConstraints.NONE;
        String butLabel = _resourceLoader.resource( "pop-dlg-label", new Object[0] ) ;
        JButton msgBundleButton = new JButton( butLabel );
        JLabel tlabel = new JLabel( butLabel );

        // Button width is the preferred width of a plain label with the same text plus 10 pixels,
        // keeping the button's own preferred height.
        Dimension curPs = msgBundleButton.getPreferredSize();
        // resize button to fit text
        msgBundleButton.setPreferredSize( new Dimension( tlabel.getPreferredSize().width + 10, curPs.height ) );
        main.add( msgBundleButton, gbc );

        msgBundleButton.addActionListener( new ActionListener() {
            // Warns first when a bundle is already set and the context is EditJpfValidationRules,
            // then opens the chooser. Only selection option 0 copies the chosen location into the
            // field, which through the listener also updates _data, before the model and scrollbar
            // are refreshed.
            public void actionPerformed( ActionEvent ae )
            {
                // message bundle already set so bring up warning message
                if ( _editor.isDefaultMessageBundleSpecified() &&
                     _editor.getContext() instanceof EditJpfValidationRules ) {
                    String title = _resourceLoader.resource( "changing-msg-bundle-title", new Object[] { _editor.getContext().getDefaultBundleDescription() } );
                    String message = _resourceLoader.resource( "changing-msg-bundle-msg", new Object[0] );
                    JOptionPane.showMessageDialog( _editor, message, title, JOptionPane.WARNING_MESSAGE );
                }

                MessageBundleDialog dlg = new MessageBundleDialog( _editor );
                dlg.setVisible( true );

                // 0 if ok selected
                if ( dlg.getSelectionOption() == 0 ) {
                    // update the field (hence the data)
                    _msgBundleField.setText( dlg.getMessageBundleLocation() );
                    _editor.updateModelWithNewDefault( new JComboBox[0] );
                    _editor._propertiesPane.setScrollbarTics();
                }
            }
        } );

        add( main, BorderLayout.NORTH );
    }

    /**
    * Class to manage the details of the form bean.  Data required are the
    * location of the message bundle (which may be null).
    */
    static class FormBeanDetailsInfo
    {
        /**
         * Bundle path in app-path form; an empty string when the container had no bundle at
         * construction.
         */
        String  _msgBundle;
        private String _errorMsg = null;
        private boolean _suspendUpdates = false;

        FormBeanDetailsInfo( RuleEditor editor )
        {
            // Looks up the bundle stored under a null key. If there is none, the path starts
            // empty; otherwise it is the artifact location as an OS path. The path is validated at
            // once, so getErrorMsg is ready.
            IMessageBundle mBndl = editor.getContext().getMessageBundleContainer().getMessageBundle( null );
            _msgBundle = mBndl == null ? new String() : mBndl.getBundleArtifact().getLocation().toOSString();
            doValidate( editor );
        }

        private void setMessageBundle( FormBeanDetailsPane pane )
        {
            // Skipped while setComponentData writes the stored path into the field, so loading
            // does not rewrite _msgBundle from the displayed, prefixed text.
            if ( ! _suspendUpdates )
            {
                // Converts the displayed prefixed text back to an app path before storing and
                // revalidating.
                _msgBundle = pane._editor.replaceWithAppPath( pane._msgBundleField.getText() );
                doValidate( pane._editor );

                pane._editor._propertiesPane.setScrollbarTics();
            }
        }

        /*
        *  Manage the validation here.  Sets the error message if the message bundle
        *  is invalid, else clears it.
        */
        void doValidate( RuleEditor editor )
        {
            // no message bundle set
            if ( _msgBundle == null || _msgBundle.trim().length() == 0 )
                _errorMsg = null;
            else if ( ! _msgBundle.endsWith( ".properties" ) )
                _errorMsg = editor.getInvalidMessageBundleExtensionMsg();
            else
            {
                // By this point the path is non-blank and ends in .properties, e.g. msgs.txt was
                // already rejected by the extension check. A relative path resolves against the
                // working directory, and a missing file such as /x/a.properties gets the
                // path-non-existent text.
                File f = new File( _msgBundle );
                if ( ! f.exists() )
                    _errorMsg = _resourceLoader.resource( "path-non-existent", new Object[0] );
                else
                    _errorMsg = null;
            }
        }

        /**
         * Null means either no bundle or an existing .properties file.
         */
        String getErrorMsg()
        {
            return _errorMsg;
        }

        /*
        * Setup the components to display the current data. In particular,
        * if the message bundle is not null, display the location.
        */
        private void setComponentData( JTextField msgBundle )
        {
            // The suspend flag stops the resulting document events from flowing back into
            // _msgBundle, while the field's override still adds the web-app prefix for display.
            _suspendUpdates = true;

            msgBundle.setText( _msgBundle );

            _suspendUpdates = false;
        }
    }
}
