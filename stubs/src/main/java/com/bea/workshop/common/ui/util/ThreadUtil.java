/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the SWT user-interface thread.
 */
public class ThreadUtil {

    /** Runs the runnable on the UI thread and returns when it is done, whatever thread calls. */
    public static void ensureRunOnUIThread(Runnable runnable) {
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display.getDefault().syncExec(runnable);
        }
    }
}
