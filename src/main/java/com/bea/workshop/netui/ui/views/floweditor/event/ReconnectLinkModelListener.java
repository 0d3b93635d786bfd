package com.bea.workshop.netui.ui.views.floweditor.event;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditorUtil;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

/**
 * When reconnecting a link, this listener selects the new target of the link (rather than the link itself) after the
 * relink operation is complete.
 *
 */
public class ReconnectLinkModelListener implements IModelListener, IModelUpdateFinishedRunnable {

    /**
     * The link before reconnecting. Updated link events are compared with it using equals.
     */
    private ILink _linkBefore;
    private ILink _linkAfter;

    /**
     * Ctor, registers the receiver as a {@link IModelUpdateFinishedRunnable}. Upon completing the reconnect operation,
     * this listener selects the new target of the link in the pageflow editor UI.
     *
     * @param linkBefore the {@link ILink} that is about to be reconnected
     */
    public ReconnectLinkModelListener(ILink linkBefore) {
        assert linkBefore != null;

        _linkBefore = linkBefore;

        FlowEditor.get().addModelUpdateFinishedRunnable(this);
    }

    @Override
    public void modelChanged(ModelEvent pfe) {
        IModelObject mo = pfe.getSource();

        // Only an Updated event for a link equal to _linkBefore is kept. The instance from the
        // event is stored, and the new destination is read from it.
        if (pfe.getType().equals(ModelEvent.Type.Updated) && mo instanceof ILink) {
            if (mo.equals(_linkBefore)) {
                _linkAfter = (ILink) mo;
            }
        } else if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished)) {
            FlowEditorUtil.handleFlowEditorDismissed(pfe, this);
        }
    }

    @Override
    public boolean run() {
        // No matching update has been seen yet. Return false and keep listening.
        if (_linkAfter == null) {
            return false;
        }

        ((IPageFlowModel) _linkBefore.getModel()).removeListener(this);

        // Select the link's new destination in the downstream pane. getAssociatedLink is
        // overridden to supply the updated link, not the one the destination would otherwise give.
        FlowEditorUtil.ElementSelectionRunnable elSelRunnable = new FlowEditorUtil.ElementSelectionRunnable(_linkAfter.getDestination(),
                SelectablePaneType.DownstreamPane) {

            @Override
            protected ILink getAssociatedLink() {
                return ReconnectLinkModelListener.this._linkAfter;
            }
        };

        elSelRunnable.run();

        return true;
    }
}
