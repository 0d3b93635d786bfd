/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.common.model.impl.JavaEdit;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.common.model.impl.ObjectModel;
import com.bea.workshop.netui.core.common.model.impl.ValidatableProperty;
import com.bea.workshop.netui.core.common.model.impl.ValidationSource;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;
import com.bea.workshop.netui.core.pageflow.model.impl.Annotations;
import com.bea.workshop.netui.core.pageflow.model.impl.ValidationReader;

/**
 * The model of a form bean class: its bean properties (from bindings, so also of binary classes),
 * and from the sources of the class and its super classes the @Jpf.ValidatableProperty of its
 * getters and the messageBundle of its @Jpf.FormBean. Edits change the class's own source.
 */
public class FormBeanModel extends ObjectModel implements IFormBeanModel {

    private static final String VALIDATABLE_PROPERTY = "Jpf.ValidatableProperty";
    private static final String FORM_BEAN = "Jpf.FormBean";

    private final IJavaProject _project;
    private final String _typeName;
    private IType _type;

    public FormBeanModel(IJavaProject project, String typeName) {
        _project = project;
        _typeName = typeName;
    }

    public synchronized IType getArtifact() {
        ensureRead();
        return _type;
    }

    public IFormBean getFormBean() {
        List<FormBean> beans = getModelObjectsByClass(FormBean.class);
        return beans.isEmpty() ? null : beans.get(0);
    }

    protected List<ModelObject> read() {
        try {
            _type = _project.findType(_typeName);
        } catch (JavaModelException e) {
            _type = null;
        }
        ITypeBinding binding = _type != null ? BeanProperty.getBinding(_type) : null;
        if (binding == null) {
            _dependencies.add(_project.getProject().getFullPath());
            return null;
        }
        List<ModelObject> objects = new ArrayList<ModelObject>();
        objects.add(new FormBean(this, _type));
        for (BeanProperty property : BeanProperty.getProperties(binding)) {
            if (property.getGetter() != null) {
                objects.add(new FormBeanProperty(this, property.getName(), BeanProperty.getTypeName(property.getType()),
                        !property.getGetter().getDeclaringClass().getErasure().isEqualTo(binding.getErasure())));
            }
        }
        boolean bundleRead = false;
        Set<String> propertiesRead = new HashSet<String>();
        for (ITypeBinding t = binding; t != null; t = t.getSuperclass()) {
            IJavaElement element = t.getJavaElement();
            ICompilationUnit unit = element instanceof IType ? ((IType) element).getCompilationUnit() : null;
            if (unit == null) {
                continue;
            }
            if (unit.getResource() != null) {
                _dependencies.add(unit.getResource().getFullPath());
            }
            IType type = (IType) element;
            AbstractTypeDeclaration declaration = JavaEdit.findType(JavaEdit.parse(unit), type.getTypeQualifiedName('.'));
            if (declaration == null) {
                continue;
            }
            boolean inherited = t != binding;
            Annotation formBean = Annotations.find(declaration.modifiers(), FORM_BEAN);
            String bundlePath = formBean != null ? Annotations.string(formBean, "messageBundle") : null;
            if (!bundleRead && bundlePath != null) {
                bundleRead = true;
                IFile file = MessageBundleUtil.getBundleFile(_project.getProject(), bundlePath);
                objects.add(new FormBeanMessageBundle(this, formBean, type, inherited, file));
                if (file != null) {
                    _dependencies.add(file.getFullPath());
                }
            }
            for (Object member : declaration.bodyDeclarations()) {
                Annotation annotation = member instanceof MethodDeclaration
                        ? Annotations.find(((MethodDeclaration) member).modifiers(), VALIDATABLE_PROPERTY) : null;
                String name = annotation != null ? getterProperty((MethodDeclaration) member) : null;
                if (name != null && propertiesRead.add(name)) {
                    ValidatableProperty property = ValidationReader.readValidatableProperty(this, annotation, name, inherited);
                    objects.add(property);
                    addRules(objects, property.getValidationRules());
                    for (IValidationLocaleRules locale : property.getValidationLocaleRules()) {
                        objects.add((ModelObject) locale);
                        addRules(objects, locale.getValidationRules());
                    }
                }
            }
        }
        return objects;
    }

    private static void addRules(List<ModelObject> objects, List<IValidationRule> rules) {
        for (IValidationRule rule : rules) {
            objects.add((ModelObject) rule);
        }
    }

    /** The property of a getter (getX(), isX()), or null. */
    private static String getterProperty(MethodDeclaration method) {
        String name = method.getName().getIdentifier();
        return method.parameters().isEmpty() && (name.startsWith("get") && name.length() > 3
                || name.startsWith("is") && name.length() > 2) ? BeanProperty.getPropertyName(name) : null;
    }

    private static MethodDeclaration getter(AbstractTypeDeclaration declaration, String property) {
        for (Object member : declaration.bodyDeclarations()) {
            if (member instanceof MethodDeclaration && property.equals(getterProperty((MethodDeclaration) member))) {
                return (MethodDeclaration) member;
            }
        }
        return null;
    }

    private IStatus edit(JavaEdit.TypeEdit edit) {
        IType type = getArtifact();
        return type != null && type.getCompilationUnit() != null ? JavaEdit.run(type, edit) : Status.CANCEL_STATUS;
    }

    /** Writes the rules as the @Jpf.ValidatableProperty of the property's getter in the class. */
    void requestAddValidatableProperty(final String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        final String source = ValidationSource.toSource(new ValidatablePropertyStructure(propertyName, displayName,
                displayNameKey, rules, localeRules), false);
        edit((edit, declaration) -> {
            MethodDeclaration getter = getter(declaration, propertyName);
            if (getter != null) {
                JavaEdit.setAnnotation(edit, getter, VALIDATABLE_PROPERTY, source);
            }
        });
    }

    public IStatus requestRemove(final ValidatableProperty property) {
        return edit((edit, declaration) -> {
            MethodDeclaration getter = getter(declaration, property.getPropertyName());
            Annotation annotation = getter != null
                    ? Annotations.find(getter.modifiers(), VALIDATABLE_PROPERTY) : null;
            if (annotation != null) {
                edit.remove(annotation);
            }
        });
    }

    /** Sets the messageBundle of the class's @Jpf.FormBean (null: removes it). */
    IStatus requestSetMessageBundle(IFile file) {
        final String path = file != null ? JavaEdit.quote(MessageBundleUtil.getBundlePath(file)) : null;
        return edit((edit, declaration) -> {
            if (path != null || Annotations.find(declaration.modifiers(), FORM_BEAN) != null) {
                edit.set(edit.normal(declaration, FORM_BEAN), "messageBundle", path);
            }
        });
    }
}
