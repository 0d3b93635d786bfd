/*
 * Describes a form for the action wizards: its simple and fully qualified names, whether it
 * exists, and its property names, each readable and settable.
 */
package com.bea.workshop.netui.ui.wizards.action.model;

import java.util.List;

public interface IFormModel {
		
	public String getName();
	
	public void setName(String formName);

	public void setFormExists(boolean isNewFormBean) ;

	public boolean formExists();

	public String getFullyQualifiedName() ;

	public void setFullyQualifiedName(String qualifiedName) ;

	public List<String> getPropertyNames();
	
	public void setPropertyNames(List<String> names);
	
	
}
