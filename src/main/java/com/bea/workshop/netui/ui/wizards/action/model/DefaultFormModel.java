/*
 * Stores one form's names, an existence flag and its property names as mutable fields; the
 * property names start as an empty list.
 */
package com.bea.workshop.netui.ui.wizards.action.model;

import java.util.ArrayList;
import java.util.List;

public class DefaultFormModel implements IFormModel {
	private List<String> _propertyNames = new ArrayList<String>();		
	private String _name;
	private String _fqName;
	private boolean _isNewForm;

	public List<String> getPropertyNames() {
		// The list itself is returned, so changes made by callers show in this model.
		return _propertyNames;
	}
	
	public void setPropertyNames(List<String> names) {
		this._propertyNames = names;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		// This is checked only when assertions are enabled; otherwise null is stored.
		assert name != null : "null form name";
		this._name = name;
	}

	public void setFormExists(boolean isNewForm) {
		this._isNewForm = isNewForm;
	}
	
	public boolean formExists() {
		return this._isNewForm;
	}

	public String getFullyQualifiedName() {
		return this._fqName;
	}

	public void setFullyQualifiedName(String qualifiedName) {
		assert qualifiedName != null : "null fully qualified name";
		this._fqName = qualifiedName;
	}
	
}
