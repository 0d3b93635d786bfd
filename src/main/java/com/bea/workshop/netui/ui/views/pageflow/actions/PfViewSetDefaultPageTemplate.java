/*
 * Opens the dialog for choosing the default JSP page template for the project of the page flow
 * shown in the explorer. If the template handler reports that the project uses project properties,
 * a property dialog opens on that project. Otherwise the workbench preference dialog opens at the
 * template preference page. Selection changes and the active part are ignored, so run always works
 * from the explorer's current model.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.web.jsp.ui.preferences.JSPPreferenceInitializer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class PfViewSetDefaultPageTemplate implements IObjectActionDelegate
{
    public PfViewSetDefaultPageTemplate()
    {
    }
    public void run(IAction action)
    {
        IProject proj = PageFlowExplorer.get().getModel().getProject();
        Dialog dlg;
        
        // The choice is made on every run, so switching a project between project and workspace
        // settings takes effect the next time the action runs.
        if (JSPPreferenceInitializer.getPreferredTemplatePropertyHandler()
                .usesProjectProperties(proj))
        {
            // Opens on the active shell of the current display, with the page id formed by joining
            // the two string pieces.
            dlg = PropertyDialog.createDialogOn(
                    Display.getCurrent().getActiveShell(),
                    "com.bea.workshop.web.jsp.ui.properties" //$NON-NLS-1$
                        + ".defaultJSPTemplate", //$NON-NLS-1$
                    proj);
        }
        else
        {
            dlg = PreferencesUtil.createPreferenceDialogOn(
                    null, //use default UI
                    "com.bea.workshop.web.jsp.ui.preferences" //$NON-NLS-1$
                        + ".defaultJSPTemplate", //$NON-NLS-1$
                    null, //show all pages
                    null); //no data
        }
        
        // Both branches assign dlg, so it is never null here.
        dlg.open();
    }
    public void selectionChanged(IAction action, ISelection selection)
    {
    }
     /*
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }
}
