/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.ModelEvent;

/**
 * Turns a page flow model's events into calls of methods named after the event and the kind of
 * object; override the ones you need.
 */
public class PageFlowEventAdapter implements IModelListener {

    public void modelChanged(ModelEvent evt) {
        Object source = evt.getSource();
        switch (evt.getType()) {
        case Added:
            if (source instanceof IForward) {
                forwardAdded(evt);
            } else if (source instanceof IControlReference) {
                controlReferenceAdded(evt);
            } else {
                modelObjectAdded(evt);
            }
            break;
        case Removed:
            modelObjectRemoved(evt);
            break;
        case Updated:
            modelObjectUpdated(evt);
            break;
        case ValidState:
            validStateChanged(evt);
            break;
        case ModelUpdateFinished:
            modelUpdateFinished(evt);
            break;
        default:
            break;
        }
    }

    /** A forward was added; the event's source is the new forward. */
    public void forwardAdded(ModelEvent evt) {
    }

    /** A control field was added; the event's source is the new control reference. */
    public void controlReferenceAdded(ModelEvent evt) {
    }

    /** Any other object was added. */
    public void modelObjectAdded(ModelEvent evt) {
    }

    public void modelObjectRemoved(ModelEvent evt) {
    }

    public void modelObjectUpdated(ModelEvent evt) {
    }

    /** The model became valid or invalid; the event's source is the model. */
    public void validStateChanged(ModelEvent evt) {
    }

    /** The model finished an update; the event's model is the page flow model. */
    public void modelUpdateFinished(ModelEvent evt) {
    }
}
