package com.bea.workshop.netui.ui.wizards.action;

import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.ui.services.NetuiLabelProvider;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Utility methods used by wizard pages and dialogs
 */
public class ActionWizardUtil 
{
	/**
	 * Iterates through all the control references in the .jpf and 
	 * returns the model object that has the provided fully qualified type
	 * @param model - The IPageFlowModel associated with the .jpf
	 * @param controlType - The fully qualified type of the control
	 * @param controlFieldName - The field name of the control, or null to match any field
	 * @return - The associated IControlReference or null if one cannot be found
	 */
	static IControlReference getControlReference(IPageFlowModel model,
			String controlType,
			String controlFieldName) 
	{
		List<IControlReference> controlRefs = model.getControlReferences();
		IControlReference controlRef = null;
		for (IControlReference ref : controlRefs) 
		{
			if (ref.getFullyQualifiedType().equals(controlType)) 
			{
				// A null field name selects the first control of the type in getControlReferences
				// order. A null controlType never matches, so the result is null.
				if (controlFieldName == null || 
						(controlFieldName != null && 
								ref.getFieldName().equals(controlFieldName)))
				{
					controlRef = ref;
					break;
				}
			}
		}
		return controlRef;
	}

	/** 
	 * Iterate through a controls methods to find a method with 
	 * the passed in methodName and list of fully qualified paramTypes
     * We only check compatibility of method if the paramType is not null!  Otherwise, we
     * use any method with the given methodName we find
     * 
     *  @param controlRef the control reference who's control we are
     *         obtaining the method from
     *  @param methodName the name of the method we are looking for
     *  @param paramTypes a List of methods parameter types that we are looking for
     *  @return IControlMethod which has the given methodName and can take the given paramTypes
    */
	static IControlMethod getControlMethod(IControlReference controlRef, 
			String methodName, 
			List<String> paramTypes) 
	{
        Collection<IControlMethod> methods = controlRef.getControl().getMethods();
        
        IControlMethod selectedMethod = null;
        for( IControlMethod method : methods )
        {
            // Check for a method with the correct name
            if( !method.getMethodName().equals( methodName ))
                continue;
            
            // If caller only cared about method name then return the method
            if( paramTypes == null )
            {
                selectedMethod = method;
                break;
            }
            
            List<String> methodParamTypes = method.getParameterTypes();
            
            // Check list of parameter types of each method for matching the same ordered list of paramTypes
            if( methodParamTypes != null && methodParamTypes.equals( paramTypes ))
            {
                selectedMethod = method;
                break;
            }
        }
        return selectedMethod;
	}
	
	/**
	 * Constructs a method signature string for display in the UI 
	 * using unqualified class, attached parens and comma separators
	 * between parameter types
	 * @param method - The IControlMethod
	 * @return String view of the method 
	 */
	static String getMethodDisplayString( IControlMethod method )
	{
		// For example, method find with parameters java.lang.String and int gives find(String,
		// int).
		StringBuffer buffer = new StringBuffer();
		buffer.append( method.getMethodName() );
		buffer.append( "(" );
		List<String> paramTypes = method.getParameterTypes();
		boolean firstParam = true;
		for( String paramType : paramTypes )
		{
			if( !firstParam )
				buffer.append( ", " );
			else
				firstParam = false;
			buffer.append( ClassUtil.getClassName( paramType ));
		}
		buffer.append( ")" );
		
		return buffer.toString();
	}

	/**
	 * Creates a formBean object based on a given formBeanReference
	 * @param formReference - The IFormBeanReference
	 * @return - The FormBeanObject generated by the reference
	 */
	static FormBeanObject createFormBeanObj(	IFormBeanReference formReference ) 
	{
        FormBeanObject formBeanObj = new FormBeanObject();
        // The short type name is preferred for the bean name, falling back to the fully qualified
        // type when it is null.
        String nameToSet = (formReference.getType() != null) ? formReference.getType() : formReference.getFullyQualifiedType();
        formBeanObj.setName(nameToSet);
        formBeanObj.setFullyQualifiedType(formReference.getFullyQualifiedType());
		return formBeanObj;
	}
	
	/**
	 * Creates a formBean object based on a given fully qualified type
	 * @param fullyQualifiedType - The fully qualified type of a formbean
	 * @return - The FormBeanObject generated from the fully qualified type
	 */
    static FormBeanObject createFormBeanObj( String fullyQualifiedType
	) {
        FormBeanObject formBeanObj = new FormBeanObject();
        formBeanObj.setName(fullyQualifiedType);
        formBeanObj.setFullyQualifiedType(fullyQualifiedType);
		return formBeanObj;
	}

