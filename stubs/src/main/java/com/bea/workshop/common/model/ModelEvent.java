/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import java.util.EventObject;

/**
 * A change of a component model: an object added, removed or updated, a change of its valid
 * state, or the end of a model update.
 */
public class ModelEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public enum Type { Added, Removed, Updated, ValidState, ModelUpdateFinished }

    private final Type _type;
    private final IComponentModel _model;

    /**
     * @param source the object the event is about; the model itself for ModelUpdateFinished
     */
    public ModelEvent(Object source, Type type, IComponentModel model) {
        super(source);
        _type = type;
        _model = model;
    }

    /** The model object the event is about; null when the source is not one (the model itself). */
    public IModelObject getSource() {
        Object source = super.getSource();
        return source instanceof IModelObject ? (IModelObject) source : null;
    }

    public Type getType() {
        return _type;
    }

    public IComponentModel getModel() {
        return _model;
    }
}
