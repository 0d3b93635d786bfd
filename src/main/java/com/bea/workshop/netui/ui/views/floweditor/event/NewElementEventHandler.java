/*
 * Waits for a newly added model element of a given class and selects it once the model update has
 * finished. When its widget is selected, it registers itself with the FlowEditor as a model
 * listener and as a model-update-finished runnable, then calls the wrapped action. While it
 * listens, each Added event from an instance of the class replaces the remembered element, and
 * ModelUpdateFinished events go to FlowEditorUtil.handleFlowEditorDismissed. run() does nothing
 * until an element has been seen; then it stops listening, may open a form wizard, and schedules a
 * UI job that selects the element in the configured pane.
 */
package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;
import com.bea.workshop.netui.ui.views.floweditor.actions.PopFormWizardAction;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Waits for a newly added model element of a given type and selects it in the given pane once the model update has
 * finished.
 */
public class NewElementEventHandler extends WidgetSelectionAdapter implements IModelListener, IModelUpdateFinishedRunnable {

    /**
     * Class filter for Added events; isAssignableFrom also matches subclasses and implementations
     * of it.
     */
    protected Class                         _clazz          = null;
    /**
     * Last matching element added since listening began; while it is null, run() returns false and
     * does nothing else.
     */
    protected IPageFlowModelObject          _newElement     = null;
    protected SelectablePaneType            _pane           = null;

    public NewElementEventHandler(Action delegate, Class clazz, SelectablePaneType pane) {
        super(delegate);
        assert clazz != null && pane != null;
        _clazz = clazz;
        _pane = pane;
    }

    public NewElementEventHandler(MenuItem menuItem, Action delegate, Class clazz, SelectablePaneType pane) {
        super(menuItem, delegate);
        assert clazz != null && pane != null;
        _clazz = clazz;
        _pane = pane;
    }

    @Override
    public void modelChanged(ModelEvent pfe) {
        assert _clazz != null;

        IModelObject mo = pfe.getSource();

        if (pfe.getType().equals(ModelEvent.Type.Added)) {
            // With IAction.class, for example, any added object whose class implements IAction is
            // kept, and a later match replaces an earlier one.
            if (_clazz.isAssignableFrom(mo.getClass())) {
                _newElement = (IPageFlowModelObject) mo;
            }
        } else if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished)) {
            FlowEditorUtil.handleFlowEditorDismissed(pfe, this);
        }
    }

    @Override
    public boolean run() {
        // No matching element has been added yet, so the listener stays registered and nothing is
        // selected.
        if (_newElement == null) {
            return false;
        }

        // Stop listening first, so later Added events cannot replace the element that is about to
        // be selected.
        FlowEditor.get().getModel().removeListener(this);

        // The form wizard runs only for an action added in the downstream pane while the focal
        // node is a page reference and the action has a non-empty form class; it runs before the
        // selection job is scheduled.
        if (_pane == SelectablePaneType.DownstreamPane && _newElement instanceof IAction
                && FlowEditor.get().getFocalNode() instanceof IPageReference) {
            IAction newAction = (IAction) _newElement;
            if (!StringUtil.isEmpty(newAction.getFormClass())) {
                new PopFormWizardAction(newAction, (IPageReference) FlowEditor.get().getFocalNode()).run();
            }
        }

        // Selection is not done here: the job is only scheduled, and ElementSelectionRunnable runs
        // later on the UI thread.
        UIJob job = getSelectionJob();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        job.setRule(workspace.getRoot()); // runs only while no other job holds the workspace root
        // Marked as a system job with short priority, so it is not shown as a user-started
        // operation.
        job.setUser(false);
        job.setPriority(Job.SHORT);
        job.schedule();
        return true;
    }

    private UIJob getSelectionJob() {
        UIJob job = new UIJob("Waiting for " + _newElement.toString() + " to be selected.") {

            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor_) {
                // _newElement and _pane are read when the job runs, not when it is created.
                FlowEditorUtil.ElementSelectionRunnable elSelRunnable = new FlowEditorUtil.ElementSelectionRunnable(_newElement, _pane);
                elSelRunnable.run();
                return Status.OK_STATUS;
            }
        };

        return job;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Both hooks are registered before the delegate action runs, so Added events caused by
        // that action are seen.
        FlowEditor.get().addModelUpdateFinishedRunnable(this);
        FlowEditor.get().getModel().addListener(this);
        super.widgetSelected(event);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        FlowEditor.get().addModelUpdateFinishedRunnable(this);
        FlowEditor.get().getModel().addListener(this);
        super.widgetDefaultSelected(event);
    }

    @Override
    public void dialogDismissed(boolean successful) {
        // After a successful dismissal the hooks stay registered so run() can pick up the element;
        // after a cancel no element will arrive, so both are removed.
        if (!successful) {
            FlowEditor.get().getModel().removeListener(this);
            FlowEditor.get().removeModelUpdateFinishedRunnable(this);
        }
    }
}
