/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.dom.Annotation;

import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.IValidatableBean;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** The controller class: its class annotation's forwards, catches, bundles and validatable beans. */
public class Controller extends ModelObject implements IController {

    private final boolean _sharedFlow;
    private final boolean _nested;
    private final Annotation _annotation;

    /**
     * @param name the controller's fully qualified name, which tells controllers apart
     * @param annotation the class's @Jpf.Controller, or null
     */
    Controller(PageFlowModel model, String name, boolean sharedFlow, boolean nested, Annotation annotation) {
        super(model, IdUtil.makeId("controller", name));
        _sharedFlow = sharedFlow;
        _nested = nested;
        _annotation = annotation;
    }

    public boolean isSharedFlow() {
        return _sharedFlow;
    }

    public boolean isNested() {
        return _nested;
    }

    public List<IMessageBundle> getMessageBundles() {
        return new ArrayList<IMessageBundle>(getModel().getModelObjectsByClass(MessageBundle.class));
    }

    public IMessageBundle getMessageBundle(String bundleName) {
        for (IMessageBundle bundle : getMessageBundles()) {
            if (bundleName == null ? bundle.getBundleName() == null : bundleName.equals(bundle.getBundleName())) {
                return bundle;
            }
        }
        return null;
    }

    public IValidatableBean getValidatableBean(String fullyQualifiedType) {
        for (IValidatableBean bean : getModel().getModelObjectsByClass(IValidatableBean.class)) {
            if (bean.getType().equals(fullyQualifiedType)) {
                return bean;
            }
        }
        return null;
    }

    public void requestAddMessageBundle(IFile bundleFile, String bundleName, boolean overriding) {
        ControllerEditor.requestAddMessageBundle(this, bundleFile, bundleName, overriding);
    }

    public void requestAddValidatableBean(String fullyQualifiedType, List<ValidatablePropertyStructure> properties) {
        ControllerEditor.requestAddValidatableBean(this, fullyQualifiedType, properties);
    }

    public void requestAddForward(IForwardDestination destination, String forwardName) {
        ControllerEditor.requestAddForward(this, destination, forwardName);
    }

    public void requestAddCatch(IExceptionHandler handler, String message, String messageKey) {
        ControllerEditor.requestAddCatch(this, handler, message, messageKey);
    }

    public void requestAddCatch(IPathDestination destination, String exceptionType, String message, String messageKey) {
        ControllerEditor.requestAddCatch(this, destination, exceptionType, message, messageKey);
    }

    public void requestAddCatch(IFile file, String exceptionType, String message, String messageKey) {
        ControllerEditor.requestAddCatch(this, file, exceptionType, message, messageKey);
    }

    public boolean canDelete() {
        return false;
    }

    /** The controller counts as changed when its class annotation or kind changes, not its body. */
    protected String getState() {
        return "controller|" + _annotation + '|' + _sharedFlow + _nested + getDiagnostics();
    }
}
