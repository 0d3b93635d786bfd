package com.bea.workshop.netui.ui.swing.util;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Shared lookup of Swing icons, both for page flow model objects and for named image files under
 * the plug-in's icons folder. Use get() to reach the instance.
 */
public class SwingIconSvc 
{
    /**
     * The location of the 16x16 collection directory.
     */
    private static final String ICON_DIR_16 = "pfm16/";

    /**
     * The location of the types directory.
     */
    private static final String TYPES_DIR = "types/";   

    // various icon names
    public static final String VALIDATION_LOCALE_INHERITED_16 = ICON_DIR_16 + "validation-locale-inherited-16.gif";
    public static final String VALIDATION_LOCALE_16 = ICON_DIR_16 + "validation-locale-16.gif";

    public static final String VALIDATION_RULE_INHERITED_16 = ICON_DIR_16 + "validation-rule-inherited-16.gif";
    public static final String VALIDATION_RULE_16 = ICON_DIR_16 + "validation-rule-16.gif";

    public static final String FORM_BEAN_PROPERTY_16 = TYPES_DIR + "simple.gif";
    public static final String FORM_BEAN_PROPERTY_DISABLED_16 = TYPES_DIR + "simple-disabled.gif";
    public static final String FORM_BEAN_PROPERTY_COMPLEX_16 = TYPES_DIR + "complex.gif";
    public static final String FORM_BEAN_PROPERTY_COMPLEX_DISABLED_16 = TYPES_DIR + "complex-disabled.gif";
    
    public static final String FORM_BEAN_PROPERTY_INHERITED_16 = TYPES_DIR + "simple-inherited-16.gif";
    public static final String FORM_BEAN_PROPERTY_INHERITED_DISABLED_16 = TYPES_DIR + "simple-inherited-disabled-16.gif";
    public static final String FORM_BEAN_PROPERTY_COMPLEX_INHERITED_16 = TYPES_DIR + "complex-inherited.gif";
    public static final String FORM_BEAN_PROPERTY_COMPLEX_INHERITED_DISABLED_16 = TYPES_DIR + "complex-inherited-disabled.gif";

    public static final String ACTION_OUTPUT_16 = ICON_DIR_16 + "action-output-16.gif";

    public static final String PAGE_INPUT_16 = ICON_DIR_16 + "page-input-16.gif";

    /**
     * These call get() while the class is still initialising, so the constructor and loadIcon run
     * at class-load time and the plug-in's bundle must already be available.
     */
    public static final Icon WARNING_ICON = get().loadIcon("message_warning.gif");
    public static final Icon ERROR_ICON = get().loadIcon("message_error.gif");
    public static final Icon INFO_ICON = get().loadIcon("message_info.gif");

    // type icons
    public static final String SIMPLE_TYPE_ICON = "types/simple.gif";
    public static final String COMPLEX_TYPE_ICON = "types/complex.gif";

    // diagnostic message icons
    public static final String MESSAGE_WARNING_ICON = "message_warning.gif";
    public static final String MESSAGE_ERROR_ICON = "message_error.gif";
    public static final String MESSAGE_INFO_ICON = "message_info.gif";
    
    // Arrow icons
    public static final String LEFT_ARROW = "actionoutput/button-arrow-left.gif";
    public static final String RIGHT_ARROW = "actionoutput/button-arrow-right.gif";

    // Expand and collapse icons
    public static final String EXPAND_ALL_ICON = ICON_DIR_16 + "property-expand-all-16.gif";
    public static final String COLLAPSE_ALL_ICON = ICON_DIR_16 + "property-collapse-all-16.gif";

    public static final String OVERRIDE_RULES_ICON = ICON_DIR_16 + "validation-rule-overriding-16.gif";
    public static final String DELETE_RULE_TREE_NODE_ICON = ICON_DIR_16 + "delete.gif";
    public static final String NEW_LOCALE_ICON = ICON_DIR_16 + "validation-locale-new-16.gif";
    public static final String NEW_RULE_ICON = ICON_DIR_16 + "validation-rule-new-16.gif";
    
    
    
    
	/**
	 * A table of mappings from a class to its corresponding icon.  The
	 * mapping is generated so that for any class given, there will be an
	 * associated icon corresponding to either the class itself
	 * or one of its base class(es).
	 */
	private Map<Class,SwingIconInfo>_typeToIconsMap = new HashMap<Class,SwingIconInfo>();
	
	
	/**
	 * Cache icons in a map using the URL representing its location as the
	 * key.  Put the map in weak references (so that if an image is not in
	 * use anymore we can remove it from memory and possibly reload it later
	 * if needed).
	 */
	private Map<URL,ImageIcon> _urlToIconMap = new WeakHashMap<URL, ImageIcon>();

	
	private static SwingIconSvc _instance = null; 
	
