package com.bea.workshop.netui.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the page flow core plug-in: the activator of the bundle that holds the working
 * replacements of the plug-in's outside code. Its log is where the core classes report.
 */
public class NetuiPlugin extends Plugin {

    private static NetuiPlugin _plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        _plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        _plugin = null;
        super.stop(context);
    }

    public static NetuiPlugin getDefault() {
        return _plugin;
    }
}
