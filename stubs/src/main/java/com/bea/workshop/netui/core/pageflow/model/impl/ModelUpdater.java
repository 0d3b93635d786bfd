/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Runs the updates of page flow models one after the other. When the workbench runs they are
 * posted to the UI thread (the views handle the models' events there), so a request returns before
 * the model reads the changed source; without a workbench they run at once. An update asked for
 * while another runs waits for it; several asks before it runs make one update.
 */
public final class ModelUpdater {

    private static final Set<PageFlowModel> PENDING = new LinkedHashSet<PageFlowModel>();
    private static boolean _draining;
    private static boolean _posted;

    public static void schedule(PageFlowModel model) {
        Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
        synchronized (PENDING) {
            PENDING.add(model);
            if (display != null) {
                if (!_posted) {
                    _posted = true;
                    display.asyncExec(ModelUpdater::drain);
                }
                return;
            }
        }
        drain();
    }

    private static void drain() {
        synchronized (PENDING) {
            _posted = false;
            if (_draining) {
                return;
            }
            _draining = true;
        }
        try {
            PageFlowModel next;
            while ((next = next()) != null) {
                try {
                    next.update();
                } catch (RuntimeException e) {
                    LoggingService.logException(NetuiPlugin.getDefault(), e);
                }
            }
        } finally {
            synchronized (PENDING) {
                _draining = false;
            }
        }
    }

    private static PageFlowModel next() {
        synchronized (PENDING) {
            Iterator<PageFlowModel> it = PENDING.iterator();
            if (!it.hasNext()) {
                return null;
            }
            PageFlowModel model = it.next();
            it.remove();
            return model;
        }
    }
}