    /**
     * Checks whether type fromType is assignable to...can be satisfied by ...toType, taking into account primitive types and the Java hierarchy of inheritence
     * 
     * The toType can be a raw type of fromType. ie raw Person and Person<Foo>, just in the case of asking if an input parameter of 
     * type toType can accept a form of fromType
     * 
     * @param fromType
     * @param toType
     * @param project
     * @return boolean - true if it is true that a variable of fromType can be assigned to a variable of toType
     */
    static boolean isAssignableFrom( String fromType, String toType, IProject project )
	{
    	assert fromType != null : "null from type passed in";
    	assert toType != null : "null to type passed in";
    	
        // First handle case of primitive types
        if( ClassUtil.isPrimitiveType( fromType ))
        {
            fromType = ClassUtil.getPrimitiveWrapper( fromType );
        }
        if( ClassUtil.isPrimitiveType( toType ))
        {
            toType = ClassUtil.getPrimitiveWrapper( toType );
        }

        // Java accepts this always
        if( toType.equals( "java.lang.Object" ) )
            return true;

        // Strip off any array dimensions and type parameters to do inheritence check
        String strippedFromType = ClassUtil.stripTypeParameters( ClassUtil.stripArrayDimensions( fromType ) );
        // Array dimensions and type arguments are stripped only for the hierarchy check. For
        // example, java.util.List<Foo> and raw java.util.List both become java.util.List.
        // Array-ness is compared separately below.
        String strippedToType = ClassUtil.stripTypeParameters( ClassUtil.stripArrayDimensions( toType ) );
        
        // Both types must be arrays or both must not be
        if( ClassUtil.isAssignableFrom( strippedFromType, strippedToType, project)  && 
        	!( ClassUtil.isArrayType( fromType) ^ ClassUtil.isArrayType( toType)))
        {
            return true;
        }
        else
        {
            return false;
        }
	}

	/**
     * Constructs a List of forward destinations which includes: Actions, Forwards and .jpfs
     * @param jpfModel - The PageFlowModel
     * @return - The sorted List
     */
    static ArrayList<ForwardDestination> getSortedForwardDestinations( IPageFlowModel jpfModel )
    {
        NetuiLabelProvider labelProvider = new NetuiLabelProvider();
        List<IPathDestination> destinations = jpfModel.getModelObjectsByClass(IPathDestination.class);
        // actionSet keeps every action at most once, across both local and shared-flow actions.
        ArrayList<ForwardDestination> retList = new ArrayList<ForwardDestination>( destinations.size());
        HashSet<IAction> actionSet = new HashSet<IAction>();
        for( IPathDestination dest : destinations)
        {
            // External page flows are skipped here. Other page flows are added below as files.
            if( !(dest instanceof IExternalPageFlow))
            {
                String path = null;
                if( dest instanceof IAction )
                {
                    // Local actions with the same path collapse to their dominant action. Shared
                    // dominant actions are left out of this local pass.
                    IAction dominantAction = jpfModel.getDominantLocalAction( dest.getPath() );
                    if( (dominantAction != null) && !dominantAction.isShared() && !actionSet.contains(dominantAction) )
                    {
                        path = labelProvider.getText( dominantAction);
                        retList.add( new ForwardDestination( path, dominantAction));
                        actionSet.add( dominantAction );
                    }
                }
                else
                {
                    path = labelProvider.getText( dest );
                    retList.add( new ForwardDestination( path, dest));
                }
            }
        }
        
        IProject project = jpfModel.getProject();
        IFile curFile = jpfModel.getFile();
        PageFlowProject pfProject = PageFlowManager.getPageFlowProject( project );
        Collection<IFile> pfFiles = pfProject.getNonSharedFlows();
        for( IFile pfFile : pfFiles )
        {
            // The page flow being edited is not offered as its own destination.
            if( !pfFile.equals( curFile)) 
            {
                String forwardPath = labelProvider.getText( pfFile );
                retList.add( new ForwardDestination( forwardPath, pfFile));
            }
        }
        
        List<ISharedFlowReference> sharedFlowRefs = jpfModel.getSharedFlowReferences();
        for( ISharedFlowReference sharedFlowRef : sharedFlowRefs)
        {
            IPageFlowModel model = sharedFlowRef.getSharedFlowModel();
            // Shared flows whose model is not available contribute no actions.
            if( model == null )
                continue;
            List<IAction> actions = model.getActions();
            for( IAction action : actions)
            {
                IAction dominantAction = model.getDominantLocalAction(action.getPath());
                // Actions already listed are not repeated.
                if( (dominantAction != null) && !actionSet.contains(dominantAction))
                {
                    SharedFlowActionReference sfar = new SharedFlowActionReference( sharedFlowRef, dominantAction );
                    String actionPath = sfar.getPathWithoutDo();
                    retList.add( new ForwardDestination( actionPath, dominantAction));
                    actionSet.add( dominantAction);
                }
            }
        }
        
        // Sort list by label using ignore case
        Collections.sort( retList, new Comparator<ForwardDestination>(){
			public int compare(ForwardDestination first, ForwardDestination second) {
				// Sorting dereferences every label, so each ForwardDestination needs a non-null
				// label.
				return (first.label.compareToIgnoreCase(second.label));
			}});
        
        return retList;
    }
    
    
    /**
     * Used for combos of forward destinations. Holds the string to be displayed 
     * and the object that the combo contains. Combo might contain actions,
     * forwards and .jpf files.
     *
     */
    static public class ForwardDestination 
    {
        /**
         * label is the text shown in the combo. forwardObj is an IAction, an IPathDestination or
         * an IFile.
         */
        public String label;
        public Object forwardObj;
        
        public ForwardDestination( String label, Object obj )
        {
            this.label = label;
            forwardObj = obj;
        }
    }
}
