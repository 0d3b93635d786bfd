/*
 * Sets an action's form class by letting the user pick a Java type in a JDT type selection dialog.
 * The search is limited to the Java project holding the action's page flow file, reached by
 * casting the action's model to IPageFlowModel. When the user confirms a choice, views are
 * disabled and the first selected type's dotted fully qualified name is requested as the form
 * class. A JavaModelException while building the dialog is shown to the user and logged.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action used to set the form class of an action.
 */
public class NewExistingBeanForAction extends Action 
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(NewExistingBeanForAction.class);
    
    private IAction _action;

    
    public NewExistingBeanForAction(IAction act)
    {
        // The constructor requires a non-null action, which run then reads without a check.
        assert act != null;

        _action = act;
        this.setText(_resourceLoader.resource("text"));
        this.setImageDescriptor(IconSvc.get().loadImageDescriptor("pfm16/form-bean-formdata-external-16.gif"));
    }
    
    public void run()
    {
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();

        IJavaSearchScope sc = SearchEngine.createJavaSearchScope(
                new IJavaElement[] {JavaCore.create(((IPageFlowModel)_action.getModel()).getFile().getProject())});
        try
        {
            // 6: type search style flags passed to the type dialog
            SelectionStatusDialog dlg = (SelectionStatusDialog) JavaUI.createTypeDialog(
                    shell, new ProgressMonitorDialog(shell), sc,
                    6, false);
            dlg.setTitle(_resourceLoader.resource("dlg-title"));
            // Blocking open makes open() return only after the dialog closes, so its return code
            // and result are ready on the next lines.
            dlg.setBlockOnOpen(true);
            dlg.setImage(IconSvc.get().loadImageDescriptor("pfm16/form-bean-formdata-external-16.gif").createImage());

            dlg.setMessage(_resourceLoader.resource("dlg-msg"));
            
            // Cancelling or closing the dialog returns before any change, leaving the form class
            // untouched.
            if (dlg.open() != Window.OK) return;
            
            Object[] sels = dlg.getResult();
            if (sels != null)
            {
                assert sels[0] instanceof IType;
                IType type = (IType)sels[0];

                ViewStateUtility.disable();
                // The dot separator also joins nested type names, e.g. a nested type Inner in
                // pkg.Outer yields "pkg.Outer.Inner" rather than "pkg.Outer$Inner".
                _action.requestSetFormClass(type.getFullyQualifiedName('.'));
            }
        }
        catch (JavaModelException jme)
        {
            DialogService.showErrorDialog(jme);
            LoggingService.logException(NetuiUIPlugin.getDefault(), jme);
        }
    }
}
