/*
 * Builds throwaway Eclipse projects from files packed under the test bundle's data/ folder, and
 * drives the workbench UI for tests. project() recreates a Java project, copies every bundle entry
 * into it, sets a src/ source folder plus the JRE container, then runs the event loop so the
 * workbench can react to the new resources. The SWT helpers walk control trees recursively to find
 * dialog buttons by the id stored as their data, press them, and read menu texts. spin and
 * waitUntil use Display.getCurrent(), so callers must be on the UI thread.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Test workspace helpers: page flow projects made from the files under data/, views, editors, and
 * waiting for the workbench while its event loop runs.
 */
public final class Fixture {

    private Fixture() {
    }

    /** A new Java project holding the files of data/<name> (src/ is its source folder), replacing any older one. */
    public static IProject project(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // An older project is deleted with force and its disk contents; open editors are closed
        // first, without saving, so none keeps showing a deleted file.
        if (project.exists()) {
            page().closeAllEditors(false);
            project.delete(true, true, null);
        }
        IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.create(description, null);
        project.open(null);
        Bundle bundle = FrameworkUtil.getBundle(Fixture.class);
        String root = "/data/" + name + "/";
        // With recursion on, findEntries lists folders as well as files. Folder paths end in "/"
        // and are skipped, because mkdirs creates folders as files need them. For example,
        // "/data/p/src/a/B.java" becomes "src/a/B.java" once root's length is cut off.
        for (Enumeration<URL> e = bundle.findEntries(root, "*", true); e.hasMoreElements();) {
            String path = e.nextElement().getPath().substring(root.length());
            if (!path.endsWith("/")) {
                try (InputStream in = bundle.getEntry(root + path).openStream()) {
                    IFile file = project.getFile(path);
                    mkdirs(file.getParent());
                    file.create(in, true, null);
                }
            }
        }
        // src/ is made even when data/<name> holds no files under it, so the source entry below
        // names a folder that exists.
        mkdirs(project.getFolder("src"));
        IJavaProject javaProject = JavaCore.create(project);
        // The output folder is bin/, which is not created here.
        javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(project.getFullPath().append("src")),
                JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))}, project.getFullPath().append("bin"), null);
        // The refresh and the short spin give workspace listeners a chance to run before the test
        // uses the project.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        spin(200);
        return project;
    }

    /**
     * Creates missing folders top-down by recursing to the parent first. It stops at the project,
     * which is not an IFolder, or at a folder that already exists.
     */
    private static void mkdirs(Object container) throws CoreException {
        if (container instanceof IFolder && !((IFolder) container).exists()) {
            mkdirs(((IFolder) container).getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    public static IFile file(IProject project, String path) {
        return project.getFile(new Path(path));
    }

    /** The file's text (UTF-8). */
    public static String text(IFile file) {
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any read or close failure becomes an AssertionError, so the calling test fails.
            throw new AssertionError(e);
        }
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public static <T extends IViewPart> T view(String id, Class<T> type) throws Exception {
        return type.cast(page().showView(id));
    }

    /** Opens the file in its editor, as a double-click in the Project Explorer does. */
    public static void open(IFile file) throws Exception {
        IDE.openEditor(page(), file, true);
        spin(200);
    }

    /** The menu's item texts without mnemonics ("" for separators). */
    public static List<String> texts(Menu menu) {
        List<String> texts = new ArrayList<String>();
        for (MenuItem item : menu.getItems()) {
            // Removes every '&', so "&Open" reads "Open" and "A&&B" reads "AB".
            texts.add(item.getText().replace("&", ""));
        }
        return texts;
    }

    /** The controls under the composite, at every depth. */
    public static List<Control> all(Composite parent) {
        List<Control> all = new ArrayList<Control>();
        for (Control c : parent.getChildren()) {
            all.add(c);
            if (c instanceof Composite) {
                // The order is depth-first: each composite comes before its own children.
                all.addAll(all((Composite) c));
            }
        }
        return all;
    }

    /** The dialog button with that id under the control, or null. */
    public static Button button(Control control, int id) {
        // The id is compared as an Integer against the control's data, and a control with null
        // data never matches.
        if (control instanceof Button && Integer.valueOf(id).equals(control.getData())) {
            return (Button) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                // The search is depth-first, and the first match in child order wins.
                Button found = button(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the dialog button with that id, which must be enabled. */
    public static void press(Shell shell, int id) {
        Button button = button(shell, id);
        // notifyListeners delivers the event even to a disabled button, so this assertion is the
        // only enabled check.
        assertTrue("button " + id + " enabled", button.isEnabled());
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the event loop until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Timeout example: the deadline is now + 20000 ms. The condition is tested before each 50
        // ms spin, so a condition that already holds returns without running the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            spin(50);
        }
    }

    /** Runs the event loop for about the given time. */
    public static void spin(long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // When no event is pending, a 20 ms timer makes sleep wake up so the end time is
                // checked again. Without it, sleep could block until some unrelated event arrives.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
