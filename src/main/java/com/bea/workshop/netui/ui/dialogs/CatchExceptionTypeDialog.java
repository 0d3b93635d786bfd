package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to prompt user for an exception type to catch. In fact, this could
 * be used for any feature that wants an IDE style entry for a Java type using 
 * auto-completion.
 * 
 *  @see SuggestionTextField
 */
public class CatchExceptionTypeDialog extends StatusDialog
{
    private static final ResourceLoader _resourceLoader 
        = new ResourceLoader(CatchExceptionTypeDialog.class);
    
    // text widget for Java type with IDE-style autocompletion
    private SuggestionTextField _exceptionType;
    
    // page flow that owns the annotation we're editing
    private IPageFlowModel _model;
     
    // the object a catch is about to be added to 
    private ICatchOrigin _catchOrigin;
   
    /**
     * Stays null until OK is pressed, so a cancelled dialog leaves it null.
     */
    private String _exceptionTypeString = null;
    
    
    
    /**
     * Use {@link #getCatchExceptionType(ICatchOrigin)} to show the dialog.
     * 
     * @param origin
     */
    private CatchExceptionTypeDialog(ICatchOrigin origin)
    {
        super(_resourceLoader.resource("text"));
        
        assert origin != null;
        
        _catchOrigin = origin;
        // The origin's model is cast to a page flow model; validate() uses its file's project to
        // resolve the entered type.
        _model = (IPageFlowModel) _catchOrigin.getModel();
    }

    
    /**
    * Check the validity of all the fields and set the status accordingly.
    */
    protected void validate()
    {    
        // A null status means the entry is valid. The checks run in order (empty, unresolvable,
        // not a Throwable, duplicate), and only the first failure is reported.
        IStatus status = null;
        
        String typeText = _exceptionType.getText();
        if (StringUtil.isEmpty(typeText))
        {
            status = makeErrorStatus(_resourceLoader.resource("exception-type-required-msg"));
        }
        else
        {
            // The type is resolved against the project of the page flow file, so classes outside
            // that project's classpath read as invalid.
            IType itype = ClassUtil.getType(typeText, _model.getFile().getProject());
            if (itype == null)
            {
                status = makeStatus(IStatus.ERROR, 
                                    _resourceLoader.resource("invalid-exception-type-msg"));
            }
            else if (!ClassUtil.isAssignableFrom(itype.getFullyQualifiedName(), 
                                                 "java.lang.Throwable", 
                                                 _model.getFile().getProject()))
            {
                status = makeStatus(IStatus.ERROR, 
                                    _resourceLoader.resource("exception-must-extend-throwable-msg"));
            }
            else if (_catchOrigin.getCatch(typeText) != null)
            {
                status = makeStatus(IStatus.ERROR, 
                                    _resourceLoader.resource("dup-except-type"));
            }
        }
           
        setStatus(status);
    }
    
 
    protected Control createDialogArea(Composite parent)
    {
        Composite dlg = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 10;
        gl.marginHeight = 10;
        dlg.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 350;
        dlg.setLayoutData(gd);
        
        Label typeLabel = new Label(dlg, SWT.LEFT);
        typeLabel.setText(_resourceLoader.resource("exception-type-label"));
        typeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      
        // type completion is limited to the project of the page flow class
        IJavaProject javaProject =  
            JavaCore.create(((IType) _model.getArtifact()).getResource().getProject());
        assert javaProject instanceof IJavaProject;
       
        _exceptionType = new SuggestionTextField(dlg, SWT.NONE,
            new JavaTypeContentProcessor(SearchEngine.createJavaSearchScope(new IJavaElement[]
            {javaProject}), 0, PlatformUI.getWorkbench().getProgressService()));
        _exceptionType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
        // Validation runs on every edit, so the status always reflects the current text.
        _exceptionType.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                validate();
            }
        });
        
        _exceptionType.setData("name", NetuiUIWidgetNames.CATCH_DIALOG_EXCEPTION_TYPE);
        
        return dlg;
    }
    
   
    protected void okPressed()
    {
        // The text is copied before super.okPressed() closes the dialog and disposes the widget.
        _exceptionTypeString = _exceptionType.getText();
        super.okPressed();
    }
  
    
    /**
     * Convenience method for showing the dialog.
     * 
     * @param origin the object a catch is about to be added to
     * @return the entered exception type, or null if cancelled
     */
    public static String getCatchExceptionType (ICatchOrigin origin) 
    {
        // Only CANCEL_ID maps to null. Any other return code yields the stored text, which is
        // still null unless OK was pressed.
        assert origin != null;
        
        CatchExceptionTypeDialog dlg = new CatchExceptionTypeDialog(origin);
        
        // create() builds the controls before open() shows them.
        dlg.create();
        if (dlg.open() == IDialogConstants.CANCEL_ID)
            return null;
        
        return dlg._exceptionTypeString;
    }
}
