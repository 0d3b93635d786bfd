/*
 * Runs this bundle's test classes once the workbench has started. earlyStartup queues runAll on
 * the UI thread, and testClasses finds, filters and loads the classes. runAll then runs them with
 * JUnit, prints a line per test and the totals, and closes the workbench.
 */
package com.bea.workshop.netui.ui.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle (or those the system property netui.tests names, comma-separated)
 * in the UI thread once the workbench is up, prints one line a test and the closing line
 * "N passed, N failed", then closes the workbench.
 */
public class TestRunner implements IStartup {

    public void earlyStartup() {
        // earlyStartup is not called on the UI thread; asyncExec queues the run there, where the
        // tests can drive widgets, and returns at once.
        PlatformUI.getWorkbench().getDisplay().asyncExec(this::runAll);
    }

    private void runAll() {
        int passed = 0, failed = 0;
        try {
            JUnitCore junit = new JUnitCore();
            junit.addListener(new RunListener() {
                public void testFinished(Description description) {
                    System.out.println("ran " + description.getDisplayName());
                }

                public void testFailure(Failure failure) {
                    System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
                }
            });
            Result result = junit.run(testClasses().toArray(new Class<?>[0]));
            failed = result.getFailureCount();
            // getRunCount includes failures, so passed is the rest: 5 run with 2 failures prints
            // "3 passed, 2 failed".
            passed = result.getRunCount() - failed;
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            failed++;
        }
        System.out.println(passed + " passed, " + failed + " failed");
        PlatformUI.getWorkbench().close();
    }

    private static List<Class<?>> testClasses() throws ClassNotFoundException {
        Bundle bundle = FrameworkUtil.getBundle(TestRunner.class);
        List<String> names = new ArrayList<String>();
        // findEntries searches /com recursively and may return null, which the loop treats as no
        // classes; an entry /com/x/FooTest.class becomes com.x.FooTest.
        for (Enumeration<URL> e = bundle.findEntries("/com", "*Test.class", true); e != null && e.hasMoreElements();) {
            String path = e.nextElement().getPath();
            names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
        }
        Collections.sort(names);
        String only = System.getProperty("netui.tests");
        if (only != null) {
            // Commas around the list and around the simple name make only whole names match: with
            // netui.tests=WizardTest, PluginTest is dropped since ",PluginTest," is not in
            // ",WizardTest,".
            names.removeIf(n -> !("," + only + ",").contains("," + n.substring(n.lastIndexOf('.') + 1) + ","));
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String name : names) {
            classes.add(bundle.loadClass(name));
        }
        return classes;
    }
}
