package com.bea.workshop.netui.ui.wizards.action;

import com.bea.workshop.common.model.UpdateBlockedException;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.CatchBean;
import com.bea.workshop.netui.core.pageflow.beans.ControlOperationBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanPropertyBean;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.ActionOutputMismatchListener;
import com.bea.workshop.netui.ui.util.LabelGenerator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard to create a pageFlow Action
 */
public class ActionWizard extends Wizard 
{
	private static ResourceLoader _resourceLoader = new ResourceLoader( ActionWizard.class );
	/**
	 * Loaded once per class and shared by every wizard page.
	 */
	private static ImageDescriptor WIZARD_IMAGE = 
		IconSvc.get().loadImageDescriptor(
		"wizard-action.gif" );

    public static String getAWResourceString( String key )
    {
    	return _resourceLoader.resource( key );
    }

	// Names identifying important widgets in the wizard
	// Properties Page
	public static final String NAME_OF_ACTION_TEMPLATE_COMBO = 
		"bea.netui.wizard.ActionWizard.combo.ActionTemplateCombo"; 
	public static final String NAME_OF_ACTION_NAME_TEXT = 
		"bea.netui.wizard.ActionWizard.text.ActionNameText";
	public static final String NAME_OF_FORWARD_TO_COMBO = 
		"bea.netui.wizard.ActionWizard.combo.ForwardToCombo";
	public static final String NAME_OF_FORM_BEAN_COMBO = 
		"bea.netui.wizard.ActionWizard.combo.FormBeanCombo";
	public static final String NAME_OF_FORM_BEAN_BUTTON = 
		"bea.netui.wizard.ActionWizard.button.FormBeanButton";
	public static final String NAME_OF_CONTROL_METHOD_COMBO = 
		"bea.netui.wizard.ActionWizard.combo.ControlMethodCombo";
	public static final String NAME_OF_CONTROL_COMBO = 
		"bea.netui.wizard.ActionWizard.combo.ControlCombo";
	public static final String NAME_OF_CONTROL_METHOD_BUTTON = 
		"bea.netui.wizard.ActionWizard.button.ControlMethodButton";
	public static final String NAME_OF_METHOD_RETURN_NAME_TEXT = 
		"bea.netui.wizard.ActionWizard.text.MethodReturnVarName";
	
	// Input/Output page
	public static final String NAME_OF_EXTERNAL_ACTION_NAME_TEXT = 
		"bea.netui.wizard.ActionWizard.text.ExternalActionNameText";
	public static final String NAME_OF_INPUT_MAPPING_TABLE = 
		"bea.netui.wizard.ActionWizard.table.InputMappingTable";

	// Constants used for widget data
	public static final String DATA_ACTIONWIZARDPROPERTIESPAGE = 
		ActionPropertiesPage.class.getName();

	// Action Templates
	public static final String SIMPLE_TEMPLATE = 
		_resourceLoader.resource( "simpleTemplateName" );
	
	/**
	 * Like SIMPLE_TEMPLATE, each template constant is read from the resource bundle when the class
	 * loads, so its value is localized display text rather than a fixed key.
	 */
	public static final String BASIC_TEMPLATE = 
		_resourceLoader.resource( "basicTemplateName" );
	public static final String CONTROL_METHOD_CALL_TEMPLATE = 
		_resourceLoader.resource( "controlTemplateName" );
	public static final String GET_ITEM_FOR_DISPLAY_TEMPLATE = 
		_resourceLoader.resource( "getTemplateName" );
	public static final String GET_ITEM_FOR_EDIT_TEMPLATE = 
		_resourceLoader.resource( "displayUpdateTemplateName" );
	public static final String DELETE_ITEM_VIA_CONTROL_TEMPLATE = 
		_resourceLoader.resource( "deleteTemplateName" );
	public static final String ADD_ITEM_VIA_CONTROL_TEMPLATE = 
		_resourceLoader.resource( "addTemplateName" );
	public static final String UPDATE_ITEM_VIA_CONTROL_TEMPLATE = 
		_resourceLoader.resource( "updateTemplateName" );
	
	// Usage Tracking
	public static final String USAGE_TRACK_KEY_PREFIX = 
		"workshop.netui.ActionWizard.";
	
	// PageFlow Model (for this .jpf)
	private IPageFlowModel _jpfModel;

