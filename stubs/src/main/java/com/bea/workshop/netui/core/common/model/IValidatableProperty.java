/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.List;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;

/** A bean property with validation rules (a @Jpf.ValidatableProperty). */
public interface IValidatableProperty extends IModelObject, IInheritable {

    String getPropertyName();

    String getDisplayName();

    String getDisplayNameKey();

    /** The rules for every locale. */
    List<IValidationRule> getValidationRules();

    List<IValidationLocaleRules> getValidationLocaleRules();

    void requestRemove();
}
