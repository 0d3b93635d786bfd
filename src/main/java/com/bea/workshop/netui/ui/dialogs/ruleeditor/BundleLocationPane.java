package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.common.model.MessageArg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that provides the GUI for specifying the location of a message.
 * Message location is one of:
 * <ol>
 * <li>The framework default for <form/field> errors.</li>
 * <li>A message defined in a field annotation.</li>
 * <li>A message contained in the application's default message bundle.</li>
 * </ol>
 */
class BundleLocationPane extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static ResourceLoader _resourceLoader = new ResourceLoader(BundleLocationPane.class);

    static final String FRAMEWORK_DEFAULT_LOC = _resourceLoader.resource("framework-default", new Object[0]);
    static final String FILE_ANNOTATION_LOC = _resourceLoader.resource("annotation-in-file", new Object[0]);

    /**
     * Static, but assigned by every constructor from its editor's default bundle description, so
     * it holds the text of the most recently built pane; the combo entry and
     * isDefaultMessageBundleSelected both compare against it.
     */
    static String DEFAULT_BUNDLE_LOC = null;

    public static final String BUNDLE_COMBO_SETNAME = "bundleCombo";
    public static final String KEY_COMBO_SETNAME = "messageKeyCombo";
    public static final String MESSAGE_FIELD_SETNAME = "messageField";

    JComboBox _locationCombo    = new JComboBox();
    JComboBox _keyCombo         = new JComboBox();
    JTextField _message          = new JTextField();

    private RuleEditor _editor;

    // turn off ItemListener when comp state is set
    private boolean _suspendUpdates = false;

    protected JLabel _sourceLabel;
    protected JLabel _keyLabel;
    protected JLabel _msgLabel;

    /**
     * Creates a {@link BundleLocationPane} instance and adds the GUI components.
     *
     * @param comboWidth Preferred width of the combos and the message field.
     * @param labelComboSpace Space between a label and its component.
     * @param msgLabel Text of the message label.
     */
    BundleLocationPane( int comboWidth, int labelComboSpace, RuleEditor editor, String msgLabel )
    {
        super( new GridBagLayout() );
        _editor = editor;
        // Must be set before addOthers, which adds this text as the third location entry.
        DEFAULT_BUNDLE_LOC  = _resourceLoader.resource( "default-loc",  new Object[] { _editor.getContext().getDefaultBundleDescription() } );
        addOthers( comboWidth, labelComboSpace, msgLabel );        
    }
    
    public void requestFocus()
    {
        _locationCombo.requestFocus();
    }

    /**
     * super.setEnabled has to run first because setComponentState only narrows the components when
     * isEnabled() is already true.
     */
    public void setEnabled( boolean enabled )
    {
        super.setEnabled(enabled);
        _locationCombo.setEnabled( enabled );
        _keyCombo.setEnabled( enabled );
        _message.setEnabled( enabled );        

        _locationCombo.setOpaque( enabled );
        _keyCombo.setOpaque( enabled );
        _keyCombo.setEditable( enabled );
        _message.setOpaque( enabled );
        _sourceLabel.setEnabled( enabled );;
        _keyLabel.setEnabled( enabled );;
        _msgLabel.setEnabled( enabled );;

        // When enabled, this disables the key combo or message field again if the selected
        // location does not use them.
        setComponentState();
}
    

    /**
    *  Add the labels, combos and text field, then their listeners.
    */
    private void addOthers( int comboWidth, int labelComboSpace, String msgLabel )
    {
        // add location combo
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, labelComboSpace );
        _sourceLabel = new JLabel( _resourceLoader.resource( "source-label", new Object[0] ) );
        add( _sourceLabel, gbc );

        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, 0 );
        add( _locationCombo, gbc );

        // Keeps the preferred height and fixes the width, so all three rows line up at comboWidth.
        _locationCombo.setPreferredSize( new Dimension( comboWidth, _locationCombo.getPreferredSize().height ) );

        // add entries
        _locationCombo.addItem( FRAMEWORK_DEFAULT_LOC );
        // The first item added becomes the selection, so the framework default is selected
        // initially and getSelectedItem() is not null.
        _locationCombo.addItem( FILE_ANNOTATION_LOC );
        _locationCombo.addItem( DEFAULT_BUNDLE_LOC );

        _locationCombo.setName( BUNDLE_COMBO_SETNAME );

        // add key combo
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, labelComboSpace );
        _keyLabel = new JLabel( _resourceLoader.resource( "key-label", new Object[0] ) );
        add( _keyLabel, gbc );

        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, 0 );
        add( _keyCombo, gbc );        

        // make the key combo as wide as the location combo
        _keyCombo.setPreferredSize( new Dimension( comboWidth, _keyCombo.getPreferredSize().height ) );        
        _keyCombo.setMinimumSize( new Dimension( comboWidth, _keyCombo.getPreferredSize().height ) );
        _keyCombo.setEditable( true );

        _keyCombo.setName( KEY_COMBO_SETNAME );

        // add message
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, labelComboSpace );
        _msgLabel = new JLabel( msgLabel );
        add( _msgLabel, gbc );

        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets( 0, 0, 4, 0 );
        add( _message, gbc );

        _message.setPreferredSize( new Dimension( comboWidth, _message.getPreferredSize().height ) );
        _message.setMinimumSize( new Dimension( comboWidth, _message.getPreferredSize().height ) );
        
        _message.setName( MESSAGE_FIELD_SETNAME );

        /** set up listeners */
        addListeners();    
    }

    /*
    * Set up listeners for this component am dialog.
    */
    private void addListeners()
    {
        // An ItemListener fires once for the deselected item and once for the selected one, so the
        // hooks below run twice per change; only the SELECTED event can open the set-default
        // dialog.
        _locationCombo.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent e ) {
                if ( ! _suspendUpdates ) {
                    if ( e.getStateChange() == ItemEvent.SELECTED && isDefaultMessageBundleSelected() &&
                         ! _editor.isDefaultMessageBundleSpecified() )
                        _editor.launchSetDefaultMessageDialog( new JComboBox[] { _keyCombo } );
                    messageLocationHasChanged();
                    setComponentState();
                }
            }
        } );

        // Fires on list selection or Enter, not on each keystroke; the key listener below covers
        // typing.
        _keyCombo.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if ( ! _suspendUpdates ) {
                    keySelectionChanged( _editor );
                    messageKeyHasChanged();
                }
            }
        } );

        // the keyCombo is editable and so need its own listener
        Component comp = _keyCombo.getEditor().getEditorComponent();
        // Without assertions a different editor component fails at the cast below with a
        // ClassCastException.
        assert comp instanceof JTextField;
        ((JTextField)comp).addKeyListener( new KeyAdapter() {
            public void keyReleased( KeyEvent e ) {
                String currentMsgKey = getCurrentMessageKey();
                // An empty key clears the selection instead of storing a message under an empty
                // key.
                if ( StringUtil.isEmpty(currentMsgKey) )
                    _keyCombo.setSelectedItem( null );
                else
                    _editor.updateMessage( getCurrentMessageKey(), _message.getText() );
                messageKeyHasChanged();
            }
        } );

        _message.addKeyListener( new KeyAdapter() {
            public void keyReleased( KeyEvent e ) {
                String currentMsgKey = getCurrentMessageKey();
                // Same rule as the key editor: the message is stored only when a key has been
                // typed.
                if ( StringUtil.isEmpty(currentMsgKey) )
                    _keyCombo.setSelectedItem( null );
                else
                    _editor.updateMessage( getCurrentMessageKey(), _message.getText() );
                messageKeyHasChanged();
            }
        } );
    }

    /**
    * Called when the value of the location combo changes.
    */
    protected void messageLocationHasChanged()
    {
    }

    /**
     * Called when the value of the messageCombo changes.
     */
    protected void messageHasChanged()
    {
    }

    /**
     * Called when the value of the key combo changes.
     */
    protected void messageKeyHasChanged()
    {
    }

    /**
    * Convenience method to return true if the <frameworkDefault> has been selected.
    */
    boolean isFrameworkDefaultSelected()
    {
        // Uses equals, not ==, because the selection may be a string passed into setComponentState
        // rather than the constant itself.
        return _locationCombo.getSelectedItem().equals( FRAMEWORK_DEFAULT_LOC );
    }

    /**
     * Convenience method to return true if the file annotation has been selected.
     */
    boolean isFileAnnotationSelected()
    {
        return _locationCombo.getSelectedItem().equals( FILE_ANNOTATION_LOC );
    }

    /**
     * Convenience method to return true if the default message bundle has been selected.
     */
    boolean isDefaultMessageBundleSelected()
    {
        return _locationCombo.getSelectedItem().equals( DEFAULT_BUNDLE_LOC );
    }

    /*
     * When a new key has been selected, update the message text based on the
     * value of key.  The key field is editable how ever and so an Item Listener on
     * this combo is required too.
     */
    void keySelectionChanged( RuleEditor editor )
    {
        String key = getCurrentMessageKey();

        // A null result means the key is new; it is then added with the text currently in the
        // message field.
        String msg = editor.getMessage( key );
        if ( msg == null )  // key is not in existing message bundle
        {
            _editor.updateKey( key, _message.getText() );
            // Reloading the items can drop the typed key from the editor, so it is selected again
            // afterwards.
            updateKeyComboWithMessageKeys();
            _keyCombo.setSelectedItem( key );
        }
        else
        {
            _message.setText( msg );
        }
    }

    public String getCurrentMessageKey()
    {
        return (String)_keyCombo.getEditor().getItem();
    }

    /*
     * Update the key combo with the keys from the default message bundle.
     */
    void updateKeyComboWithMessageKeys()
    {
        // Reloading items fires selection events; the flag keeps the action listener from
        // re-entering keySelectionChanged.
        _suspendUpdates = true;        
        _editor.loadComboWithBundleKeys( _keyCombo );
        _suspendUpdates = false;
    }

    /**
    * Text and components field are set dependant on the type of message location specified.
    */
    protected void setComponentState()
    {
        // When the pane is disabled, the components keep the disabled state set by setEnabled.
        if ( isEnabled() ) {
            if ( isFrameworkDefaultSelected() ) {
                _keyCombo.setEnabled( false );
                _message.setEnabled( false );
            }
            else if ( isFileAnnotationSelected() ) {
                _keyCombo.setEnabled( false );
                _message.setEnabled( true );
            }
            else if ( isDefaultMessageBundleSelected() ) {
                _keyCombo.setEnabled( true );
                _message.setEnabled( true );
            }
            else
                assert false;
        }

        // enabled components are opaque, disabled ones not
        _message.setOpaque( _message.isEnabled() );
        // Editable follows enabled, so a disabled key combo also cannot be typed into.
        _keyCombo.setOpaque( _keyCombo.isEnabled() );
        _keyCombo.setEditable( _keyCombo.isEnabled() );
    }

    /**
    * Set the state of the components based on the specified <MessageArg>.  If the argument is not empty then
    * the file annotation is selected.  If the argument is empty but the key is non-empty then the default
    * message bundle is selected.  else the framework default is selected.
    */
    void setComponentState( MessageArg msgArg, String frameworkDefaultValue )
    {
        assert msgArg != null;

        String loc;
        // A message text takes precedence over a key: arg "Required" with key "err.req" selects
        // the file annotation, and the key is ignored.
        if ( ! StringUtil.isEmpty( msgArg.getArg() ) )
            loc = FILE_ANNOTATION_LOC;
        else if ( ! StringUtil.isEmpty( msgArg.getArgKey() ) )
            loc = DEFAULT_BUNDLE_LOC;
        else
            loc = FRAMEWORK_DEFAULT_LOC;

        setComponentState( loc, msgArg.getArgKey(), msgArg.getArg(), frameworkDefaultValue );
    }

    /**
     * Selected the specified location, set the key and message fields accordingly.
     * Turn on the required combo and the text field.
     */
    void setComponentState( String loc, String key, String msg, String frameworkDefaultValue )
    {
        // Suppressed so that selecting the location does not open the set-default dialog or fire
        // the change hooks.
        _suspendUpdates = true;
        
        _locationCombo.setSelectedItem( loc );

        if ( isFileAnnotationSelected() )
        {
            _message.setText( msg );
            _keyCombo.setSelectedItem( null );
        }
        else if ( isDefaultMessageBundleSelected() )
        {
            // all entries in the combo are from the default message bundle file so no need to update from file
            if ( _keyCombo.getItemCount() == 0 )
                _editor.loadComboWithBundleKeys( _keyCombo );
            _keyCombo.setSelectedItem( key );
            // Shows null text if the key is not in the bundle.
            _message.setText( _editor.getMessage( key ) );
        }
        else
        {
            _keyCombo.setSelectedItem( null );
            _message.setText( frameworkDefaultValue );            
        }
        // Applies the enabled and opaque rules for the location chosen above.
        setComponentState();
        _suspendUpdates = false;
    }
}
