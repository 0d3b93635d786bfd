/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.usagetrack.startup;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Holds the usage tracker. Counters are kept in the instance preferences of the stub bundle, one
 * node per plug-in under "usage"; nothing is sent anywhere.
 */
public class UsageTrackStartupPlugin {

    private static final String NODE = "com.bea.workshop.stubs";
    private static final UsageTrackStartupPlugin _default = new UsageTrackStartupPlugin();

    private final IUsageTracker _tracker = new PreferenceUsageTracker();

    private UsageTrackStartupPlugin() {
    }

    public static UsageTrackStartupPlugin getDefault() {
        return _default;
    }

    public IUsageTracker getTracker() {
        return _tracker;
    }

    private static class PreferenceUsageTracker implements IUsageTracker {

        public synchronized void track(String pluginId, Runnable update) {
            try {
                update.run();
                node(pluginId).flush();
            } catch (RuntimeException | BackingStoreException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }

        public Long getNamedLong(String pluginId, String key) {
            String value = node(pluginId).get(key, null);
            try {
                return value == null ? null : Long.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public void setNamedLong(String pluginId, String key, long value) {
            node(pluginId).putLong(key, value);
        }

        private static IEclipsePreferences node(String pluginId) {
            return (IEclipsePreferences) InstanceScope.INSTANCE.getNode(NODE).node("usage").node(pluginId);
        }
    }
}
