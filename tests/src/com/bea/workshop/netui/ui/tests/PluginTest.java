/*
 * Checks that both plug-in singletons exist and that the UI plug-in's bundle, found by its own id,
 * is ACTIVE.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

/**
 * The plug-in and its stand-ins load in the host workbench.
 */
public class PluginTest {

    @Test
    public void bundlesResolveAndThePlugInStarts() {
        assertNotNull(NetuiUIPlugin.getDefault());
        // ACTIVE means the bundle has started, not just resolved.
        assertEquals(Bundle.ACTIVE, Platform.getBundle(NetuiUIPlugin.getPluginID()).getState());
        assertNotNull(NetuiPlugin.getDefault());
    }
}
