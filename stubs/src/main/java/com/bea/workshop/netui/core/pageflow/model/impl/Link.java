/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;

/** Base of the links: it joins its origin and destination when it is created. */
public abstract class Link extends ModelObject implements ILink {

    private final ModelObject _origin;
    private ModelObject _destination;

    protected Link(PageFlowModel model, String id, ModelObject origin) {
        super(model, id);
        _origin = origin;
    }

    /** Joins the link to its origin, once the reader keeps it. */
    void attach() {
        _origin._outgoing.add(this);
    }

    void setDestination(ModelObject destination) {
        _destination = destination;
        destination._incoming.add(this);
    }

    ModelObject origin() {
        return _origin;
    }

    ModelObject destination() {
        return _destination;
    }

    public ILinkOrigin getOrigin() {
        return (ILinkOrigin) _origin;
    }

    public ILinkDestination getDestination() {
        return (ILinkDestination) _destination;
    }

    public void requestSetDestination(ILinkDestination destination) {
        ControllerEditor.requestSetDestination(this, destination);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_origin.getObjectId()).append("->").append(_destination != null ? _destination.getObjectId() : null);
    }
}
