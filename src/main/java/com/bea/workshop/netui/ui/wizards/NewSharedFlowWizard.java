/*
 * Builds the wizard that creates a shared flow controller. The name page gives a controller name
 * and a target path, getTargetContext turns them into a shared-flow template context, and generate
 * passes it to NewPageFlowCommandAdapter. performFinish generates for real and opens the first
 * generated file when asked. Unlike the page flow wizard, it has no nesting or JSF setting and
 * does not keep the generated file.
 */
package com.bea.workshop.netui.ui.wizards;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.commands.NewPageFlowCommandAdapter;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * New Shared Flow wizard
 */
public class NewSharedFlowWizard extends AbstractPageFlowWizard
{
    // Messages for this class.
    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(NewSharedFlowWizard.class);

    /**
     * Standard Constructor
     */
    public NewSharedFlowWizard()
    {
        this(null, true);
    }

    /**
     * Creates the wizard for the given parent controller.
     *
     * @param openControllerOnFinish Boolean that indicates whether or not to
     * open the generated controller.
     */
    public NewSharedFlowWizard(IPageFlowModel parentController, boolean openControllerOnFinish)
    {
        // The page is built without a nesting flag, and the description and title come from this
        // class's resource bundle.
        super(new NewSharedFlowWizardPage(_resourceLoader.resource("desc"), parentController),
                IconSvc.get().loadImageDescriptor("wizards/wizard-shared-flow.gif"),
                _resourceLoader.resource("title"), openControllerOnFinish);
    }

    protected List<IPath> generate(boolean preview)
            throws FileTemplateGenerationFailedException
    {
        IProject project = getTargetProject();
        Map<String, IFileTemplateBean> ctx = getTargetContext();

        // The context is read fresh on each call, so a preview and the final generation use the
        // page's current values.
        return NewPageFlowCommandAdapter.generatePreferredSharedFlow(project, ctx, preview);
    }

    public Map<String, IFileTemplateBean> getTargetContext()
    {
        String controllerName = _namePage.getControllerName();
        // if the controller name has a file extension, remove it.
        controllerName = PathUtil.removeExtension(controllerName);

        // The controller name arrives here with its extension already removed, and no nesting or
        // JSF flag is passed.
        return NewPageFlowCommandAdapter.getSharedFlowContext(
                getTargetProject(), _namePage.getTargetPath(), controllerName);
    }

    public boolean performFinish()
    {
        IProject project = getTargetProject();
        try
        {
            List<IPath> generated = generate(false);
            // The open flag is checked before any file lookup, so no file is resolved when the
            // controller is not to be opened.
            if (!generated.isEmpty() && _openControllerOnFinish)
            {
                // The first generated file is the controller file.
                IPath pathToOpen = generated.get(0).removeFirstSegments(1);
                IFile file = project.getFile(pathToOpen);
                if (file.exists())
                {
                    updatePerspective();
                    openEditor(getShell(), file);
                }
            }
        }
        catch (FileTemplateGenerationFailedException ftgfe)
        {
            LoggingService.logException(NetuiPlugin.getDefault(), ftgfe);
            DialogService.showErrorDialog(ftgfe.getLocalizedMessage());
        }

        // Finish returns true even when generation failed, so the wizard closes after the error is
        // logged and shown.
        return true;
    }
}
