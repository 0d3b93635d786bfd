package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

/**
 * Listener that listens for rename operations on {@link IPageFlowModelObject}s. The renaming is treated basically like
 * a remove/add entry and then the selection appropriately positioned on the newly-added element after re-adding.
 */
public class RenameModelListener implements IModelListener, IModelUpdateFinishedRunnable {

    /**
     * The {@link IPageFlowModelObject} that is to be renamed.
     */
    private IPageFlowModelObject  _objectToBeReanemd = null;

    /**
     * Flag that indicates that _objectToBeRenamed has in fact been removed from the model.
     */
    private boolean               _hasBeenDeleted    = false;

    /**
     * The most recently added element of the same type as _objectToBeRenamed.
     */
    private IPageFlowModelObject  _newElement        = null;

    /**
     * The pane that hosts the {@link #_objectToBeReanemd}.
     */
    private SelectablePaneType    _pane              = null;

    /**
     * Ctor, expecting the model object that is to be renamed and the {@link SelectablePaneType pane} in the
     * {@link FlowEditor} that the object lives in.
     *
     * @param renamedObj the {@link IPageFlowModelObject} that is to be renamed
     * @param pane the {@link SelectablePaneType} that hosts <code>renamedObj</code>
     */
    public RenameModelListener(IPageFlowModelObject renamedObj, SelectablePaneType pane) {
        // Both arguments are required. A null throws rather than being only asserted, unlike the
        // other handlers.
        if (renamedObj == null || pane == null) {
            throw new IllegalArgumentException("arguments cannot be null");
        }

        _objectToBeReanemd = renamedObj;
        _pane = pane;

        FlowEditor.get().addModelUpdateFinishedRunnable(this);
    }

    @Override
    public void modelChanged(ModelEvent pfe) {
        IModelObject mo = pfe.getSource();

        // A rename shows up as a Removed event for the old object plus an Added event for a new
        // one. Both must be seen before run selects anything.
        if (pfe.getType().equals(ModelEvent.Type.Removed)) {
            if (mo.equals(_objectToBeReanemd)) {
                _hasBeenDeleted = true;
            }
        }

        if (pfe.getType().equals(ModelEvent.Type.Added)) {
            // Any added object whose class is the renamed object's runtime class or a subclass of
            // it counts. The latest such object wins.
            if (_objectToBeReanemd.getClass().isAssignableFrom(mo.getClass())) {
                _newElement = (IPageFlowModelObject) mo;
            }
        }

        // The three checks are independent ifs, so each event is tested against every type.
        if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished)) {
            FlowEditorUtil.handleFlowEditorDismissed(pfe, this);
        }
    }

    @Override
    public boolean run() {
        // Wait until both the removal and an addition have been seen. Until then run returns
        // false.
        if (!_hasBeenDeleted || _newElement == null) {
            return false;
        }

        // don't need to listen anymore for this rename operation.
        ((IPageFlowModel) _newElement.getModel()).removeListener(this);

        // Selection runs synchronously here, unlike NewElementEventHandler, which queues a UIJob.
        Runnable runnable = new FlowEditorUtil.ElementSelectionRunnable(_newElement, _pane);
        runnable.run();

        return true;
    }
}