    // Wizard pages
	private ActionPropertiesPage _propertiesPage;
	private ActionInputMappingPage _inputMappingPage;

	// Wizard dialog
	private WizardDialog _dialog;

	// Source of this action
    private IPageFlowModelObject _upstreamNode;

    // Destination of this action (may be an action, page, JSP, global forward, error forward, etc.)
    private IPageFlowModelObject _downstreamNode;

	// The preset parameters passed in by the invoker of the wizard
	private ActionWizardParams _params;
	
	// The ActionBean which is assembled as wizard proceeds
	private ActionBean _actionBean;

	/**
     * Gives access to the current Wizard dialog for any components which need
     * to enable / disable the buttons
     * 
     * @return WizardDialog
     */
    protected WizardDialog getDialog() {
        return _dialog;
    }

    /**
     * Gives access to the current ActionBean being manipulated by this wizard
     * 
     * @return - ActionBean being manipulated by this wizard
     */
    protected ActionBean getActionBean() {
        return _actionBean;
    }

    /**
     * Constructs the ActionWizard
     * 
     * @param parentShell - Parent of the dialog
     * @param model - IPageFlowModel associated with this .jpf
     * @param upstreamNode - The "source" of the new Action
     * @param downstreamNode - The destination of the new Action
     * @param params - ActionWizardParams contains parameters (if any) to preset the wizard with
     */
    private ActionWizard( Shell parentShell, 
    		IPageFlowModel model, 
			IPageFlowModelObject upstreamNode, 
			IPageFlowModelObject downstreamNode, 
			ActionWizardParams params ) {
    	// These asserts run only with assertions enabled. The upstream node, downstream node and
    	// params may all be null, as the shorter doWizard overloads pass.
    	assert parentShell != null : "null parentShell";
    	assert model != null : "null model";
    	
    	// Remember our upstream and downstream nodes
    	_upstreamNode = upstreamNode;
    	_downstreamNode = downstreamNode;
    	
    	// Remember our incoming parameters
    	_params = params;
        setWindowTitle( _resourceLoader.resource( "actionWizardTitle" ) );
        
        _jpfModel = model;
        
        _actionBean = new ActionBean();
        // The dialog is bound to this wizard here; JFace calls addPages when the dialog opens.
        _dialog = new WizardDialog( parentShell, this );
    }

    public static ActionBean doWizard(Shell parentShell, IPageFlowModel model, IPageFlowModelObject upstreamNode, IPageFlowModelObject downstreamNode, ActionWizardParams params)
    {
        ActionWizard wiz = new ActionWizard( parentShell, model, upstreamNode, downstreamNode, params);
        // A null result means the user cancelled. On OK, performFinish has already requested the
        // action, form beans and forward in the model, so callers must not add them again.
        boolean success = (WizardDialog.OK == wiz.getDialog().open());
        return (success) ? wiz.getActionBean() : null;
    }

    public static ActionBean doWizard( Shell parentShell, 
    		IPageFlowModel model, 
    		IPageFlowModelObject upstreamNode, 
    		IPageFlowModelObject downstreamNode )
    {
    	return doWizard( parentShell, model, upstreamNode, downstreamNode, null );
    }

    public static ActionBean doWizard( Shell parentShell, 
    		IPageFlowModel model )
    {
    	return doWizard( parentShell, model, null, null, null );
    }
    
	@Override
	public void addPages() 
	{
		// Both pages write into the same _actionBean instance, which doWizard hands back to the
		// caller.
		_propertiesPage = new ActionPropertiesPage( _jpfModel, _downstreamNode, _params, _actionBean );
		_inputMappingPage = new ActionInputMappingPage( _jpfModel, _actionBean );
		addPage( _propertiesPage );
		addPage( _inputMappingPage );
		
		// Set the images for the wizard pages using the associated wizard image
		assert WIZARD_IMAGE != null;
		_propertiesPage.setImageDescriptor( WIZARD_IMAGE );
		_inputMappingPage.setImageDescriptor( WIZARD_IMAGE );
	}

