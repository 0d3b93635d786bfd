/*
 * Static helpers over the Eclipse workbench: finding a page or site from the open windows,
 * centering a window on the primary monitor, and registering a shell with context support. The
 * primary monitor is cached in a static field that setPrimaryMonitor fills once on the UI thread.
 * getLocationToCenterWindow reads that cache and fills it itself only when it is already running
 * on the UI thread.
 */
package com.bea.workshop.netui.ui.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IWorkbenchContextSupport;

public class WorkbenchUtil {

    /**
     * Shared by all callers and set at most once; it stays null until setPrimaryMonitor runs.
     */
    private static Monitor primary = null;

	/**
	 * Returns the active page of the first workbench window whose active editor has an IFileEditorInput.
	 * @return the matching workbench page or <code>null</code> if none is found
	 */
	public static IWorkbenchPage getWorkbenchPageForFileInput( ) {
		IWorkbenchWindow [] windows = PlatformUI.getWorkbench( ).getWorkbenchWindows( );

		// Windows are checked in the order the workbench returns them, and the first whose active
		// editor has an IFileEditorInput wins. Windows with no active editor are skipped.
		for ( IWorkbenchWindow win :  windows )
		{
			IWorkbenchPage curPage = win.getActivePage( ) ;

			IEditorPart activeEditor = curPage.getActiveEditor( ) ;
            if( activeEditor != null ) {
				// check to make sure the editor input is an IFileEditorInput
				if( activeEditor.getEditorInput( ) instanceof IFileEditorInput )
					return curPage ;
			}
		}

		return null ;
	}

    /**
     * Get the current workbench site or <code>null</code> if
     * one is not found (or is not yet available).
     *
     * @return the current IWorkbenchSite or <code>null</code>
     */
    public static IWorkbenchSite getActiveWorkbenchSite() {
        // Each step returns null at the first missing window, page or part instead of
        // dereferencing it.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return null;
        }

        IWorkbenchPage curPage = window.getActivePage();
        if (curPage == null) {
            return null;
        }

        IWorkbenchPart curPart = curPage.getActivePart();
        if (curPart == null) {
            return null;
        }

        return curPart.getSite();
    }

    /**
     * Sets a reference to the primary Monitor if it hasn't already been set. It needs to be called before getLocationToCenterWindow(Rectangle)
     * can be called.
     * <p/>
     * This method must be called from the UI thread.
     */
    public static void setPrimaryMonitor() {
        if (primary == null) {
            primary = Display.getDefault().getPrimaryMonitor();
        }
    }

    /**
     * Returns the location that centers a window of the given size on the primary monitor. As the primary monitor
     * <b>must</b> be set in the UI thread, it needs to be set before a call to this method can be made. If the
     * primary monitor has not been set this method will make a call to setPrimaryMonitor if it is being called on
     * the UI thread, but if it is not called on the UI thread this will throw an IllegalStateException.
     *
     * @param rect the bounds of the window to center
     * @return the location of the centered window
     */
    public static Point getLocationToCenterWindow(Rectangle rect) {
        if (primary == null) {
            // Reading the primary monitor from the Display must happen on the UI thread. Off that
            // thread an unset cache is therefore treated as an error instead of being filled.
            if (Display.getDefault().getThread() != Thread.currentThread()) {
            	throw new IllegalStateException("You need to set the primary monitor before getting the center locationm"); //$NON-NLS-1$
            }
            setPrimaryMonitor();
        }

        Rectangle bounds = primary.getBounds();
        // Only the size of rect is used; its x and y are ignored. For monitor bounds (0, 0, 1920,
        // 1080) and an 800 by 600 window, x = 560 and y = 240. A window wider than the monitor
        // gets a negative offset.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;

        return new Point(x, y);
    }
    /**
     * Registers a {@link Shell} with the workbench's context support.
     *
     * @param shell The shell to register.
     */
    public static final void registerShell(Shell shell) {
        IWorkbenchContextSupport contextSupport = PlatformUI.getWorkbench().getContextSupport();
        contextSupport.registerShell(shell, 2);
    }
}
