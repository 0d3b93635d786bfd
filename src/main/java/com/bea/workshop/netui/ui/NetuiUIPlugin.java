/*
 * Keeps the running plug-in instance in a static field from start to stop, so getDefault() returns
 * it only while the bundle is active and null before start or after stop.
 */
package com.bea.workshop.netui.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The page flow tools plug-in: its bundle, its preference store and its id.
 */
public class NetuiUIPlugin extends AbstractUIPlugin {

    private static final String PLUGIN_ID = "com.bea.workshop.netui.ui";

    private static NetuiUIPlugin _plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        _plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops the bundle, so the instance is not handed out while
        // it shuts down.
        _plugin = null;
        super.stop(context);
    }

    public static NetuiUIPlugin getDefault() {
        return _plugin;
    }

    public static String getPluginID() {
        return PLUGIN_ID;
    }
}
