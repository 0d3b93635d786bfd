package com.bea.workshop.netui.ui.util;

import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Builds names that do not clash with existing model elements, mostly by adding 1, 2, 3 and so on
 * to a base.
 */
public class LabelGenerator
{

    /**
     * Default forward name
     */
    public static final String DEFAULT_FORWARD_LABEL = "success"; //$NON-NLS-1$

    /**
     * Default global exit forward name
     */
    public static final String DEFAULT_EXIT_FORWARD_LABEL = "done"; //$NON-NLS-1$
    
    /**
     * Default JSP name
     */
    public static final String DEFAULT_JSP_PREFIX = "newPage"; //$NON-NLS-1$

    /**
     * Default action name
     */
    public static final String DEFAULT_ACTION_PREFIX = "newAction"; //$NON-NLS-1$

    /**
     * Default forward name
     */
    public static final String DEFAULT_FORWARD_PREFIX = "newForward"; //$NON-NLS-1$
	
	public static final String DEFAULT_EXCEPTION_HANDLER_PREFIX = "newExceptionHandler"; //$NON-NLS-1$
	
	//the suffix appended to the page flow name to build a global exit name
    private static final String DEFAULT_EXIT_SUFFIX = "Done"; //$NON-NLS-1$
    
    public static final String DEFAULT_CMD_HANDLER_NAME = "newCommandHandler"; //$NON-NLS-1$
    
    public static final String INNER_CLASS_FORM_BEAN_PREFIX = "NewFormBean"; //$NON-NLS-1$
    public static final String INNER_CLASS_FORM_BEAN_SUFFIX_FOR_ACTION = "FormBean"; //$NON-NLS-1$
    public static final String DEFAULT_BACKING_FILE_FIELD_NAME = "formBean"; //$NON-NLS-1$
    
    public static final String DEFAULT_VALIDATION_ERROR_FORWARD_NAME = "validationError"; //$NON-NLS-1$

    /**
     * Generate a valid name
     * @return A valid label for an exit
     */
    public static String generateExitName(IPageFlowModel model)
    {
    	String baseName = model.getPageFlowName();
    	// Uses a '\' only when there is no '/', then keeps the text after the last separator.
    	int lastSlash = baseName.lastIndexOf('/');
		if (lastSlash == -1)
			lastSlash = baseName.lastIndexOf('\\');

		if (lastSlash != -1)
		   baseName = baseName.substring(lastSlash + 1);
		
		String exitName = baseName + DEFAULT_EXIT_SUFFIX;
        
        // Numbering starts at 2 because the unnumbered name counts as the first, e.g.
        // "ordersDone", then "ordersDone2", then "ordersDone3".
        int i = 2;
        IReturnAction exit;
        for (exit = model.getReturnAction(exitName); exit != null; 
                exit = model.getReturnAction(exitName))
        {
            exitName = baseName + DEFAULT_EXIT_SUFFIX + Integer.toString(i);
            ++i;
        }
        
        return exitName;
    }

    /**
     * Generate a valid name
     * @return A valid label for an action
     */
    public static String generateActionName(IPageFlowModel model, String base)
    {
        return generateActionName(model, base, new ArrayList());
    }

    /**
     * Generate a valid name
     * @return A valid label for an action (and will not duplicate the given Collection of names)
     */
    public static String generateActionName(IPageFlowModel model, String base, Collection tabuNames)
    {
        // Pass an empty collection, not null, when there are no names to avoid.
        assert tabuNames != null;
        
        if (base != null)
        {
            // The action is looked up by its ".do" path, so base "save" is checked as "save.do".
            if (getActionByPath(model, makeDo(base)) == null && (! tabuNames.contains(base)))
            {
                return base;
            }
        }
        
        // If the base is taken, numbering starts at 1, e.g. "save1", "save2"; with no base it
        // gives "newAction1".
        String baseName = (base == null ? DEFAULT_ACTION_PREFIX : base);
        int i = 1;
        String actionName = null;

        do
        {
            actionName = baseName + i++;
        }
        while ((tabuNames.contains(actionName)) || (getActionByPath(model, makeDo(actionName)) != null));

        return actionName;
    }

    /**
     * Generate a valid name
     * @return A valid label for an exception handler
     */
    public static String generateExceptionHandlerName(IPageFlowModel model, String base)
    {
    	// A free base is returned as it is; otherwise it gives base1, base2 and so on.
    	if (base != null)
    	{
    		if (model.getExceptionHandler(base) == null)
    		{
    		    return base;
    		} 
    	}
        
        String baseName = (base == null ? DEFAULT_EXCEPTION_HANDLER_PREFIX : base);
        int i = 1;
        String name = null;

        do
        {
            name = baseName + i++;
        }
        while ((model.getExceptionHandler(name)) != null);

        return name;
    }

    
    /**
     * Generate a valid name
     * @return A valid label for a command handler that starts with newCommandHandler :-)
     */
    public static String generateCommandHandlerName(IPageModel model)
    {
        // The model must have a backing file. Names are always numbered, starting at
        // "newCommandHandler1".
        assert model.getBackingFile() != null : "null backing file";
        
        String baseName = DEFAULT_CMD_HANDLER_NAME;
        int i = 1;
        String name = null;

        do
        {
            name = baseName + i++;
        }
        while ((model.getBackingFile().getCommandHandler(name)) != null);

        return name;
    }
    
