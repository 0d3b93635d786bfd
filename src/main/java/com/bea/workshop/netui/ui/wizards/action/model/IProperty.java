/*
 * Describes a named property whose name can be read and changed.
 */
package com.bea.workshop.netui.ui.wizards.action.model;

public interface IProperty {

	public String getName();
	
	public void setName(String name);

}
