/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.selection;

import org.eclipse.core.runtime.IPath;

/**
 * Told when the user selects a container in a {@link ContainerSelectionGroup}.
 */
public interface IContainerSelectionListener {

    /** @param selectedContainerPath the workspace path of the selected container */
    void containerSelected(IPath selectedContainerPath);
}
