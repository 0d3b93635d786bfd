/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;

/**
 * Base of the page flow model's objects. As model objects are equal by model and id, an object read
 * again from changed source equals the one it replaced. Objects that stand in a flow's graph keep
 * their links: the forwards, catches and action calls that leave or reach them.
 */
public abstract class ModelObject extends com.bea.workshop.netui.core.common.model.impl.ModelObject
        implements IPageFlowModelObject, ISourceReference<ASTNode>, IInheritable {

    private ASTNode _node;
    private IType _declaringType;
    private boolean _inherited;
    private boolean _overriding;
    private List<IDiagnostic> _diagnostics;
    final List<ILink> _outgoing = new ArrayList<ILink>();
    final List<ILink> _incoming = new ArrayList<ILink>();

    protected ModelObject(PageFlowModel model, String id) {
        super(model, id);
    }

    /** Where the object is declared: its node, the type whose source holds it, and whether that is a base class. */
    void setSource(ASTNode node, IType declaringType, boolean inherited) {
        _node = node;
        _declaringType = declaringType;
        _inherited = inherited;
    }

    public PageFlowModel getModel() {
        return (PageFlowModel) _model;
    }

    public String getObjectId() {
        return getId();
    }

    public List<IDiagnostic> getDiagnostics() {
        return _diagnostics != null ? _diagnostics : new ArrayList<IDiagnostic>();
    }

    void addDiagnostic(IDiagnostic.Level level, String message) {
        if (_diagnostics == null) {
            _diagnostics = new ArrayList<IDiagnostic>();
        }
        _diagnostics.add(new Diagnostic(level, message));
    }

    public boolean isInherited() {
        return _inherited;
    }

    public boolean isOverriding() {
        return _overriding;
    }

    void setOverriding() {
        _overriding = true;
    }

    public ASTNode getASTNode() {
        return _node;
    }

    public IType getDeclaringType() {
        return _declaringType;
    }

    public int getStartPosition() {
        return _node != null ? _node.getStartPosition() : -1;
    }

    public boolean isEditable() {
        IFile file = getModel().getFile();
        return !_inherited && (file == null || !file.isReadOnly());
    }

    public boolean canDelete() {
        return isEditable();
    }

    public IStatus requestRemove() {
        return ControllerEditor.requestRemove(this);
    }

    /**
     * Takes the state of the same object read again (all but the user objects), so the views keep
     * the instances they hold. References to objects kept are turned to the kept instances.
     */
    void adopt(ModelObject read, Map<ModelObject, ModelObject> kept) {
        try {
            for (Class<?> c = read.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("_userObjects")) {
                        field.setAccessible(true);
                        field.set(this, kept(field.get(read), kept));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object kept(Object value, Map<ModelObject, ModelObject> kept) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(kept(element, kept));
            }
            return list;
        }
        return value instanceof ModelObject && kept.containsKey(value) ? kept.get(value) : value;
    }

    public boolean isContainedInModel() {
        return !isDisposed() && getModel().getModelObjectById(getId()) == this;
    }

    // Links, for the objects that are link origins or destinations.

    public List<ILink> getOutgoingLinks() {
        return new ArrayList<ILink>(_outgoing);
    }

    public List<ILink> getIncomingLinks() {
        return new ArrayList<ILink>(_incoming);
    }

    public List<IForward> getForwards() {
        return linksOf(_outgoing, IForward.class);
    }

    public IForward getForward(String name) {
        for (IForward forward : getForwards()) {
            if (name == null ? forward.getName() == null : name.equals(forward.getName())) {
                return forward;
            }
        }
        return null;
    }

    public List<ICatch> getCatches() {
        return linksOf(_outgoing, ICatch.class);
    }

    public ICatch getCatch(String exceptionType) {
        for (ICatch caught : getCatches()) {
            if (caught.getExceptionType().equals(exceptionType)) {
                return caught;
            }
        }
        return null;
    }

    static <T> List<T> linksOf(List<ILink> links, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (ILink link : links) {
            if (type.isInstance(link)) {
                list.add(type.cast(link));
            }
        }
        return list;
    }

    // Edits of forward origins (actions, exception handlers, the controller).

    public void requestAddActionForward(String actionName, String forwardName) {
        ControllerEditor.requestAddActionForward((IForwardOrigin) this, actionName, forwardName);
    }

    public void requestAddPathForward(String path, String forwardName) {
        ControllerEditor.requestAddPathForward((IForwardOrigin) this, path, forwardName);
    }

    public void requestAddPathForward(IFile file, String forwardName) {
        ControllerEditor.requestAddPathForward((IForwardOrigin) this, file, forwardName);
    }

    /**
     * What an update compares to tell whether the object read again changed: the declaration as
     * written and what was derived from the rest of the source and the workspace.
     */
    protected String getState() {
        StringBuilder buf = new StringBuilder(getClass().getName());
        buf.append('|').append(_node).append('|').append(_inherited).append(_overriding).append(_diagnostics);
        appendState(buf);
        return buf.toString();
    }

    /** Adds the derived facts of the object to its state. */
    void appendState(StringBuilder buf) {
    }
}
