/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.selection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A tree of the workspace's containers, as the content provider gives them, for picking one.
 * Each selection is reported to the listener.
 */
public class ContainerSelectionGroup extends Composite {

    private final TreeViewer _viewer;

    public ContainerSelectionGroup(Composite parent, ITreeContentProvider contentProvider,
            final IContainerSelectionListener listener, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        _viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        _viewer.setContentProvider(contentProvider);
        _viewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
        _viewer.setComparator(new ViewerComparator());
        _viewer.setInput(ResourcesPlugin.getWorkspace());
        _viewer.addSelectionChangedListener(event -> {
            IPath path = getSelectedContainerPath();
            if (listener != null && path != null) {
                listener.containerSelected(path);
            }
        });
    }

    /** The workspace path of the selected container, or null when none is selected. */
    public IPath getSelectedContainerPath() {
        Object selected = ((IStructuredSelection) _viewer.getSelection()).getFirstElement();
        return selected instanceof IContainer ? ((IContainer) selected).getFullPath() : null;
    }

    /** Selects the container and shows it, expanding its parents. */
    public void setSelectedContainer(IContainer container) {
        _viewer.setSelection(new StructuredSelection(container), true);
    }

    public void setExpandedElements(Object[] elements) {
        _viewer.setExpandedElements(elements);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _viewer.getTree().setEnabled(enabled);
    }
}