    /**
     * Generate a valid name for the label of an outgoing link
     * @return the generated name
     */
    public static String generateLinkLabel(IPageFlowModelObject source, Class destination)
    {
        // The destination type has no effect; "success" is always the base.
        String base = DEFAULT_FORWARD_LABEL;
        return generateLinkLabel(source, base);
    }
    
    /**
     * Generate a valid name for the label of an outgoing link, defaulting to using "success" as the link prefix
     * @param source the link's fromURI
     * @return the generated name
     */
    public static String generateLinkLabel(IPageFlowModelObject source)
    {
        return generateLinkLabel(source, DEFAULT_FORWARD_LABEL);
    }
    
    /**
     * Generate a valid name for the label of an outgoing link
     * @param base A possible base for the generated name
     * @return the generated name
     */
    public static String generateLinkLabel(IPageFlowModelObject source, String base)
    {
        // File destinations and objects that are not forward origins get null, not a name.
        if (source instanceof IFileDestination)
            return null;
        
        String fwdName = base;
        
        if (!(source instanceof IForwardOrigin))
        	return null;
        
        IForwardOrigin fwd_origin = (IForwardOrigin)source;
        
        if (fwd_origin.getForward(fwdName) == null) 
        	return fwdName;
        
        // Gives "success" if free, then "success1", "success2" and so on. This loop has no upper
        // bound.
        for (int i = 1; ; i++)
        {
            fwdName = base + Integer.toString(i);
            if (fwd_origin.getForward(fwdName) == null)
            	return fwdName;
        }
    }
    
    /**
     * Generate a valid name for a class level forward
     * @param controller The controller that holds the forwards
     * @return the generated name
     */
    public static String generateClassLevelForwardName(IController controller)
    {
        String fwdName = null;
        
        // Always numbered, e.g. "newForward1" first.
        for (int i = 1; ; i++)
        {
            fwdName = DEFAULT_FORWARD_PREFIX + Integer.toString(i);
            if (controller.getForward(fwdName) == null)
                return fwdName;
        }
    }
    
    public static String generateJspName(IAction action, String suffix, boolean isJsf)
    {
        assert action != null;
        String actionName = ((ILabelProvider)action.getAdapter(ILabelProvider.class)).getText(action);
        
        // External action labels are cut to the text after the last '/'.
        if (action.isExternal())
        	actionName = actionName.substring(actionName.lastIndexOf("/") + 1); 
        
        return generateJspName(actionName + suffix, (IPageFlowModel)action.getModel(), isJsf);
    }
    
    
    public static String generateJspName(String prefix, IPageFlowModel model, boolean isJsf)
    {
        if (StringUtil.isEmpty(prefix))
            prefix = DEFAULT_JSP_PREFIX;
        String fileExtension = "." + (isJsf ? FacesUtil.getDefaultFacesSuffix(model.getProject()) : "jsp"); //$NON-NLS-1$
        
        // Always numbered from 1, e.g. prefix "newPage" gives "newPage1.jsp".
        for (int i = 1; ; i++)
        {
            String jspName = prefix + Integer.toString(i);
            // A name counts as taken whatever the extension and the case, so "NEWPAGE1.faces"
            // blocks "newPage1".
            if (! doesModelHavePageNamed(jspName, model))
            {
                return jspName + fileExtension;
            }
        }
    }
    
    private static boolean doesModelHavePageNamed(String newPageName, IPageFlowModel model)
    {
        List<IPageReference> pages = model.getPageReferences();
        for (IPageReference page : pages)
        {
            String pagePath = page.getPath();
            //strip off the extension 
            int lastDot = pagePath.lastIndexOf('.');
            String comparePath = lastDot == -1 ? pagePath : pagePath.substring(0, lastDot);
            if (comparePath.equalsIgnoreCase(newPageName))
                return true;
        }
        
        return false;
    }

    /**
     * Adds ".do" only when it is not already there, so calling it twice gives the same result.
     */
    public static final String makeDo(String label)
    {
        if (label.endsWith(".do"))
        { //$NON-NLS-1$
            return label;
        }
        else
        {
            return label + ".do"; //$NON-NLS-1$
        }
    }

    public static final IAction getActionByPath(IPageFlowModel model, String path)
    {
        List actions = model.getModelObjectsByClass(IAction.class);

        for (Object obj : actions)
        {
            IAction action = (IAction) obj;
            // Exact, case-sensitive path match; the first match wins.
            if (action.getPath().equals(path))
            {
                return action;
            }
        }

        return null;
    }

