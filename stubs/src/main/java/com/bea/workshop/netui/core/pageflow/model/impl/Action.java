/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/**
 * An action: a method or simple action of the controller (local), or an action the flow names
 * that it doesn't declare: missing (ghost), of a shared flow ("ref.action"), of the global app, or
 * of another flow ("/dir/action.do").
 */
public class Action extends ModelObject implements IAction {

    /** Where the action comes from. */
    enum Kind { LOCAL, GHOST, SHARED, GLOBAL, EXTERNAL }

    private final String _name;
    private final String _formClass;
    private final Kind _kind;
    private final boolean _simple;
    private final Annotation _annotation;
    private String _path;
    private boolean _readOnly;
    private boolean _overloaded;
    private boolean _exists;
    private ISharedFlowReference _sharedFlow;
    private IPageFlowModel _externalModel;

    Action(PageFlowModel model, String id, String name, String formClass, Kind kind, boolean simple,
            Annotation annotation) {
        super(model, id);
        _name = name;
        _formClass = formClass;
        _kind = kind;
        _simple = simple;
        _annotation = annotation;
        _exists = kind == Kind.LOCAL || kind == Kind.GLOBAL;
        _readOnly = annotation != null && Annotations.bool(annotation, "readOnly");
    }

    static String idOf(String name, String formClass) {
        return IdUtil.makeId("action", name, formClass);
    }

    Kind getKind() {
        return _kind;
    }

    /** For a shared action: its reference and whether the shared flow declares the action. */
    void setShared(ISharedFlowReference sharedFlow, boolean exists) {
        _sharedFlow = sharedFlow;
        _exists = exists;
    }

    /** For an action of another flow: its path, that flow's model (or null) and whether it declares the action. */
    void setExternal(String path, IPageFlowModel externalModel, boolean exists) {
        _path = path;
        _externalModel = externalModel;
        _exists = exists;
    }

    void setOverloaded() {
        _overloaded = true;
    }

    public String getName() {
        return _name;
    }

    public String getPath() {
        return _path != null ? _path : PathUtil.makeDo(_name);
    }

    public String getForwardPath() {
        return getPath();
    }

    public String getFormClass() {
        return _formClass;
    }

    public IFormBeanReference getFormBeanReference() {
        return _formClass != null ? getModel().getFormBeanReference(_formClass) : null;
    }

    public boolean artifactExists() {
        return _exists;
    }

    public boolean isSimple() {
        return _simple;
    }

    public boolean isBegin() {
        return _kind == Kind.LOCAL && "begin".equals(_name);
    }

    public boolean isExternal() {
        return _kind == Kind.EXTERNAL;
    }

    public IPageFlowModel getExternalModel() {
        return _externalModel;
    }

    public boolean isShared() {
        return _kind == Kind.SHARED;
    }

    public ISharedFlowReference getSharedFlowReference() {
        return _sharedFlow;
    }

    public boolean isGlobal() {
        return _kind == Kind.GLOBAL;
    }

    public boolean isOverloaded() {
        return _overloaded;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean hasValidationErrorForward() {
        for (IForward forward : getForwards()) {
            if (forward.isValidationErrorForward()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEditable() {
        return super.isEditable() && _kind == Kind.LOCAL;
    }

    public boolean canDelete() {
        return super.isEditable();
    }

    public List<IValidatableProperty> getValidatableProperties() {
        return _annotation != null && _kind == Kind.LOCAL
                ? ValidationReader.readValidatableProperties(_model, _annotation, isInherited())
                : new ArrayList<IValidatableProperty>();
    }

    public void requestAddValidatableProperty(String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        ControllerEditor.requestAddValidatableProperty(this, propertyName, displayName, displayNameKey, rules,
                localeRules);
    }

    public void requestAddForward(IPathDestination destination, String forwardName) {
        ControllerEditor.requestAddForward(this, destination, forwardName);
    }

    public void requestAddCatch(IExceptionHandler handler, String exceptionType, String messageKey) {
        ControllerEditor.requestAddCatch(this, handler, exceptionType, messageKey);
    }

    public void requestAddMethodCatch(String exceptionType, String handlerName, String message, String messageKey) {
        ControllerEditor.requestAddMethodCatch(this, exceptionType, handlerName, message, messageKey);
    }

    public void requestAddExit(String returnAction, String forwardName) {
        ControllerEditor.requestAddExit(this, returnAction, forwardName);
    }

    public void requestAddReturnTo(String navigateTo) {
        ControllerEditor.requestAddReturnTo(this, navigateTo);
    }

    public void requestChangeForwardToCatch(IForward forward, String exceptionType) {
        ControllerEditor.requestChangeForwardToCatch(this, forward, exceptionType);
    }

    public void requestChangeCatchToForward(ICatch caught, String forwardName) {
        ControllerEditor.requestChangeCatchToForward(this, caught, forwardName);
    }

    public void requestChangeForwardToValidationErrorForward(IForward forward, String name) {
        ControllerEditor.requestChangeForwardToValidationErrorForward(this, forward, name);
    }

    public void requestChangeValidationErrorForwardToForward(IForward forward, String forwardName) {
        ControllerEditor.requestChangeValidationErrorForwardToForward(this, forward, forwardName);
    }

    public void requestChangeCatchToValidationForward(ICatch caught, String name) {
        ControllerEditor.requestChangeCatchToValidationForward(this, caught, name);
    }

    public void requestConvertToMethod() {
        ControllerEditor.requestConvertToMethod(this);
    }

    public void requestSetFormClass(String formClass) {
        ControllerEditor.requestSetFormClass(this, formClass);
    }

    public void requestSetName(String name) {
        ControllerEditor.requestSetName(this, name);
    }

    public ValidationResult<String> validateName(String name) {
        return ControllerEditor.validateName(this, name);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_kind).append(_exists).append(_overloaded).append(_path);
    }
}
