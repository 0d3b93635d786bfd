/*
 * Creates the missing artifact behind a ghosted model object when the menu action runs. Each
 * constructor keeps the object only if its artifact does not exist yet, and disables the action
 * otherwise. run then picks a creation path by the object's runtime type: page, exception handler,
 * action, external page flow, shared flow reference or message bundle. Most paths call
 * ViewStateUtility.disable just before changing the model or files. The failure paths show a
 * dialog and call ViewStateUtility.enable with the active workbench window.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.commands.NewPageFlowCommandAdapter;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IArtifactModelObject;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.wizards.action.ActionWizard;
import com.bea.workshop.netui.ui.wizards.action.ActionWizardParams;
import com.bea.workshop.web.jsf.core.facet.JSFProjectFacet;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Holds at most one target. The instanceof tests in run are checked in order, so an object that
 * implements several of the tested interfaces takes the first branch that matches.
 */
public class CreateGhostedArtifactAction
    extends Action
{
    /**
     * Create an action for a ghosted artifact.
     */
    public CreateGhostedArtifactAction( IArtifactModelObject ghost ) 
    {
        assert ghost != null;

        setText( _resourceLoader.resource( "text" ) );

        // When the artifact already exists, the field stays null, so every instanceof test in run
        // fails and running the action does nothing.
        if ( !ghost.artifactExists() )
        {
            setEnabled( true );
            _ghostedArtifact = ghost;
        }
        else
        {
            setEnabled( false );
        }
    }
    
    /**
     * Create an action for a ghosted message bundle.
     */
    public CreateGhostedArtifactAction( IMessageBundle<IPageFlowModel> ghost ) 
    {
        assert ghost != null;

        setText( _resourceLoader.resource( "text" ) );

        // Same rule as the other constructor, but existence is tested with bundleArtifactExists
        // instead of artifactExists.
        if ( !ghost.bundleArtifactExists() )
        {
            setEnabled( true );
            _ghostedArtifact = ghost;
        }
        else
        {
            setEnabled( false );
        }
    }
    
    public void run()
    {
        if ( _ghostedArtifact instanceof IPageReference )
        {
            IPageReference page = (IPageReference) _ghostedArtifact;
            List<? extends ILink> incomingLinks = page.getIncomingLinks();
                
            IForward fwdWActionOutputs = null;
            // Only the first forward with at least one action output is used. Links that are not
            // forwards, and forwards with no outputs, are skipped.
            for ( ILink link : incomingLinks )
            {
                if ( !( link instanceof IForward ) )
                {
                    continue;
                }
                IForward fwd = (IForward) link;
                if ( fwd.getActionOutputs().size() > 0 ) 
                {
                    // this forward has action outputs.  Use them to create the
                    // page fields.
                    fwdWActionOutputs = fwd;
                    break;
                }
            }

            if ( fwdWActionOutputs != null )
            {
                // see if we need to resolve the types for any of the
                // action inputs
                ActionOutputResolutionLauncher aorl = new ActionOutputResolutionLauncher( new NetUIJSPBaseBean(), fwdWActionOutputs, page );
                // The launcher gets a fresh NetUIJSPBaseBean, the chosen forward and the page. The
                // page is created afterward whatever the response.
                aorl.requestUserResponse();
            }

            // either resolve the action inputs and create the page, or
            // create the page without action inputs
            ViewStateUtility.disable();
            // The page's own isFaces flag is passed straight to the creation call.
            page.createArtifactIfNecessary( page.isFaces() );
        }
        else if ( _ghostedArtifact instanceof IExceptionHandler )
        {
            // create a global exception
            IExceptionHandler eh =
                (IExceptionHandler) _ghostedArtifact;
            // The new handler bean copies only the name and exception type from the ghost, and the
            // add request goes to the owning page flow model.
            ExceptionHandlerBean ehBean = new ExceptionHandlerBean();
            ehBean.setName( eh.getName() );
            ehBean.setType(  eh.getExceptionType() );

            ViewStateUtility.disable();
            ((IPageFlowModel) eh.getModel()).requestAddExceptionHandler(
                ehBean );
        }
        else if ( _ghostedArtifact instanceof IAction )
        {
            IAction action = (IAction) _ghostedArtifact;

            // create an action
            ActionWizardParams wizParams = 
                new ActionWizardParams( action.getName() );
            // A form class switches the wizard to its basic template with that bean type. Without
            // one, the wizard gets only the action name.
            String formClass = action.getFormClass();
            if ( formClass != null )
            {
                wizParams.setFormBeanType( formClass );
                wizParams.setTemplateName( ActionWizard.BASIC_TEMPLATE );
            }
            ActionBean ab = ActionWizard.doWizard( 
                Display.getDefault().getActiveShell(), 
                (IPageFlowModel) action.getModel(), 
                null, null, wizParams );
            // disable runs only when the wizard returns a bean; a null result leaves the view
            // state as it was.
            if ( ab != null )
            {
                ViewStateUtility.disable();
            }
        }
        else if ( _ghostedArtifact instanceof IExternalPageFlow )
        {
            // create a PageFlow
            createGhsotedPageFlow();
        }
        else if ( _ghostedArtifact instanceof ISharedFlowReference )
        {
            // create a SharedFlow
            createGhostedSharedFlow();
        }
        else if ( _ghostedArtifact instanceof IMessageBundle )
        {
            // create a ghosted bundle
            ViewStateUtility.disable();
            // The unchecked cast matches the parameter type of the message bundle constructor, the
            // only place a bundle is stored.
            boolean success = ((IMessageBundle<IPageFlowModel>)_ghostedArtifact).createBundleArtifact();
            if ( !success )
            {
                DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-artifact"),
                    _resourceLoader.resource( "unexpected-exception-msg" ) );    

                ViewStateUtility.enable( PlatformUI.getWorkbench().getActiveWorkbenchWindow() );
            }
        }
    }

    /**
     * Resolves a folder from the external flow's forward path and generates a page flow there. It
     * refuses when no source root is set or a flow already exists in that folder.
     */
    private void createGhsotedPageFlow()
    {
        IPageFlowModel model = (IPageFlowModel) 
            ((IExternalPageFlow) _ghostedArtifact).getModel();
        IProject project = model.getProject();

        try 
        {
            String pfPath = 
                ((IExternalPageFlow) _ghostedArtifact).getForwardPath();

            // For "sub/Ctl.jpf", controllerName is "Ctl.jpf" and relIPath keeps only "sub".
            IPath relIPath = new Path( pfPath );
            String controllerName = relIPath.lastSegment();
            relIPath = relIPath.removeLastSegments( 1 );

            IPath fqPath = new Path( "/" );

            // A leading separator roots the path at the project's preferred source folder.
            // Otherwise the path is resolved against the folder of the model's file: model file
            // "src/a/A.jpf" with "sub/Ctl.jpf" gives "/src/a/sub".
            if ( pfPath.startsWith( "/" ) || pfPath.startsWith( "\\" ) )
            {
                // qualified name
                IFolder srcFolder = 
                    PathUtil.getSourcePathRootPreference( project );
                if ( srcFolder == null )
                {
                    DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-page-flow-title"),
                        _resourceLoader.resource( "no-src-folders-msg" ) );
                    return;
                }
                fqPath = srcFolder.getProjectRelativePath().append( relIPath );
            }
            else
            {
                // relative name
                fqPath = fqPath.append( model.getFile().getProjectRelativePath().removeLastSegments(1) )
                               .append( relIPath );
            }

            // Both early returns happen before disable, so neither needs a matching enable.
            if ( PageFlowManager.getFlowType( project.getFolder( fqPath )) != null )
            {
                DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-page-flow-title"),
                    _resourceLoader.resource( "dup-page-flow-msg", new Object[] { fqPath.toOSString() } )  );
                return;
            }
            boolean isJsfDeclared = JSFProjectFacet.isProjectJsfEnabled( project );

            ViewStateUtility.disable();
            // Generation receives the target folder, the controller name passed through
            // PathUtil.removeExtension, the literal true and empty string, and the project's JSF
            // facet flag.
            NewPageFlowCommandAdapter.generatePreferredPageFlow(
                project, 
                NewPageFlowCommandAdapter.getPageFlowContext(
                    project, fqPath, PathUtil.removeExtension( controllerName ), true, "", isJsfDeclared  ) );
        }
        catch ( Exception ce )
        {
            // Any exception from path handling or generation lands here. enable is called because
            // disable may already have run.
            LoggingService.logException( NetuiUIPlugin.getDefault(), ce );
            DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-page-flow-title"),
                _resourceLoader.resource( "unexpected-exception-msg" ) );

            ViewStateUtility.enable( PlatformUI.getWorkbench().getActiveWorkbenchWindow() );
        }
    }
    
    /**
     * Maps the dotted type attribute to a folder and class under the preferred source root. For
     * example, "a.b.Shared" becomes "a/b/Shared" with lastSlash 3, so the folder is a/b and the
     * class is Shared. A name without dots puts the class directly in the source root.
     */
    private void createGhostedSharedFlow() 
    {
        assert _ghostedArtifact instanceof ISharedFlowReference;
        ISharedFlowReference sharedFlow = 
            (ISharedFlowReference) _ghostedArtifact;

        IProject project = 
            ((IPageFlowModel) sharedFlow.getModel()).getProject();
        
        String type = sharedFlow.getTypeAttributeValue().replace( '.', '/' );
        int lastSlash = type.lastIndexOf( '/' );
        
        IFolder targetFolder = PathUtil.getSourcePathRootPreference( project );
        if ( targetFolder == null )
        {
            DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-page-flow-title"),
                _resourceLoader.resource( "no-src-folders-msg" ) );
            return;
        }
        
        // Figure out the classes to use for the shared flow
        String clazzName;
        if ( lastSlash == -1 )
        {
            clazzName = type;
        }
        else
        {
            targetFolder = 
                targetFolder.getFolder( new Path( type.substring( 0, lastSlash ) ) );
            clazzName = type.substring( lastSlash + 1 );
        }

        // Does a shared flow already exist at this location?
        if ( PageFlowManager.getSharedFlowType( targetFolder ) != null )
        {
            // A shared flow type already found in the target folder stops creation, and the
            // message shows that folder's full OS path.
            DialogService.showInfoDialog( 
                _resourceLoader.resource( "cannot-create-shared-flow-title"),
                _resourceLoader.resource( "dup-shared-flow-msg", 
                    new Object[] { targetFolder.getFullPath().toOSString() } ) );
            return;
        }
        
        try 
        {
            ViewStateUtility.disable();
            NewPageFlowCommandAdapter.generatePreferredSharedFlow( project,
                NewPageFlowCommandAdapter.getSharedFlowContext( project, 
                    targetFolder.getProjectRelativePath(), clazzName ) );
        }
        catch ( FileTemplateGenerationFailedException ftgfe ) 
        {
            // Only template generation failures are caught here; disable has already run, so the
            // view state is re-enabled after the dialog.
            LoggingService.logException( NetuiUIPlugin.getDefault(), ftgfe );
            DialogService.showInfoDialog( _resourceLoader.resource( "cannot-create-artifact"),
                _resourceLoader.resource( "unexpected-exception-msg" ) );

            ViewStateUtility.enable( PlatformUI.getWorkbench().getActiveWorkbenchWindow() );
        }
    }

    /**
     * Static loader for this class's label and dialog strings.
     */
    private static final ResourceLoader _resourceLoader = 
        new ResourceLoader( CreateGhostedArtifactAction.class );

    /**
     * Null when a constructor found the artifact already present.
     */
    private IModelObject _ghostedArtifact;
}