	/*
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		
		IWizardPage currentPage = getContainer().getCurrentPage();
		assert currentPage != null : "null currentPage";
		
		// Let page set any state in ActionBean based on widgets
		_propertiesPage.finish();
		
		// If current page is the input mapping page, let the page set any state in ActionBean
		if( currentPage.equals( _inputMappingPage ))
			_inputMappingPage.finish();
		
		// Create a form bean if necessary
		if( _propertiesPage.getGenerateFormBean() ) {
			// a form bean for input
			FormBeanObject formBeanObj = generateFormBean(false);
			_jpfModel.requestAddFormBean( formBeanObj );
			_actionBean.setForm( formBeanObj );
			// The control call reads its parameters from form properties only when a form bean was
			// generated.
			if (_actionBean.hasControlOperation())
				_actionBean.getControlOperation().setIsParameterFormProperty(true);
		}
		else
		{
			if (_actionBean.hasControlOperation())
				_actionBean.getControlOperation().setIsParameterFormProperty(false);
		}
        if( _actionBean.hasControlOperation() && _actionBean.getControlOperation().hasOutputForm() )
        {
            // a form bean for output
            FormBeanObject formBeanObj = generateFormBean(true);
            _jpfModel.requestAddFormBean( formBeanObj );
            _actionBean.getControlOperation().setOutputForm(formBeanObj);
        }

		// If this action is an errorView with a corresponding IExceptionHandler
		// add a "catch"
		if ( _downstreamNode instanceof IExceptionHandler )
		{
			IExceptionHandler handler = (IExceptionHandler)_downstreamNode;
			CatchBean catchBean= new CatchBean();
			catchBean.setExceptionType( handler.getExceptionType() );
			catchBean.setMethod( handler.getName() );
			_actionBean.addCatch( catchBean );
		}
		
		// Add a listener if any forward goes to a page reference
		List<ForwardBean> forwards = _actionBean.getAllForwards();
		if( forwards != null ) 
		{
			for( Iterator forwardIterator = forwards.iterator(); forwardIterator.hasNext(); )
			{
				ForwardBean forward = (ForwardBean)forwardIterator.next();
				if( forward.getPath() != null && 
					_jpfModel.getPageReference( forward.getPath() ) != null )
				{
					// Only one listener is added per finish, however many forwards point at page
					// references. A second finish would add another one.
					_jpfModel.addListener( new ActionOutputMismatchListener() );
					break;
				}
			}
		}
		
		// Add the ActionBean before updating the source node so that listeners
		// that are notified of updates to our source node can see the new ActionBean
		// that we have also added
		_jpfModel.requestAddAction( _actionBean );

		// Add the forward from the source node
		if (_upstreamNode instanceof IForwardOrigin ) 
		{
            String forwardName = getForwardName();
            // No forward is requested from the source node when no name is produced.
            if (forwardName != null )
            {
                // Tell the source node that we would like a new forward from it to the new ActionBean
                ((IForwardOrigin)_upstreamNode).requestAddActionForward( _actionBean.getName(), forwardName );
            }
		} 
		else if (_upstreamNode instanceof IPageReference &&
		    ((IPageReference)_upstreamNode).artifactExists() && (_actionBean.getForm() == null)) {
		    
		    // Reached only when the upstream page file exists and the new action takes no form
		    // bean. waitForInitialUpdate blocks until the page model has been built.
		    IPageModel pageModel = PageManager.getPageModel(((IPageReference)_upstreamNode).getFile());
		    IPage pageModelPage = null;
		    try {
		        pageModel.waitForInitialUpdate();
		        boolean valid = pageModel.isValidState();
	            
	            if (!valid)
	            {
	                // An invalid page only shows an error. The action already added to the model
	                // is kept, without a raised action on the page.
	                MessageDialog.openError(_dialog.getShell(), 
	                		_resourceLoader.resource("jspError"),
	                        _resourceLoader.resource("jspErrorMsg", _actionBean.getName(), ((IFile)pageModel.getArtifact()).getName()));
	            }
	            else
	            {
	                pageModelPage = pageModel.getPage();
	                assert (pageModelPage != null) : "Page model is in valid state but IPage is null";
	                
	                // Ask the page to add a raised action for the new action
	                pageModelPage.requestAddRaisedAction(_actionBean.getName(), null);
	            }
		    } catch (UpdateBlockedException e) {
	            // A blocked update is only logged; finish still returns true.
	            LoggingService.logException( NetuiUIPlugin.getDefault(), e );
		    }
		}
		return true;
	}
    
    /*
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    @Override
    public boolean canFinish() 
    {
		// Any page other than these two disables Finish.
		IWizardPage currentPage = getContainer().getCurrentPage();
		assert currentPage != null : "null currentPage";
		
		// If we are on the properties page, check to see if we canFinish
		if( currentPage.equals( _propertiesPage ) )
			return _propertiesPage.canFinish();
			
		// On the input mapping page the user can always finish
		return currentPage.equals( _inputMappingPage );
    }

    /**
     * Creates a FormBeanObject from a control method. The output parameter specifies
     * whether the input or output form bean should be generated.
     * 
     * @param outputForm The flag specifying the type of form bean
     * @return the form bean generated
     */
    private FormBeanObject generateFormBean( boolean outputForm )
    {
        // Now create a form bean
        FormBeanObject formBeanObj = new FormBeanObject();
        // The name is derived from the action name, so it needs the name already set by the
        // properties page.
        formBeanObj.setName( LabelGenerator.generateInnerClassFormBeanName( _jpfModel, _actionBean.getName() ) );
        
        //
        // Add properties to the form bean for the control method.
        //
        if( _actionBean.hasControlOperation() )
        {
            ControlOperationBean controlOp = _actionBean.getControlOperation();
            IProject project = _jpfModel.getProject();
            
            //
            // Add property for method return.
            //
            if( outputForm )
            {
                String returnType = controlOp.getReturnType();

                // Create a property on the form bean for the return value
                // and set the name and type
                FormBeanPropertyBean formPropBean = new FormBeanPropertyBean();
                
                String propName = null;

                // The property name depends on the results variable. Example: method getCustomer,
                // results variable getCustomerResult and return type com.acme.Customer give the
                // property customer. A primitive, array or generic return type keeps
                // getCustomerResult, as does any renamed results variable.
                if( controlOp.getResultsVariableName().equals(
                        controlOp.getMethodName() + "Result" ) )
                {
                    // We don't want to have a property called "...Result"
                    // so we set the name here for the most common variable name

                    if( !ClassUtil.isSimpleType( returnType ) && 
                    	!ClassUtil.isArrayType( returnType ) && 
                    	!( returnType.indexOf( "<") != -1 ) )
                    {
                        propName = StringUtil.lowerCaseFirstLetter( StringUtil
                                .stripPackage( returnType ) );
                    }
                    else 
                    {
                        propName = controlOp.getResultsVariableName();
                    }
                }
                else
                {
                    propName = controlOp.getResultsVariableName();
                }

                formPropBean.setName( propName );
                formPropBean.setType( returnType );
                formPropBean.setProject( project );
                
                // Add the calc'd property to the form bean
                formBeanObj.addProperty( formPropBean );
            }
            else
            {
                List<String> paramTypes = controlOp.getParameterTypes();
                
                //
                // Controls don't require the users to have parameter names in their
                // signatures, so we use the parameter names of the control operation
                // as the names for our form bean properties.
                //
                controlOp.addAllParameters(controlOp.getParameterNames());

                // Now grab the parameters that we set
                List<String> paramExprs = controlOp.getParameters();
                
                // Create a form bean property for each parameter
                int numExpr = paramExprs.size();
                for( int i = 0; i < numExpr; i++ )
                {
                    // Create an object on the form bean for each call parameter
                    // and set the name and type
                    FormBeanPropertyBean formPropBean = new FormBeanPropertyBean();
                    formPropBean.setName( paramExprs.get( i ) );
                    formPropBean.setType( paramTypes.get( i ) );
                    formPropBean.setProject( project );
                    
                    // Add the calc'd property to the form bean
                    formBeanObj.addProperty( formPropBean );
                }
            }
        }

        return formBeanObj;
    }
			
	/*
	 * Gets the name of the forward to use from the source node of the new action
	 * 
	 * @return String representation of the forward to use
	 */
	private String getForwardName() 
	{
		// Called only when the upstream node is an IForwardOrigin, so it is never null here.
		assert _upstreamNode != null;
		
		String forwardName = null;
		
		if( _upstreamNode instanceof IAction )
		{
		    IAction actionNode = (IAction)_upstreamNode;
			if( actionNode.isSimple() ) 
			{
	            // Simple actions get their forward condition from the dialog, which may return
	            // null.
	            forwardName = NewConditionalForwardDialog.getNewForwardCondition( actionNode, null);
			} 
			else 
			{
				forwardName = LabelGenerator.generateLinkLabel( _upstreamNode );
			}
		}
		else
		{
			forwardName = LabelGenerator.generateLinkLabel( _upstreamNode );
		}
		return forwardName;
	}
}
