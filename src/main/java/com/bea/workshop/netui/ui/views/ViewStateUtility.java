/*
 * Temporarily disables the Page Flow Explorer, flow editor and overview of a workbench window. It
 * also arms an SWT timer that re-enables them after a timeout in case nobody calls enable. Each
 * window has at most one pending timer in _timerMap; enable removes it and marks it done, so when
 * it fires later it does nothing.
 */
package com.bea.workshop.netui.ui.views;

import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class should be used to disable (and then re-enable) the Page Flow UI views.
 * Disabled views are re-enabled automatically after a timeout if they are not re-enabled explicitly.
 */
public class ViewStateUtility {
    
    
    /**
     * Milliseconds, as passed to Display.timerExec.
     */
    private static int REENABLE_TIME = 4000;
    private static Map<IWorkbenchWindow, ReenableViewsTimer> _timerMap = new HashMap<IWorkbenchWindow, ReenableViewsTimer>();
    
    public static synchronized void disable() {
        // Runs synchronously on the UI thread, because the active window lookup and the widgets
        // being disabled belong to that thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                ViewStateUtility.setEnabled(activeWindow, false);
                final ReenableViewsTimer oldTimer = _timerMap.get(activeWindow);
                // A window that is already disabled keeps its first timer, so repeated disable
                // calls do not push the timeout back: it still fires 4000 ms after the first call.
                if (oldTimer == null) {
                    final ReenableViewsTimer timer = new ReenableViewsTimer(activeWindow);
                    _timerMap.put(activeWindow, timer);
                    Display.getDefault().timerExec(REENABLE_TIME, timer);
                } 
            }
        });
    }
    
    public static void enable(IWorkbenchWindow window) {
        ViewStateUtility.setEnabled(window, true);
        // Removing the entry lets a later disable start a fresh timer.
        final ReenableViewsTimer oldTimer = _timerMap.remove(window);
        if (oldTimer != null) {
            oldTimer._haveViewsBeenReenabled = true;
        }
    }

    private static void setEnabled(IWorkbenchWindow window, boolean enabled) {
        //PageFlowExplorer
        if (PageFlowExplorer.isOpen(window)) {
            PageFlowExplorer pfe = PageFlowExplorer.getExplorer(window);
            pfe.getViewer().getTree().getParent().setEnabled(enabled);
        }
        
        //FlowEditor
        if (FlowEditor.isOpen(window)) {
            FlowEditor fe = FlowEditor.getFlowEditor(window);
            fe.getMainComposite().setEnabled(enabled);
        } 
        
        //Overview
        if (Overview.isOpen(window)){
            Overview ow = Overview.getOverview(window);
            ow.setEnabled(enabled);
        }
    }
    
    // re-enables the views of a window unless that has already been done
    private static class ReenableViewsTimer implements Runnable {
        private final IWorkbenchWindow _window;
        private boolean _haveViewsBeenReenabled = false;
        private ReenableViewsTimer(IWorkbenchWindow window) {
            assert (window != null);
            _window = window;
        }
        public void run() {
            // When fired, this calls enable, which also removes this timer from the map.
            if (!_haveViewsBeenReenabled) {
                ViewStateUtility.enable(_window);    
            }
            
        }
    }
}
