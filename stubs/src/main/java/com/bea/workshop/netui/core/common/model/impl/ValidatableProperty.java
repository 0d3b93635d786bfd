/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.formbean.model.impl.FormBeanModel;
import com.bea.workshop.netui.core.pageflow.model.impl.ControllerEditor;

/**
 * A @Jpf.ValidatableProperty read from source: in an action's or validatable bean's annotation
 * (the model is the page flow model) or on a form bean's getter (the model is the form bean model).
 */
public class ValidatableProperty extends ModelObject implements IValidatableProperty, ISourceReference<ASTNode> {

    private final Annotation _annotation;
    private final String _propertyName;
    private final String _displayName;
    private final String _displayNameKey;
    private final boolean _inherited;
    final List<IValidationRule> _rules = new ArrayList<IValidationRule>();
    final List<IValidationLocaleRules> _localeRules = new ArrayList<IValidationLocaleRules>();

    public ValidatableProperty(IComponentModel model, Annotation annotation, String propertyName, String displayName,
            String displayNameKey, boolean inherited) {
        super(model, "validatableProperty:" + propertyName);
        _annotation = annotation;
        _propertyName = propertyName;
        _displayName = displayName;
        _displayNameKey = displayNameKey;
        _inherited = inherited;
    }

    /** The @Jpf.ValidatableProperty annotation, in the parse of the source the model read. */
    public Annotation getASTNode() {
        return _annotation;
    }

    /** The type whose declaration holds the annotation (null when the parse was not of a compilation unit). */
    public IType getDeclaringType() {
        List<String> names = new ArrayList<String>();
        for (ASTNode node = _annotation; node != null; node = node.getParent()) {
            if (node instanceof AbstractTypeDeclaration) {
                names.add(0, ((AbstractTypeDeclaration) node).getName().getIdentifier());
            }
        }
        IJavaElement unit = ((CompilationUnit) _annotation.getRoot()).getJavaElement();
        IType type = null;
        for (String name : unit instanceof ICompilationUnit ? names : new ArrayList<String>()) {
            type = type == null ? ((ICompilationUnit) unit).getType(name) : type.getType(name);
        }
        return type;
    }

    public int getStartPosition() {
        return _annotation.getStartPosition();
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getDisplayNameKey() {
        return _displayNameKey;
    }

    public List<IValidationRule> getValidationRules() {
        return new ArrayList<IValidationRule>(_rules);
    }

    public List<IValidationLocaleRules> getValidationLocaleRules() {
        return new ArrayList<IValidationLocaleRules>(_localeRules);
    }

    public boolean isInherited() {
        return _inherited;
    }

    public void requestRemove() {
        if (_model instanceof FormBeanModel) {
            ((FormBeanModel) _model).requestRemove(this);
        } else {
            ControllerEditor.requestRemove(this);
        }
    }

    protected String getState() {
        return String.valueOf(_annotation) + _inherited;
    }
}
