/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;

/**
 * The model of one page flow (or shared flow) controller, read from its Java source. It re-reads
 * when the source or a page it names changes, and tells its listeners: Added, Removed and Updated
 * for each object that changed, ValidState when it becomes valid or invalid, then
 * ModelUpdateFinished (source: the model).
 */
public interface IPageFlowModel extends IComponentModel {

    IFile getFile();

    IProject getProject();

    /** The controller class. */
    IType getArtifact();

    /** The flow's name: the controller's simple class name. */
    String getPageFlowName();

    IController getController();

    /** True once the model has been read at least once. */
    boolean hasBeenUpdated();

    /** False when the source could not be read as a controller (missing class, syntax errors). */
    boolean isValidState();

    /** True once the model was dropped (its file was deleted or is no longer a controller). */
    boolean isDisposed();

    List<IPageFlowModelObject> getModelObjects();

    /** Every object of the model that is an instance of the given type. */
    <T> List<T> getModelObjectsByClass(Class<T> type);

    /** The object with that id, or null. */
    IPageFlowModelObject getModelObjectById(String id);

    List<IAction> getActions();

    /** The action of that name whose form bean type is formClass (null: no form), or null. */
    IAction getAction(String name, String formClass);

    /** Of the local actions with that path (overloads share it), the one a request reaches; or null. */
    IAction getDominantLocalAction(String path);

    List<IExceptionHandler> getExceptionHandlers();

    IExceptionHandler getExceptionHandler(String name);

    List<IPageReference> getPageReferences();

    IPageReference getPageReference(String path);

    List<IReturnAction> getReturnActions();

    IReturnAction getReturnAction(String name);

    List<ISharedFlowReference> getSharedFlowReferences();

    ISharedFlowReference getSharedFlowReference(String name);

    List<IFormBeanReference> getFormBeanReferences();

    IFormBeanReference getFormBeanReference(String fullyQualifiedType);

    List<IControlReference> getControlReferences();

    /** Runs the request's edits as one change of the source: one re-read, one set of events. */
    void runRequest(ISingleEditRequest request);

    void requestAddAction(ActionBean action);

    void requestAddExceptionHandler(ExceptionHandlerBean handler);

    void requestAddFormBean(FormBeanObject formBean);

    void requestAddSharedFlowReference(String name, String type, boolean withField);

    /**
     * Creates the page the bean describes at the path (relative to the flow's directory) and, when
     * forward is not null, points the forward at it.
     */
    void requestAddPageReference(NetUIJSPBaseBean page, String path, IForward forward);
}