	public static SwingIconSvc get()
	{
	    if( _instance == null ) _instance = new SwingIconSvc();
	    return _instance;
	}


	/**
	 * Every key is an interface and lookup matches any class that implements it, so one entry
	 * covers all implementations. A model type with no registered supertype gets no icon info.
	 */
	private SwingIconSvc() 
	{
		_typeToIconsMap.put(IActionOutput.class, new ActionOutputIconInfo());
		_typeToIconsMap.put(IPageInput.class, new PageInputIconInfo());
		_typeToIconsMap.put(IValidationLocaleRules.class, new ValidationLocaleIconInfo());
		_typeToIconsMap.put(IValidationRule.class, new ValidationRuleIconInfo());
		_typeToIconsMap.put(IFormBeanReference.class, new FormBeanIconInfo());
		_typeToIconsMap.put(IUnspecifiedPathDestination.class, new MysteryPageIconInfo());
		_typeToIconsMap.put(IPageReference.class, new PageIconInfo());
		_typeToIconsMap.put(IAction.class, new ActionIconInfo());
		_typeToIconsMap.put(IExceptionHandler.class, new ExceptionHandlerIconInfo());
		_typeToIconsMap.put(INavigateTo.class, new ReturnToIconInfo());	
	}
	

	//-------------------------------------------------------------------------------------
	// Method: getSwingIconInfo
	/**
	 * Get the <code>SwingIconInfo</code> instance associated with the given class type.
	 * @param clazz the class type associated with the <code>SwingIconInfo</code> to get.
	 * @return if a declared <code>SwingIconInfo</code> is found, returns it.  Otherwise returns null.
	 */
	private SwingIconInfo getSwingIconInfo(Class<?> clazz) 
	{
	    // Lookup the best type
	    SwingIconInfo sii = null;
	    // Keys are tried in HashMap order and the first assignable one wins. That order is
	    // unspecified, so a class implementing two registered interfaces may match either.
	    for( Class<?> c : _typeToIconsMap.keySet() ) 
	    {
	        if( c.isAssignableFrom( clazz ) )
	        {
	            sii = _typeToIconsMap.get( c );
	            break;
	        }
	    }
	    // With no match the result is null. With assertions off, the caller's getIcon() call then
	    // throws NullPointerException.
	    assert sii != null;
	    return sii;
	}
	//-------------------------------------------------------------------------------------	
	/**
	 * Get the appropriate default icon for the given model object type
	 */
	public Icon getIcon(Class<?> clazz) 
	{
		return getSwingIconInfo(clazz).getIcon();
	}

	
	//-------------------------------------------------------------------------------------	
	/**
	 * Get the appropriate icon for the given model object
	 */
	public Icon getIcon(IModelObject modelObject) 
	{
		
        // The object itself is passed on so that an info class can pick a variant, such as the
        // inherited validation icons.
        return getSwingIconInfo(modelObject.getClass()).getIcon(modelObject);
	}

	

	
	
    /**
     * Load an icon from the icons directory.  This method will return an
     * Icon for the given icon file or null if it could not be loaded.
     * @param iconFileName the name of the icon file in the plugin's
     * icons directory ("icons/"...)
     * @return an Icon or null
     */
    public final synchronized Icon loadIcon( String iconFileName )
    {
        // The method is synchronized because every caller shares the cache map, and WeakHashMap is
        // not thread-safe.
        ImageIcon icon = null;
        Bundle bundle = NetuiUIPlugin.getDefault().getBundle();
        // Names are resolved under the plug-in's icons/ folder, so "pfm16/page-16-ide.gif" means
        // icons/pfm16/page-16-ide.gif.
        URL iconDir = Platform.find(bundle, new Path("icons/" + iconFileName));
        
        // The icon is built from a file-system URL, so the bundle URL is converted to a local one
        // first. If that conversion fails it throws IOException.
        try {
            // This icon will need to be local to the file system
            URL localURL = Platform.asLocalURL(iconDir);
            
            // See if have this icon in our map
            icon = _urlToIconMap.get(localURL);
            
            // WeakHashMap holds its keys weakly, not its icons. An entry stays only while its URL
            // key is still reachable from somewhere else.
            if( icon == null ) {
                // this icon doesn't exist so create it and put it in the map
                icon = new ImageIcon(localURL);
                _urlToIconMap.put(localURL, icon);
            }
        } catch (IOException ioe) {
            // On failure the exception is logged and null is returned. The assert fires only when
            // assertions are enabled.
            LoggingService.logException(NetuiUIPlugin.getDefault(),ioe);
            assert false : ioe.getMessage();
        }
        
        return icon;
    }
    
    
    /**
     * An abstract class that encapsulates information in order to get an appropriate icon.
     * This class (and its subclasses) effectively provides the functionality of overriding
     * getIcon(IModelObject)
     */
	private abstract class SwingIconInfo 
	{		
		/**
		 * If the icon changes based on what kind of modelObject it is then an override
		 * should be provided in the subclass to properly calculate the correct icon.
		 * @param modelObj
		 * @return the proper icon
		 */
		protected Icon getIcon(IModelObject modelObj) 
		{
			// This default ignores the object. Only subclasses whose icon depends on the object's
			// state override it.
			return getIcon();
		}
		
