/*
 * Creates a new JSP or JSF page reference in the page flow model and optionally links it to its
 * neighbouring nodes. The JSF flag picks the label and icons, and setModel and setEnabled keep the
 * enabled state and icon in line with the model and the project's JSF support. run builds a page
 * bean, adds an anchor when the new page leads to an action, generates a page name, and lets the
 * user resolve action outputs when a forward targets the page. It then adds the page reference
 * and, through addNewForwardIfNecessary, a forward from the upstream node.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.page.beans.netui.AnchorBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.web.jsf.core.facet.JSFProjectFacet;

/**
 * Action to create a new page (JSP, or JSF if isJsf = true) and add the page
 * and a forward to the pfm.
 *
 */
public class NewPageAction
    extends NewFileAction
{
    //======================================================================================
    // Private Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( NewPageAction.class );
    
    /**
     * Fixed at construction; selects the resource text, the normal and ghost icons, the bean's
     * faces flag and whether the forward path is converted to a faces path.
     */
    private final boolean _isJsf;

    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * C'tor.
     */
    public NewPageAction()
    {
        // Defaults to a JSP page.
        this(false);
    }
    
    /**
     * C'tor.
     * @param isJsf whether to create a JSF page or not
     */
    public NewPageAction(boolean isJsf)
    {
        super( _resourceLoader.resource(isJsf ? "jsf-text" : "jsp-text"), //$NON-NLS-1$
            IconSvc.get().loadImageDescriptor(isJsf ? "pfm16/jsf-view-16_wiz.gif" : "pfm16/page-16-ide_wiz.gif" )); //$NON-NLS-1$
        
        _isJsf = isJsf;
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel( IPageFlowModel pfm )
    {
        // For a JSP page with a non-null model, the enabled state is left as it was.
        super.setModel( pfm );

        if ( pfm == null )
        {
            setEnabled(false);
        }
        else if ( _isJsf )
        {
            // A JSF page action is enabled only when the model's project has the JSF facet.
            setEnabled( JSFProjectFacet.isProjectJsfEnabled( pfm.getProject() ) );
        }
    }
        /**
        * {@inheritDoc}
        */
    @Override
    
    public void setEnabled( boolean e )
    {
        super.setEnabled( e );

        // Checks isEnabled after the superclass call rather than the argument, so the ghost icon
        // follows the state actually set.
        if ( !isEnabled() )
        {
            setImageDescriptor( IconSvc.get().loadImageDescriptor(_isJsf ? "pfm16/jsf-view-ghost-16.gif" : "pfm16/page-ghost-16.gif" ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        assert getModel() != null;
        assert getModel().getController() != null;

        NetUIJSPBaseBean bean = new NetUIJSPBaseBean();
        bean.setFaces(_isJsf);
        // The page bean records whether the model's controller is nested.
        bean.setControllerNested( getModel().getController().isNested() );
        
        // When the new page leads to an action, the page gets an anchor that calls it; an action
        // named begin gives the body text "Call begin".
        if ( _downstreamNode instanceof IAction )
        {
            AnchorBean anchorBean = new AnchorBean();
            anchorBean.setActionName( ( ( IAction ) _downstreamNode ).getName() );
            anchorBean.setBodyText( "Call " + ( ( IAction ) _downstreamNode ).getName() );
            bean.setAnchorBean( anchorBean );
        }

         // Generated before any forward handling because both the resolution dialog and the model
         // request use the same name.
         String pageName = LabelGenerator.generateJspName( null, getModel(), _isJsf);

         // If the new page is the target of a forward, let the user resolve
         // the forward's action outputs for the page.
         if ( _forward != null )
         {
            // The launcher's result replaces the bean, so the page is added with whatever the
            // user's responses produced.
            bean = new ActionOutputResolutionLauncher(bean,  _forward, pageName).requestUserResponse();
         }


        ViewStateUtility.disable();
        // The forward, possibly null, is handed to the model along with the bean and name.
        getModel().requestAddPageReference( bean, pageName, _forward );

        if ( _isJsf )
        {
            // Converted only after the page reference was added, so the model request keeps the
            // plain page name while the forward from the upstream node receives the faces path.
            pageName = FacesUtil.makeFacesPath( getModel().getProject(), pageName );
        }
        
        // A forward is added only when the upstream node is a forward origin; if a simple upstream
        // action's condition dialog is cancelled, the page stays added but gets no forward.
        addNewForwardIfNecessary( pageName );
    }
}
