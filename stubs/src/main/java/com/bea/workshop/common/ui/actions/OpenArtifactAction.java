/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Opens an artifact in its editor: a Java element in the Java editor, a file in the editor its
 * kind has in the workbench.
 */
public abstract class OpenArtifactAction extends Action {

    /** The artifact to open: a Java element or a file (or something that adapts to one), or null. */
    public abstract IAdaptable getArtifactReference();

    public void run() {
        IAdaptable artifact = getArtifactReference();
        if (artifact == null) {
            return;
        }
        try {
            IJavaElement element = Adapters.adapt(artifact, IJavaElement.class);
            if (element != null) {
                JavaUI.openInEditor(element);
                return;
            }
            IFile file = Adapters.adapt(artifact, IFile.class);
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (file != null && page != null) {
                IDE.openEditor(page, file);
            }
        } catch (CoreException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            DialogService.showErrorDialog(e);
        }
    }
}