    public static final String generateSharedFlowName(IPageFlowModel model, String sharedFlowType)
    {
        // "a.b.Flow" gives "Flow". A trailing dot uses the text before the first dot, so "a.b."
        // gives "a".
        int lastDot = sharedFlowType.lastIndexOf(".");
        String clazzName;
        if (lastDot == -1)
            clazzName = sharedFlowType;
        else if (lastDot == (sharedFlowType.length() - 1))
        {
            int firstDot = sharedFlowType.indexOf(".");
            clazzName = sharedFlowType.substring(0, firstDot);
        }
        else
        {
            clazzName = sharedFlowType.substring(lastDot + 1);
        }

        String genName;
        // The class name must not be empty, or charAt(0) throws.
        char first = clazzName.charAt(0);
        // Lower-cases the first letter only if the second is not upper case, e.g. "MyFlow" gives
        // "myFlow" but "URLFlow" stays as it is.
        if (Character.isUpperCase(first) && (clazzName.length() < 2 || ! Character.isUpperCase(clazzName.charAt(1))))
            genName = StringUtil.lowerCaseFirstLetter(clazzName);
        else
            genName = clazzName;

        String dupGenName = genName;

        // The unnumbered name is tried first, then name1, name2 and so on.
        for (int i = 1; model.getSharedFlowReference(dupGenName) != null; i++)
            dupGenName = genName + Integer.toString(i);

        return dupGenName;
    }
    
    /**
     * Generate a valid name for the form bean inner class.
     * Inner Class Form beans are formatted in the following npp:
     * 
     *   NewFormBean
     *   NewFormBean1
     *   NewFormBean2
     *   ...
     *   
     *   And preceded with the pageflow's canonical name minus the inner class
     *   
     *   
     *   @param model The pageflow model where the form bean will be added
     *   @return a unique form bean name
     */
    public static String generateInnerClassFormBeanName(IPageFlowModel model)
    {
        return generateInnerClassFormBeanName(model, null);
    }
    
    /**
     * Generate a valid name for the form bean inner class.
     * Inner Class Form beans are formatted in the following npp:
     * 
     *    usually <ActionName> + FormBean
     *    
     *    for instance:
     *    
     *    TestPageFormBean
     *    TestPageFormBean1
     *    TestPageFormBean2
     *    ...
     *    
     *   And preceded with the pageflow's canonical name minus the inner class
     *   
     *   
     *   @param model The pageflow model where the form bean will be added
     *   @param actionName the action name of the form bean
     *   @return a unique form bean name
     */    
    public static String generateInnerClassFormBeanName(IPageFlowModel model, String actionName)
    {
        //make sure it is not null
        if (model == null)
        {
            throw new IllegalArgumentException("PageFlowModel cannot be null");
        }
        
        // Action "save" gives "SaveFormBean"; with no action it is "NewFormBean".
        String formNamePrefix = actionName != null ? StringUtil.capitalizeFirstLetter(actionName) + INNER_CLASS_FORM_BEAN_SUFFIX_FOR_ACTION : INNER_CLASS_FORM_BEAN_PREFIX;
        String formName = formNamePrefix;
        
      //make sure the inner class form bean name is different than this
        String pack = ((IType)model.getArtifact()).getFullyQualifiedName();
        // Looks names up fully qualified, e.g. "pkg.Flow.NewFormBean", and tries the unnumbered
        // name before NewFormBean1.
        for (int i = 1; model.getFormBeanReference(pack + "." + formName) != null; i++)
            formName = formNamePrefix + Integer.toString(i);

        return formName;
    }

    /**
     * Generate a valid name for the variable name of the backing file
     * Field names look like the following:
     * 
     * formBean1
     * formBean2
     * 
     * @param backingFile The backing file
     * @return a unique instance field name for the backing file
     */
    public static String generateBackingFileFieldName(IBackingFile backingFile)
    {
        return generateBackingFileFieldName(backingFile, null);
    }
    
    /**
     * Generate a valid name for the variable name of the backing file
     * Field names look like the following:
     * 
     * formBean1
     * formBean2
     * 
     * @param backingFile The backing file
     * @param base preferred default field name
     * @return a unique instance field name for the backing file based on a prefix
     */
    public static String generateBackingFileFieldName(IBackingFile backingFile, String base)
    {
        if (base == null)
            base = DEFAULT_BACKING_FILE_FIELD_NAME;
        
        try
        {
            IField[] allFields = backingFile.getArtifact().getFields();
            ArrayList<String> fieldNames = new ArrayList<String>();
            for (IField field : allFields)
                fieldNames.add(field.getElementName());
        
            int i = 1;
            String name = null;
            
            // Always numbered, so the default gives "formBean1" first.
            do
            {
                name = base + i++;
            }
            while (fieldNames.contains(name));
            
            return name;
        }
        catch (JavaModelException e)
        {
            // If the fields cannot be read, the bare base comes back unnumbered, e.g. "formBean",
            // and may clash with an existing field.
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
        }
        
        return base;
    }
}
