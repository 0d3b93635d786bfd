/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;

import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.common.model.impl.ValidatableProperty;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;
import com.bea.workshop.netui.core.formbean.model.IFormBeanProperty;

/** The form bean class of a form bean model. Its only message bundle is the default one. */
public class FormBean extends ModelObject implements IFormBean {

    private final IType _type;

    FormBean(FormBeanModel model, IType type) {
        super(model, "formBean");
        _type = type;
    }

    public IFormBeanModel getModel() {
        return (IFormBeanModel) _model;
    }

    public String getFullyQualifiedType() {
        return _type.getFullyQualifiedName('.');
    }

    public IType getDeclaringType() {
        return _type;
    }

    public List<IFormBeanProperty> getFormBeanProperties() {
        return new ArrayList<IFormBeanProperty>(((FormBeanModel) _model).getModelObjectsByClass(FormBeanProperty.class));
    }

    public List<IValidatableProperty> getValidatableProperties() {
        return new ArrayList<IValidatableProperty>(((FormBeanModel) _model).getModelObjectsByClass(ValidatableProperty.class));
    }

    public boolean isInherited() {
        return false;
    }

    public void requestAddValidatableProperty(String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        ((FormBeanModel) _model).requestAddValidatableProperty(propertyName, displayName, displayNameKey, rules,
                localeRules);
    }

    public List<IMessageBundle> getMessageBundles() {
        return new ArrayList<IMessageBundle>(((FormBeanModel) _model).getModelObjectsByClass(FormBeanMessageBundle.class));
    }

    public IMessageBundle getMessageBundle(String bundleName) {
        List<IMessageBundle> bundles = getMessageBundles();
        return bundleName == null && !bundles.isEmpty() ? bundles.get(0) : null;
    }

    /** Sets the bean's default bundle (the name and overriding don't apply to form beans). */
    public void requestAddMessageBundle(IFile bundleFile, String bundleName, boolean overriding) {
        ((FormBeanModel) _model).requestSetMessageBundle(bundleFile);
    }
}
