/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.List;
import java.util.Map;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;

/**
 * A validation rule of a property (@Jpf.ValidateRequired, @Jpf.ValidateRange...).
 * @param <M> the kind of model that declares it
 */
public interface IValidationRule<M extends IComponentModel> extends IModelObject, IInheritable {

    M getModel();

    ValidationRuleTypeUtil.RuleType getType();

    /** The rule's attributes other than its message (minLength, minInt...), by name. */
    Map<String, Object> getParameters();

    /** The message written in the rule, or null. */
    String getMessage();

    /** The key of the message in the default bundle, or null. */
    String getMessageKey();

    List<MessageArg> getMessageArgs();
}