		/**
		 * This should always return the default icon
		 * @return the default icon
		 */
		protected abstract Icon getIcon();
	}

	   /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the action output icon.
     */
    private class ActionOutputIconInfo extends SwingIconInfo 
    {
        public Icon getIcon() 
        {
            return loadIcon(ACTION_OUTPUT_16);
        }
    }

    
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the page input icon.
     */
    private class PageInputIconInfo extends SwingIconInfo 
    {
        public Icon getIcon() 
        {
            return loadIcon(PAGE_INPUT_16);
        }
    }
    
	/**
	 * An instance of a <code>SwingIconInfo</code> that returns the
	 * validation locale icon, or its inherited variant for inherited locale rules.
	 */
	private class ValidationLocaleIconInfo extends SwingIconInfo 
	{
	
		public Icon getIcon(IModelObject modelObj) 
		{
            // With assertions off, an object of another type fails at the cast with
            // ClassCastException instead.
            assert modelObj instanceof IValidationLocaleRules;
			final IValidationLocaleRules localeRules = (IValidationLocaleRules) modelObj;
            
			// Inherited locale rules get their own icon, and all others get the default.
			if (localeRules.isInherited()) 
			{
				return loadIcon(VALIDATION_LOCALE_INHERITED_16);
			} 
			else 
			{
				return getIcon();
			}
		}

		public Icon getIcon() 
		{
			return loadIcon(VALIDATION_LOCALE_16);
		}
		
	}

	/**
	 * An instance of a <code>SwingIconInfo</code> that returns the
	 * validation rule icon, or its inherited variant for inherited rules.
	 */
	private class ValidationRuleIconInfo extends SwingIconInfo 
	{
	
		public Icon getIcon(IModelObject modelObj) 
		{
            assert modelObj instanceof IValidationRule;
			final IValidationRule rule = (IValidationRule) modelObj;
            
			if (rule.isInherited()) 
			{
				return loadIcon(VALIDATION_RULE_INHERITED_16);
			} 
			else 
			{
				return getIcon();
			}
		}

        public Icon getIcon() 
        {
             return loadIcon(VALIDATION_RULE_16);
        }
	}

    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the form bean icon.
     */
    private class FormBeanIconInfo extends SwingIconInfo
    {
        public Icon getIcon()
        {
             // Each call goes through loadIcon, so repeated requests reuse the cached ImageIcon
             // while its URL key remains.
             return loadIcon("pfm16/form-bean-formdata-16.gif");
        }
    }	
	
    
	
	
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the icon for a page with an unspecified path.
     */
    private class MysteryPageIconInfo extends SwingIconInfo 
    {
        public Icon getIcon() 
        {
            return loadIcon("pfm16/mystery-page-16.gif");
        }
    }
	
    
	
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the page icon.
     */
    private class PageIconInfo extends SwingIconInfo 
    {	
        protected Icon getIcon() 
        {
            return loadIcon("pfm16/page-16-ide.gif");
        }
    }
    
	
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the action icon.
     */
    private class ActionIconInfo extends SwingIconInfo 
    {
        protected Icon getIcon() 
        {
            return loadIcon("pfm16/action-16-ide.gif");
        }
    }
    
    
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the exception handler icon.
     */
    private class ExceptionHandlerIconInfo extends SwingIconInfo 
    {
        protected Icon getIcon() 
        {
            return loadIcon("pfm16/exception-handler-16.gif");
        }
    }
    
    
    /**
     * An instance of a <code>SwingIconInfo</code> that returns
     * the return-to-page icon.
     */
    private class ReturnToIconInfo extends SwingIconInfo 
    {
        protected Icon getIcon() 
        {
            return loadIcon("pfm16/return-to-page-16.gif");
        }
    }

}
