package com.bea.workshop.netui.ui.wizards.action;

import java.util.List;

/**
 * The parameter object for preparing the ActionWizard based on 
 * the invoker's knowledge. This object is optional with any property
 * null.
 */
public class ActionWizardParams
{
    /**
     * Preset action name for wizard (optional)
     */
	private String _actionName;

	/**
	 * Preset control type for wizard (optional)
	 */
	private String _controlType;
	
	/**
	 * Preset control field name for wizard (optional)
	 */
	private String _controlFieldName;

	/**
	 * Preset control method name for wizard (optional)
	 */
	private String _methodName;

	/**
	 * Preset method parameter types for wizard (optional)
	 */
	private List<String> _methodParamTypes;

	/**
	 * Preset action type (by reference) for wizard (optional)
	 */
	private String _templateName;
	
	/**
	 * Used to indicate whether a formBean must be generated.
	 */
	private boolean _requireFormBean;
	
	/**
	 * The fully qualified type of the formBean.
	 */
	private String _formBeanType;

	/**
	 * Constructor for providing parameters for ActionWizard, typically
	 * from a table cell popup action for action name
	 * @param actionName - Preset action name for ActionWizard
	 */
	public ActionWizardParams( String actionName )
	{
		// All other presets stay null and no form bean is required.
		_actionName = actionName;
	}
	
	/**
	 * Constructor for providing parameters for ActionWizard, typically
	 * from a table cell popup action for input command
	 * @param controlType - Preset control type for ActionWizard
	 * @param methodName - Preset control method name for ActionWizard
	 * @param templateName - Preset action type (by reference) for ActionWizard
	 */
	public ActionWizardParams( String controlType, 
			String methodName, 
			String templateName )
	{
		// The action name and control field name stay null. A null field name lets any field of
		// the control type match.
		_controlType = controlType;
		_methodName = methodName;
		_templateName = templateName;
	}
	
	/**
	 * Constructor for providing parameters for ActionWizard, typically
	 * from a table cell popup action for output command
	 * @param controlType - Preset control type for ActionWizard
	 * @param controlFieldName - Preset control field name for ActionWizard
	 * @param methodName - Preset control method name for ActionWizard
	 * @param paramTypes - Preset method parameter types for ActionWizard
	 * @param templateName - Preset action type (by reference) for ActionWizard
	 */
	public ActionWizardParams( String controlType, 
			String controlFieldName, 
			String methodName, 
			List<String> paramTypes,
			String templateName )
	{
		_controlType = controlType;
		_controlFieldName = controlFieldName;
		_methodName = methodName;
		// The list is stored by reference, so later changes the caller makes to it are visible
		// here.
		_methodParamTypes = paramTypes;
		_templateName = templateName;
	}

	/**
	 * Constructor for providing parameter-less instance of ActionWizardParams
	 */
	public ActionWizardParams()
	{
		// These assignments match the Java field defaults. _formBeanType is not assigned here and
		// stays null.
		_actionName = null;
		_controlType = null;
		_controlFieldName = null;
		_methodName = null;
		_methodParamTypes = null;
		_templateName = null;
		_requireFormBean = false;
	}
	
	/**
	 * Accessor for _actionName
	 * @return - The preset action name
	 */
	public String getActionName()
	{
		return _actionName;
	}
	
	/**
	 * Sets the preset action name
	 * @param - The preset action name
	 */
	public void setActionName( String actionName )
	{
		_actionName = actionName;
	}
	
	/**
	 * Accessor for _controlType
	 * @return - The preset control type name
	 */
	public String getControlType()
	{
		return _controlType;
	}
	
	/**
	 * Sets the preset control type
	 * @param - The preset control type
	 */
	public void setControlType( String controlType )
	{
		_controlType = controlType;
	}
	

	/**
	 * Accessor for _controlFieldName
	 * @return - The preset control field name
	 */
	public String getControlFieldName()
	{
		return _controlFieldName;
	}
	
	/**
	 * Sets the preset control name
	 * @param - The preset control name
	 */
	public void setControlFieldName( String controlFieldName )
	{
		_controlFieldName = controlFieldName;
	}

	/**
	 * Accessor for _methodName
	 * @return - The preset control method name
	 */
	public String getMethodName()
	{
		return _methodName;
	}

	/**
	 * Sets the preset control method name
	 * @param - The preset control method name
	 */
	public void setMethodName( String methodName )
	{
		_methodName = methodName;
	}

	/**
	 * Returns a List of Strings containing fully qualified types
	 * for preset method parameters
	 * @return - List of Strings containing fully qualified parameter types
	 */
	public List<String> getMethodParamTypes()
	{
		return _methodParamTypes;
	}

	/**
	 * Sets a List of Strings containing fully qualified types
	 * for preset method parameters    
	 * @param - List of Strings containing fully qualified parameter types
	 */
	public void setMethodParamTypes( List<String> paramTypes )
	{
		// Null leaves the parameter types unspecified.
		_methodParamTypes = paramTypes;
	}

	/**
	 * Accessor for _templateName
	 * @return - The preset action type (by reference)
	 */
	public String getTemplateName()
	{
		return _templateName;
	}

	/**
	 * Sets the preset action type (by reference)
	 * @param The preset action type (by reference)
	 */
	public void setTemplateName( String templateName )
	{
		_templateName = templateName;
	}

	/**
	 * Accessor for _requireFormBean
	 * @return true if a formBean must be generated
	 */
	public boolean requireFormBean()
	{
		// False unless setRequireFormBean(true) was called.
		return _requireFormBean;
	}

	/**
	 * Sets the _requireFormBean flag to indicate whether a formBean must be generated
     * @param if true then a formBean must be generated
	 */
	public void setRequireFormBean(boolean requireFormBean)
	{
		_requireFormBean = requireFormBean;
	}

	/**
	 * Accessor for _formBeanType
	 * @return The fully qualified class name of the formBean
	 */
	public String getFormBeanType()
	{
		return _formBeanType;
	}

	/**
	 * Sets the _formBeanType property
     * @param The fully qualified class name of the formBean
	 */
	public void setFormBeanType(String formBeanType)
	{
		// Expected to be a fully qualified class name.
		_formBeanType = formBeanType;
	}

}
