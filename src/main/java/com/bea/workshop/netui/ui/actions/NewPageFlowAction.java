/*
 * Runs the new page flow wizard in a dialog and, when the user finishes, links the generated
 * controller file into the current page flow model. run builds the wizard from the model and the
 * open-controller and nested flags, and preselects the web app root of the model's project when a
 * model exists. The WizardDialog subclass hooks finish and cancel: both notify the optional
 * dismissal listener, and finish additionally computes a forward path for the generated file, adds
 * a forward from the upstream node and retargets any pending forward. The listener field is read
 * when a button is pressed, so it can be set at any point before that.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.wizards.NewPageFlowWizard;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action providing a NewPageFlow wizard experience.
 *
 */
public class NewPageFlowAction
    extends NewFileAction
{
    //======================================================================================
    // Private Static Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( NewPageFlowAction.class );

    //======================================================================================
    // Private Members
    //======================================================================================

    private boolean _openControllerOnFinish;
    /**
     * Handed to the wizard, where it shapes the default settings.
     */
    private boolean _isNested;
    /**
     * Optional; null means dismissal is not reported.
     */
    private IDialogDismissalListener _dismissalListener = null;
    
    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * C'tor.
     */
    public NewPageFlowAction()
    {
        // Defaults to not opening the controller and a non-nested context.
        this( false );
    }

    /**
     * C'tor, provide UI-oriented information.
     * @param openController whether to open the controller when finish is pressed
     */
    public NewPageFlowAction( boolean openController )
    {
        // Defaults to a non-nested context.
        this(openController, false);
    }

    /**
     * C'tor, provide UI-oriented information.
     * @param openController whether to open the controller when finish is pressed
     * @param isNested if the action was created for a nested context. This affects the 
     * wizard default settings.
     */
    public NewPageFlowAction( boolean openController, boolean isNested )
    {
        super( _resourceLoader.resource( "text" ),
                IconSvc.get().loadImageDescriptor( "pfm16/pageflow-16_wiz.gif" ) );

        _openControllerOnFinish = openController;
        _isNested = isNested;
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean e )
    {
        super.setEnabled( e );

        if ( !isEnabled() )
           setImageDescriptor( IconSvc.get().loadImageDescriptor( "pfm16/page-flow-ghost-16.gif" ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final IPageFlowModel model = getModel();

        final NewPageFlowWizard wiz = new NewPageFlowWizard( model, _openControllerOnFinish, _isNested );

        IStructuredSelection selection = null;
        // Without a model the selection stays null, so the wizard is initialised with no selected
        // container.
        if(model != null)
        {
            IProject project = model.getProject();
            WebProject webProject = WebProjectManager.getWebProject(project);
            IContainer webAppRoot = webProject.getWebAppRootContainer();
            selection = new StructuredSelection(webAppRoot);
        }

        // The wizard is initialised before the dialog is created around it.
        wiz.init( PlatformUI.getWorkbench(), selection );


        // The WizardDialog will take care of calling wiz.performFinish() for us.
        final WizardDialog dlg =
            new WizardDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), wiz )
            {
                @Override
                protected void finishPressed()
                {
                    // The dialog's own finish handling runs first, so the generated file can be
                    // queried afterwards.
                    super.finishPressed();

                    // The listener is told true before the model updates below, whether or not
                    // they happen.
                    if (_dismissalListener != null){
                        _dismissalListener.dialogDismissed( true );
                    }
                    
                    // Read at finish time from the action, not from the value captured when run
                    // began.
                    IPageFlowModel model = getModel();
                    if(model != null)
                    {
                        IProject project = model.getProject();
                        IFile file = wiz.getGeneratedFile();
                        // With no generated file there is no path, so neither the upstream forward
                        // nor the pending forward is touched.
                        if(file == null)
                            return;
                        
                        // Converts the generated file into the forward path used for both forward
                        // edits.
                        String path = PathUtil.getForwardPathForFile(project, file);
    
                        ViewStateUtility.disable();
                        
                        // Adds a forward from the upstream node only if it is a forward origin; a
                        // simple upstream action may prompt for a condition and the user may
                        // cancel.
                        addNewForwardIfNecessary( path );

                        if ( _forward != null )
                        {
                            // The pending forward, when one was set, is retargeted to the new
                            // controller's path.
                            updateForwardIfNecessary( path );
                        }
                    }
                }
                
                @Override
                protected void cancelPressed()
                {
                    super.cancelPressed();
                    
                    if (_dismissalListener != null){
                        // Cancel reports false to the listener after the dialog's own cancel
                        // handling.
                        _dismissalListener.dialogDismissed( false );
                    }
                }
            };

        // The dialog is created before it is opened.
        dlg.create();
        dlg.open();
    }
    
    /**
     * Stores the listener that finish and cancel notify; null turns notification off.
     */
    public void setDismissalListener(IDialogDismissalListener listener)
    {
        this._dismissalListener  = listener;
    }
}
