/*
 * Builds the wizard that creates a page flow controller. The name page made in the constructor
 * collects the controller name, the target path and the nesting flag. getTargetContext turns those
 * values into a template context, and generate hands that context to NewPageFlowCommandAdapter to
 * produce the files. performFinish runs a real generation, keeps the first generated path as the
 * controller file, and opens it when the constructor asked for that.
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
import com.bea.workshop.web.jsf.core.facet.JSFProjectFacet;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * New PageFlow Wizard
 */
public class NewPageFlowWizard extends AbstractPageFlowWizard
{
    // Messages for this class.
    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(NewPageFlowWizard.class);

    public static final String WIDGET_NAME_TEMPLATE_SELECTOR =
            "NewPageFlowWizard._templateSelector";

    private IFile _generatedFile;

    /**
     * Standard Constructor
     */
    public NewPageFlowWizard()
    {
        // With no parent controller, the controller opens after finish and the flow is not nested.
        this(null, true);
    }

    /**
     * Creates the wizard for the given parent controller.
     *
     * @param openControllerOnFinish Boolean that indicates whether or not to
     * open the generated controller.
     */
    public NewPageFlowWizard(IPageFlowModel parentController, boolean openControllerOnFinish)
    {
        this(parentController, openControllerOnFinish, false);
    }

    /**
     * Creates the wizard for the given parent controller.
     *
     * @param openControllerOnFinish Boolean that indicates whether or not to
     * open the generated controller.
     */
    public NewPageFlowWizard(IPageFlowModel parentController, boolean openControllerOnFinish,
            boolean isNested)
    {
        // The page gets the parent controller and the nesting flag. The page description and the
        // wizard title both come from this class's resource bundle.
        super(new NewPageFlowWizardPage(_resourceLoader.resource("desc"), parentController, isNested),
                IconSvc.get().loadImageDescriptor("wizards/wizard-page-flow.gif"),
                _resourceLoader.resource("title"), openControllerOnFinish);
    }

    protected List<IPath> generate(boolean isPreview)
            throws FileTemplateGenerationFailedException
    {
        // The context is rebuilt from the page's current values on every call, so a preview and
        // the final run see the same input.
        return NewPageFlowCommandAdapter.generatePreferredPageFlow(
                getTargetProject(), getTargetContext(), isPreview);
    }

    public IFile getGeneratedFile()
    {
        return _generatedFile;
    }

    public Map<String, IFileTemplateBean> getTargetContext()
    {
        // A name typed with an extension, such as "Foo.java", becomes "Foo" before it goes into
        // the template context.
        String controllerName = _namePage.getControllerName();
        // if the controller name has a file extension, remove it.
        controllerName = PathUtil.removeExtension(controllerName);
        
        IProject targetProject = getTargetProject();
        
        // Passing the JSF facet state lets the generated files depend on whether the target
        // project is JSF-enabled.
        boolean isFaces = JSFProjectFacet.isProjectJsfEnabled(targetProject);
        
        return NewPageFlowCommandAdapter.getPageFlowContext(targetProject,
                _namePage.getTargetPath(), controllerName,
                _namePage.isNested(), "", isFaces);
    }

    public boolean performFinish()
    {
        try
        {
            List<IPath> generated = generate(false);
            if (!generated.isEmpty())
            {
                // The first generated file is the controller file.
                IPath pathToOpen = generated.get(0).removeFirstSegments(1);
                // Generated paths start with the project segment. Stripping it lets the project
                // resolve the file, so "/proj/src/foo/FooController.java" becomes
                // "src/foo/FooController.java".
                _generatedFile = getTargetProject().getFile(pathToOpen);
                // _generatedFile is set whether or not an editor opens. It stays null if nothing
                // was generated or generation threw.
                if (_generatedFile.exists() && _openControllerOnFinish)
                {
                    updatePerspective();
                    openEditor(getShell(), _generatedFile);
                }
            }
        }
        catch (FileTemplateGenerationFailedException ftgfe)
        {
            LoggingService.logException(NetuiPlugin.getDefault(), ftgfe);
            DialogService.showErrorDialog(ftgfe.getLocalizedMessage());
        }

        // Finish reports success even after a generation error, so the wizard closes once the
        // error dialog has been shown.
        return true;
    }
}
