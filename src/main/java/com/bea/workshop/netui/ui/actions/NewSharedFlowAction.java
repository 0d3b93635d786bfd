/*
 * Runs the new shared flow wizard and, on finish, registers a reference to the new shared flow's
 * fully qualified type in the current page flow model. The wizard is told whether there is no
 * model. In the dialog's finish hook the package is computed from the wizard's target project and
 * path and joined with the target file name stripped of its extension. The reference, with a
 * generated name, is requested from the model before the dialog's own finish handling runs.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.commands.NewPageFlowCommandAdapter;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.wizards.NewSharedFlowWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create a new SharedFlow, add the instance to the pfm 
 * 
 *
 */

public class NewSharedFlowAction extends NewFileAction 
{
	
	//======================================================================================
    // Private Static Members
    //======================================================================================
	private static final ResourceLoader _resourceLoader = new ResourceLoader( NewSharedFlowAction.class );
	
	//======================================================================================
    // Public Constructors
    //======================================================================================
	
	/**
     * C'tor.
     */
    public NewSharedFlowAction()
    {
        // Fixed label and icon; there are no variants.
        super( _resourceLoader.resource("text"), //$NON-NLS-1$
            IconSvc.get().loadImageDescriptor( "pfm16/shared-flow-16_wiz.gif" ) ); //$NON-NLS-1$
        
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

        // Swaps in the ghost icon whenever the action ends up disabled.
        if ( !isEnabled() )
           setImageDescriptor( IconSvc.get().loadImageDescriptor( "pfm16/shared-flow-ghost-16.gif" ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final IPageFlowModel model = getModel();

        // The second argument is true exactly when there is no model.
        final NewSharedFlowWizard wiz = new NewSharedFlowWizard( model, model == null );

        // The WizardDialog will take care of calling wiz.performFinish() for us.
        final WizardDialog dlg = new WizardDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), wiz )
        {
            @Override
            protected void finishPressed()
            {
                // Without a model only the wizard runs and nothing is added to a model.
                if(model != null)
                {
                    String fileName;
                    String basePackage = NewPageFlowCommandAdapter.calculatePackageName(wiz.getTargetProject(), wiz.getTargetPath());
                    // A non-empty package gets a trailing dot, e.g. app.shared becomes
                    // app.shared.; an empty package leaves the type as the bare file name.
                    if(basePackage != null && basePackage.length() > 0)
                        basePackage = basePackage + '.';
                    fileName = StringUtil.stripExtension( wiz.getTargetFileName() );
                    // With package app.shared. and a stripped file name MySharedFlow, the type is
                    // app.shared.MySharedFlow.
                    String fqType = basePackage + fileName;
                    ViewStateUtility.disable();
                    // The generated reference name comes from the model and the type; the type
                    // itself is passed unchanged.
                    model.requestAddSharedFlowReference( LabelGenerator.generateSharedFlowName( model, fqType), fqType, false );
                }

                // Called after the model request, so the reference is requested before the
                // wizard's finish handling runs.
                super.finishPressed();
            }

        };

        dlg.create();
        dlg.open();

    }

}
