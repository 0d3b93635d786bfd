/*
 * Inserts a control into the backing file of a Faces page chosen in the explorer. selectionChanged
 * resolves a FacesCategoryControls selection to a backing file, going through its page reference
 * and the page model. It stores that file and enables the action only when one is found. run then
 * starts the insert-control flow on the backing file's Java type and its project. The stored
 * backing file is the only state shared between the two calls.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.controls.ui.util.InsertControlUtil;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.pageflow.FacesCategoryControls;

import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PfViewInsertBackingFileControl implements IObjectActionDelegate
{
    /**
     * Stays null until a selection resolves a backing file, and run does nothing while it is null.
     */
    private IBackingFile _backingFile = null;

    public void run(IAction action)
    {
        if (_backingFile != null)
        {
            IType backingFileType = _backingFile.getArtifact();
            // Both the project and the compilation unit come from the backing file's Java type.
            int dialogResult = InsertControlUtil.insertControl(
                    backingFileType.getJavaProject().getProject(),
                    backingFileType.getCompilationUnit());

            if (dialogResult == Window.OK)
            {
                // The view state utility is disabled only when the dialog returns OK, so a cancel
                // leaves it untouched.
                ViewStateUtility.disable();
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        // Selections of any other kind leave the stored backing file and the enabled state as they
        // were.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()
                && ((IStructuredSelection)selection)
                        .getFirstElement() instanceof FacesCategoryControls)
        {
            FacesCategoryControls fcc = (FacesCategoryControls)((IStructuredSelection)selection)
                    .getFirstElement();

            IPageReference facesPage = fcc.getFacesPageReference();

            // Cleared before resolving so that a null page reference or page model leaves the
            // action disabled rather than pointing at a stale file.
            _backingFile = null;

            if (facesPage != null)
            {
                IPageModel pageModel = PageManager.getPageModel(facesPage
                        .getFile());

                if (pageModel != null)
                {
                    _backingFile = pageModel.getBackingFile();
                }
            }

            action.setEnabled(_backingFile != null);
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {

    }
}
