/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.List;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;

/** The validation rules of a property for one locale. */
public interface IValidationLocaleRules extends IModelObject, IInheritable {

    String getLanguage();

    String getCountry();

    String getVariant();

    List<IValidationRule> getValidationRules();
}
