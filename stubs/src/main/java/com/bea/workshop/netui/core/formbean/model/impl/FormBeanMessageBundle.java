/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model.impl;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.formbean.model.IFormBeanModel;

/** The messageBundle of a form bean's @Jpf.FormBean: the bean's default bundle. */
public class FormBeanMessageBundle extends ModelObject implements IMessageBundle<IFormBeanModel> {

    private final Annotation _annotation;
    private final IType _declaringType;
    private final boolean _inherited;
    private final IFile _file;

    FormBeanMessageBundle(FormBeanModel model, Annotation annotation, IType declaringType, boolean inherited, IFile file) {
        super(model, "bundle");
        _annotation = annotation;
        _declaringType = declaringType;
        _inherited = inherited;
        _file = file;
    }

    public IFormBeanModel getModel() {
        return (IFormBeanModel) _model;
    }

    public String getBundleName() {
        return null;
    }

    public IFile getBundleArtifact() {
        return _file;
    }

    public boolean bundleArtifactExists() {
        return _file != null && _file.exists();
    }

    public boolean createBundleArtifact() {
        try {
            MessageBundleUtil.createResourceFile(_file, _file.getProject());
            return true;
        } catch (CoreException | RuntimeException e) {
            return false;
        }
    }

    public Properties getMessages() {
        return MessageBundleUtil.readPropertiesFromFile(_file);
    }

    public boolean isOverriding() {
        return false;
    }

    public boolean isInherited() {
        return _inherited;
    }

    public IStatus requestRemove() {
        return ((FormBeanModel) _model).requestSetMessageBundle(null);
    }

    public ASTNode getASTNode() {
        return _annotation;
    }

    public IType getDeclaringType() {
        return _declaringType;
    }

    public int getStartPosition() {
        return _annotation.getStartPosition();
    }

    protected String getState() {
        return String.valueOf(_file) + _inherited;
    }
}
