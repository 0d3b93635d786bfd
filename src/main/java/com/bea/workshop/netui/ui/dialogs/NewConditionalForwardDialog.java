/*
 * Asks for the condition of a new conditional forward on a simple action. It rejects an empty
 * condition, and one that equals the name of a forward the action already has.
 * getNewForwardCondition creates and opens the dialog. createDialogArea builds a wrapped prompt
 * and a labelled text field whose modify listener marks the field as edited and calls validate.
 * okPressed copies the text into _forwardConditionText, which getForwardCondition returns after
 * the dialog closes.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Prompts the user for the condition of a new conditional forward on a
 * simple action.
 */
public class NewConditionalForwardDialog
        extends StatusDialog
{    
    
    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewConditionalForwardDialog.class);


    private final IAction _simpleAction;
   
    private Text _forwardCondition;
    
    /**
     * Stays empty unless OK was pressed, so getForwardCondition returns an empty string for a
     * dialog that was not confirmed.
     */
    private String _forwardConditionText = "";
    
    /**
     * Description of the destination; when empty, the prompt is shown without it.
     */
    private final String _destination;

    /**
     * Set on the first text change and never reset, so an empty field counts as an error only once
     * the user has typed and then cleared it.
     */
    private boolean _hasTextBeenEdited = false;

    
    
    /**
     * The asserts require a non-null action for which isSimple holds.
     */
    public NewConditionalForwardDialog(Shell parent, IAction simpleAction, String dest)
    {
        super(_resourceLoader.resource("text"));
        
        _simpleAction = simpleAction;
        assert _simpleAction != null;    
        assert _simpleAction.isSimple();
     
        _destination = dest;
    }
  
    
    protected Control createDialogArea(Composite parent)
    {
        // Registers the help context id, the plugin id plus ".new_conditional_forward_context", on
        // the parent composite.
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem(); 
        help.setHelp(parent, NetuiUIPlugin.getPluginID() 
                + ".new_conditional_forward_context");

        Composite composite = (Composite)super.createDialogArea(parent);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 20;
        gl.marginHeight = 20;
        gl.verticalSpacing = 10;
        composite.setLayout(gl);
        
        Label label = new Label (composite, SWT.WRAP);
        String text = (StringUtil.isEmpty(_destination))?
                _resourceLoader.resource("msg"):
                _resourceLoader.resource("msg-w-dest", new Object[] {_destination});
        label.setText(text);
        
        GridData gridData = new GridData ();
        gridData.grabExcessHorizontalSpace = true;       
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        // Width hint sized to the prompt's character count. For example, a 40-character prompt
        // asks for the width of 40 average characters, so the wrapping label starts out about one
        // line wide.
        gridData.widthHint = convertWidthInCharsToPixels(text.length());
        label.setLayoutData (gridData);
  
        Label expLabel = new Label (composite, SWT.WRAP);
        expLabel.setText (_resourceLoader.resource("exp-label-text"));
        gridData = new GridData ();
        gridData.verticalAlignment = GridData.CENTER;
        expLabel.setLayoutData (gridData);
        
        _forwardCondition = new Text (composite, SWT.BORDER);
        _forwardCondition.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                _hasTextBeenEdited = true;
                validate();
            }
        });
        gridData = new GridData ();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        _forwardCondition.setLayoutData (gridData);
        
        return composite;
    }

    
    public String getForwardCondition()
    {
        return _forwardConditionText;
    }
    

    protected void okPressed()
    {
        _forwardConditionText = _forwardCondition.getText();
        super.okPressed();
    }


    /**
     * Before any edit, an empty condition gets an info status with empty text; after an edit it
     * gets an error. A non-empty condition equal to an existing forward name is an error, and
     * anything else clears the status. The name comparison is exact and case-sensitive, so "x > 0"
     * and "x>0" count as different conditions.
     */
    protected void validate()
    {
        String condFwd = _forwardCondition.getText();
        
        // empty forward conditions are not permitted
        if (StringUtil.isEmpty(condFwd))
        {
            if (_hasTextBeenEdited)
            {
                setStatus(makeErrorStatus(
                		_resourceLoader.resource("condition-required-msg")));
            }
            else
            {
                setStatus(makeInfoStatus(""));
            }

            return;
        }
        
        for (IForward fwd : _simpleAction.getForwards())
        {
            if (condFwd.equals(fwd.getName()))
            {
                setStatus(makeErrorStatus(
                		_resourceLoader.resource("condition-already-exists-msg")));
                return;
            }
        }
        
        setStatus(null);              
    }
    
    
    /**
     * Convenience method to show a dialog such as this one for a specific
     * action.
     * 
     * @param simpleAction an action
     * @param dest a description of its destination
     * @return a user-specified condition
     */
    public static String getNewForwardCondition(IAction simpleAction, String dest)
    {
        // Returns null when the dialog is cancelled, otherwise the text captured in okPressed.
        NewConditionalForwardDialog dlg =  new NewConditionalForwardDialog (
                PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                simpleAction, dest);
        dlg.create();
        if (dlg.open() == IDialogConstants.CANCEL_ID)
            return null;
        return dlg.getForwardCondition();
    }
}
