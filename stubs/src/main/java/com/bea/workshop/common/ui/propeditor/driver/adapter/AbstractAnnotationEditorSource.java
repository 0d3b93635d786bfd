/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the node selection listeners of an annotation editor source.
 */
public abstract class AbstractAnnotationEditorSource implements IAnnotationEditorSource {

    private final List<INodeSelectionListener> _listeners = new CopyOnWriteArrayList<INodeSelectionListener>();

    public void addNodeSelectionListener(INodeSelectionListener listener) {
        _listeners.add(listener);
    }

    protected void fireNodeSelectionChanged() {
        for (INodeSelectionListener listener : _listeners) {
            listener.nodeSelectionChanged(this);
        }
    }
}
