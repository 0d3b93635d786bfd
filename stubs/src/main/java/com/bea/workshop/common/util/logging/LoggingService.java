/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Writes messages to the log of the given plug-in. Without a plug-in (outside OSGi, or before it
 * started) the stub bundle's log is used, and without that standard error. Debug messages are
 * written only while the plug-in is debugging or the system property
 * {@value #DEBUG_PROPERTY} is true.
 */
public class LoggingService {

    public static final String DEBUG_PROPERTY = "com.bea.workshop.debug";

    public static void logDebug(Plugin plugin, String message) {
        if ((plugin != null && plugin.isDebugging()) || Boolean.getBoolean(DEBUG_PROPERTY)) {
            log(plugin, IStatus.INFO, message, null);
        }
    }

    public static void logInfo(Plugin plugin, String message) {
        log(plugin, IStatus.INFO, message, null);
    }

    public static void logWarning(Plugin plugin, String message) {
        log(plugin, IStatus.WARNING, message, null);
    }

    public static void logError(Plugin plugin, String message) {
        log(plugin, IStatus.ERROR, message, null);
    }

    public static void logFatal(Plugin plugin, String message) {
        log(plugin, IStatus.ERROR, message, null);
    }

    public static void logFatal(Plugin plugin, Throwable t) {
        log(plugin, IStatus.ERROR, String.valueOf(t.getMessage()), t);
    }

    public static void logException(Plugin plugin, Throwable t) {
        log(plugin, IStatus.ERROR, String.valueOf(t.getMessage()), t);
    }

    private static void log(Plugin plugin, int severity, String message, Throwable t) {
        if (plugin == null) {
            plugin = NetuiPlugin.getDefault();
        }
        if (plugin == null || plugin.getBundle() == null) {
            System.err.println(message);
            if (t != null) {
                t.printStackTrace();
            }
            return;
        }
        plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, t));
    }
}
