/*
 * run() takes one of two paths. With an inherited bundle it asks the controller at once to add
 * that bundle's file under its name, passing true. Otherwise a Swing dialog, given this object as
 * its context, reads its title, starting folder and model back through the
 * IMessageBundleDialogContext methods. On OK, addBundle creates the file and requests the add with
 * false. Both paths disable the page flow views before the request, and the Overview's model
 * listener enables them again once the model update finishes.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.messagebundle.IMessageBundleDialogContext;
import com.bea.workshop.netui.ui.dialogs.messagebundle.MessageBundleDialog;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Adds a message bundle to the page flow's controller. The message bundle dialog asks for a new or
 * an existing .properties file in a source folder; a new file is created. The bundle becomes the
 * default bundle when the controller has none, otherwise it is named after its file. Given an
 * inherited bundle, the action overrides it without asking: the controller declares a bundle of
 * the same name and file.
 */
public class AddMessageBundleAction extends AbstractModelAction implements IMessageBundleDialogContext
{
    /**
     * Shared by all instances; supplies the "text" label and the "dlg-title" string by key.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(AddMessageBundleAction.class);

    /** The inherited bundle to override; null to add a new one. */
    private final IMessageBundle<IPageFlowModel> _inheritedBundle;

    public AddMessageBundleAction()
    {
        this(null);
    }

    public AddMessageBundleAction(IMessageBundle<IPageFlowModel> inheritedBundle)
    {
        super(_resourceLoader.resource("text"), null); //$NON-NLS-1$
        _inheritedBundle = inheritedBundle;
        // The model is taken from the bundle so that run() can reach its controller without a
        // setModel call; the no-argument form leaves the model for the caller to set.
        if (inheritedBundle != null)
            setModel(inheritedBundle.getModel());
    }

    public void run()
    {
        if (_inheritedBundle != null)
        {
            // Views are disabled before the request so that nothing else edits the model while the
            // update is pending.
            ViewStateUtility.disable();
            // Passes the inherited bundle's own file and name, with true where addBundle passes
            // false, so the controller declares a bundle that matches the inherited one.
            getModel().getController().requestAddMessageBundle(_inheritedBundle.getBundleArtifact(),
                    _inheritedBundle.getBundleName(), true);
            return;
        }

        new SwingDialogLauncher()
        {
            private MessageBundleDialog _dlg;

            // The dialog is kept in a field so that postProcess can read the user's choice and the
            // location from it.
            protected JDialog newSwingDialog(Frame parent)
            {
                return _dlg = new MessageBundleDialog(parent, AddMessageBundleAction.this);
            }

            protected String getWindowTaskBarTitle()
            {
                return getMessageBundleDialogTitle();
            }

            protected void postProcess()
            {
                // Any choice other than OK adds nothing.
                if (_dlg.getSelectionOption() == JOptionPane.OK_OPTION)
                    addBundle(_dlg.getMessageBundleLocation());
            }
        }.run();
    }

    /**
     * Adds the bundle file at the given file system location, creating the file if it is missing.
     */
    private void addBundle(String location)
    {
        // The dialog returns a file system path; getFileForLocation maps it to the workspace file
        // at that location.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(location));
        IController controller = getModel().getController();
        try
        {
            // The file is created before anything is requested. On failure the error is logged and
            // the method returns, so the controller is never asked to use a file that could not be
            // created.
            MessageBundleUtil.createResourceFile(file, getModel().getProject());
        }
        catch (CoreException e)
        {
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
            return;
        }
        // A null name makes the bundle the default one. Only when the controller already has a
        // default does the new bundle get a name: the file name without its extension, e.g.
        // /proj/src/labels.properties gives labels.
        String name = controller.getMessageBundle(null) == null ? null
                : file.getFullPath().removeFileExtension().lastSegment();
        ViewStateUtility.disable();
        controller.requestAddMessageBundle(file, name, false);
    }

    public String getMessageBundleDialogTitle()
    {
        return _resourceLoader.resource("dlg-title"); //$NON-NLS-1$
    }

    /**
     * The folder of the controller file, as a file system path.
     */
    public String getRootMessageBundleDir()
    {
        // The dialog's starting folder. For a controller at /proj/src/foo/FooController.java it is
        // the local file system path of /proj/src/foo.
        return getModel().getFile().getParent().getLocation().toOSString();
    }

    public IPageFlowModel getPageFlowModel()
    {
        return getModel();
    }
}
