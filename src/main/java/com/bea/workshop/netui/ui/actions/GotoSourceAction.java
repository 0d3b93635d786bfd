/*
 * Opens an editor positioned on a source location, given either a JDT AST node with its file or an
 * existing resource marker. With a marker, run opens the editor on that marker directly. Otherwise
 * it derives a character offset from the node and creates a TEXT marker at that offset to open the
 * editor there. Both paths first need a workbench page; when none is found, the file is opened
 * through the JDT OpenAction so a page can be found, and if that still fails the user is told and
 * nothing else happens.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.ui.actions.OpenAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * This class is an {@link org.eclipse.jface.action.Action} that will
 * cause the source code associated with a given {@link ASTNode}
 * to be opened in the assocated source editor.
 */
public class GotoSourceAction
    extends Action
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(GotoSourceAction.class);

    private ASTNode _srcNode = null;
    private IFile   _srcFile = null;
    private IMarker _marker  = null;

    public GotoSourceAction(ASTNode srcNode, IFile srcFile)
    {
        this(_resourceLoader.resource("text"), srcNode, srcFile);
    }

    public GotoSourceAction(String text, ASTNode srcNode, IFile srcFile)
    {
        this.setText(text);
        _srcNode = srcNode;
        _srcFile = srcFile;
        // Enabled only when a node is given; the file is not checked here, though run asserts it
        // is non-null.
        this.setEnabled(_srcNode != null);
    }

    public GotoSourceAction(IMarker marker)
    {
        this.setText(_resourceLoader.resource("text"));
        _marker = marker;
        // The file is taken from the marker's resource and cast to IFile, and the action is
        // enabled only when both marker and file are present.
        if (_marker != null)
            _srcFile = (IFile)_marker.getResource();
        this.setEnabled(_srcFile != null  &&  _marker != null);
    }

    public void run()
    {
        assert _srcFile != null;

        if (_marker != null)
        {
            openFileAtMarker(_srcFile, _marker);
        }
        else
        {
            int startPos = -1;

            if (_srcNode instanceof MethodDeclaration)
            {
                MethodDeclaration md = (MethodDeclaration)_srcNode;
                Block body = md.getBody();
                // For a method with a body the position is the start of the body; abstract or
                // interface methods have no body, so the declaration's own start is used.
                startPos = ((body != null) ? body.getStartPosition() : md.getStartPosition());
            }
            else if (_srcNode instanceof NormalAnnotation)
            {
                startPos = ((NormalAnnotation)_srcNode).getStartPosition();
            }
            else if (_srcNode instanceof TypeDeclaration)
            {
                startPos = ((TypeDeclaration)_srcNode).getStartPosition();
            }
            else if (_srcNode instanceof FieldDeclaration)
            {
                startPos = ((FieldDeclaration)_srcNode).getStartPosition();

            }
            else assert false : "Unhandled type for src element: " + _srcNode.getClass().getName();
            // Only the four node types above set startPos; any other type leaves it at -1.
            assert startPos > -1;

            openFileAtPos(_srcFile, startPos);
        }
    }

    static void openFileAtPos(IFile srcFile, int startPos)
    {
        try
        {
            IWorkbenchPage page = getWorkbencPageForFile(srcFile);
            if (page == null) return;

            // A new TEXT marker whose start and end are both startPos makes IDE.openEditor place
            // the caret at that offset, e.g. offset 120 opens the editor with the cursor at
            // character 120 of the file.
            IMarker marker = srcFile.createMarker(IMarker.TEXT);
            marker.setAttribute(IMarker.CHAR_START, startPos);
            marker.setAttribute(IMarker.CHAR_END, startPos);
            IDE.openEditor(page, marker, OpenStrategy.activateOnOpen());
        }
        catch (Exception x)
        {
            // Any failure on this path, including marker creation, is logged and reported in an
            // error dialog rather than thrown to the caller.
            LoggingService.logException(NetuiUIPlugin.getDefault(), x);
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    _resourceLoader.resource("except-dlg-title"),
                                    _resourceLoader.resource("except-dlg-msg"));
        }
    }

    static void openFileAtMarker(IFile srcFile, IMarker marker)
    {
        try
        {
            IWorkbenchPage page = getWorkbencPageForFile(srcFile);
            if (page == null) return;

            IDE.openEditor(page, marker, OpenStrategy.activateOnOpen());
        }
        catch (PartInitException x)
        {
            // Only PartInitException from opening the editor is caught here, since this path
            // creates no marker.
            LoggingService.logException(NetuiUIPlugin.getDefault(), x);
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    _resourceLoader.resource("except-dlg-title"),
                                    _resourceLoader.resource("except-dlg-msg"));
        }
    }

    private static IWorkbenchPage getWorkbencPageForFile(IFile srcFile)
    {
        IWorkbenchPage page = WorkbenchUtil.getWorkbenchPageForFileInput();
        if (page == null)
        {
            // NOTE: no editors are currently open, so have the Workbench open a source
            // editor on the Page flow file.
            IWorkbenchSite wbSite = WorkbenchUtil.getActiveWorkbenchSite();
            assert wbSite != null;
            // Opening the file through JDT's OpenAction creates an editor, so the second lookup
            // below can find a page.
            new OpenAction(wbSite).run(new Object[]{srcFile});
            page = WorkbenchUtil.getWorkbenchPageForFileInput();
            if (page == null)
            {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                              _resourceLoader.resource("except-dlg-title"),
                                              _resourceLoader.resource("except-no-editor-msg"));
                // Callers treat a null page as a signal to return without opening anything; the
                // information dialog has already told the user.
                return null;
            }
        }
        return page;
    }
}
