/*
 * Handles newly added page references: run() selects the page at once through
 * ElementSelectionRunnable instead of scheduling a selection job. Only when that yields a
 * selectable does it stop listening and schedule a UI job. That job scrolls the page figure into
 * view, makes it the current selection, wires its rename driver and starts a RenameAction if that
 * action is enabled.
 */
package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Specialization of {@link com.bea.workshop.netui.ui.views.floweditor.event.NewElementEventHandler} to deal with pages.
 * This class auto-selects a new page and opens it in readiness for renaming.
 */
public class NewPageEventHandler extends NewElementEventHandler {

    /**
     * Selectable found for the new page in run(); the rename job reads it, so it is set before the
     * job is scheduled.
     */
    ISelectable _selectable = null;

    /**
     * Ctor, passing up to super for this class.
     */
    public NewPageEventHandler(MenuItem menuItem, Action delegate, SelectablePaneType pane) {
        super(menuItem, delegate, IPageReference.class, pane);
    }

    @Override
    public boolean run() {
        if (_newElement == null) {
            return false;
        }

        assert _newElement instanceof IPageReference;

        // A disposed page returns true without selecting it, so no rename job is scheduled.
        if (_newElement.isDisposed()) {
            return true;
        }

        FlowEditorUtil.ElementSelectionRunnable elSelRunnable = new FlowEditorUtil.ElementSelectionRunnable(_newElement, _pane);
        elSelRunnable.run();
        _selectable = elSelRunnable.getSelectable();
        // The pane had no selectable for the page: false is returned, and the model listener stays
        // registered.
        if (_selectable == null) {
            return false;
        }

        FlowEditor.get().getModel().removeListener(this);

        UIJob job = getPageRenameJob();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Scheduled the same way as the parent's selection job: rule on the workspace root, system
        // job, short priority.
        job.setRule(workspace.getRoot());
        job.setUser(false);
        job.setPriority(Job.SHORT);
        job.schedule();
        return true;
    }

    private UIJob getPageRenameJob() {
        assert _newElement instanceof IPageReference;
        UIJob job = new UIJob("Waiting for page " + ((IPageReference) _newElement).getPath() + " to be added.") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor_) {
                FlowEditor editor = FlowEditor.get();
                // Scroll first so the page figure is visible in its pane before it is selected and
                // renamed.
                FlowEditorUtil.scrollFigureIfNecessary(editor, _pane.getFigureCanvas(editor), _selectable.getWidget());
                SelectionManager.get().setSelectedElement(_selectable);
                _selectable.associateRenameDriver();
                RenameAction ra = new RenameAction(((IPageReference) _newElement));
                // If RenameAction is disabled, the page stays selected with its rename driver
                // wired, but no rename starts.
                if (ra.isEnabled()) {
                    ra.run();
                }

                return Status.OK_STATUS;
            }

        };
        return job;
    }
}
