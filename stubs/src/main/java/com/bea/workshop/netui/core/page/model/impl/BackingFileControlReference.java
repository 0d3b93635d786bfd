/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.FieldDeclaration;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.IPageModel;

/** A @Control field of a backing file. */
public class BackingFileControlReference extends ModelObject implements IBackingFileControlReference {

    private final String _fieldName;
    private final String _type;
    private final FieldDeclaration _field;
    private final IType _declaringType;

    BackingFileControlReference(PageModel model, String fieldName, String type, FieldDeclaration field,
            IType declaringType) {
        super(model, "control:" + fieldName);
        _fieldName = fieldName;
        _type = type;
        _field = field;
        _declaringType = declaringType;
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public IControl getControl() {
        return ControlManager.getControlModel(((IFile) getModel().getArtifact()).getProject()).getControl(_type);
    }

    public FieldDeclaration getASTNode() {
        return _field;
    }

    public IType getDeclaringType() {
        return _declaringType;
    }

    public int getStartPosition() {
        return _field.getStartPosition();
    }

    public boolean isInherited() {
        return false;
    }

    protected String getState() {
        return _type + _field;
    }
}
