/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;

import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.pageflow.model.IValidatableBean;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.ValidatableBean of the class annotation: validation rules for the properties of a bean type. */
public class ValidatableBean extends ModelObject implements IValidatableBean {

    private final String _type;
    private final Annotation _annotation;

    ValidatableBean(PageFlowModel model, String type, Annotation annotation) {
        super(model, IdUtil.makeId("validatablebean", type));
        _type = type;
        _annotation = annotation;
    }

    public String getType() {
        return _type;
    }

    public List<IValidatableProperty> getValidatableProperties() {
        return ValidationReader.readValidatableProperties(_model, _annotation, isInherited());
    }

    public void requestAddValidatableProperty(String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        ControllerEditor.requestAddValidatableProperty(this, propertyName, displayName, displayNameKey, rules,
                localeRules);
    }
}
