/*
 * Stand-in for the server tools' "Run on Server" launch shortcut, which this host lacks. No server
 * runs here: it tells the user so, naming the selected resource and the mode, and does nothing else.
 */
package org.eclipse.wst.server.ui.internal;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

import com.bea.workshop.common.util.ResourceLoader;

/** Run or Debug on Server: says that no server is configured. */
public class ServerLaunchShortcut implements ILaunchShortcut {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ServerLaunchShortcut.class);

    public void launch(ISelection selection, String mode) {
        IResource resource = selection instanceof IStructuredSelection
                ? Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class) : null;
        // The server tools' shortcut runs the selected resource on a server; this stub only shows
        // a message and starts nothing.
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), _resourceLoader.resource("title." + mode),
                _resourceLoader.resource("no-server." + mode, resource != null ? resource.getFullPath() : "?"));
    }

    public void launch(IEditorPart editor, String mode) {
        launch((ISelection) null, mode);
    }
}
