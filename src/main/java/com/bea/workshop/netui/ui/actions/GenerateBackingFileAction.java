/*
 * Creates a backing file for a page reference by building a file-template context and handing it
 * to the backing-file generator. The action is enabled only when the page has a page model that
 * has no backing file yet. Views are disabled before generation. If generation throws, the failure
 * is logged, shown to the user in an error dialog, and views are re-enabled for the active
 * workbench window.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.page.commands.NewBackingFileCommandAdapter;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class GenerateBackingFileAction extends Action{

    private final IProject _targetProject;
    private final IPageReference _targetPage;
    private static final ResourceLoader _resPkg = new ResourceLoader(GenerateBackingFileAction.class);
    
    public GenerateBackingFileAction(IProject targetProject,
                                     IPageReference targetPage)
    {
        _targetProject = targetProject;
        _targetPage = targetPage;
        this.setText(_resPkg.resource("text"));
        // A page without a page model leaves the action disabled, and so does one whose model
        // already has a backing file.
        this.setEnabled(targetPage.getPageModel() != null &&
                        targetPage.getPageModel().getBackingFile() == null);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run()
    {
        // The context is built outside the try, so only failures from disabling views or
        // generating the file reach the catch below.
        Map<String, IFileTemplateBean> context = NewBackingFileCommandAdapter.getBackingFileContext(_targetProject, _targetPage);

        try
        {
            ViewStateUtility.disable();
            NewBackingFileCommandAdapter.generateBackingFile(_targetProject, context);
        }
        catch (FileTemplateGenerationFailedException ftgfe)
        {
            // Log and report the failure, then re-enable the views
            LoggingService.logException(NetuiPlugin.getDefault(), ftgfe);
            DialogService.showErrorDialog(ftgfe.getLocalizedMessage());
            ViewStateUtility.enable(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        }
    }

}
