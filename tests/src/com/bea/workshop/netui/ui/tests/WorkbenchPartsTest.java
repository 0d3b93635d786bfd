/*
 * Checks the plug-in's workbench contributions from outside: the Explorer's run and debug
 * controls, the Page Flows preference page and its store, the project property pages and three
 * lightweight decorators. Dialogs the test opens itself are opened without blocking and worked
 * with click, which sends the Selection events a mouse would. Dialogs the code under test opens
 * are caught by answer, which records their title and labels in a list the test reads. _answers
 * keeps those lists so restore can end any poll still waiting, and restore also resets the two
 * dialog preferences after every test.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.actions.CreateGhostedArtifactAction;
import com.bea.workshop.netui.ui.decorators.FormBeanDecorator;
import com.bea.workshop.netui.ui.decorators.JSFBackingFileDecorator;
import com.bea.workshop.netui.ui.decorators.PageFlowDecorator;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

/**
 * The workbench parts around the views: run/debug on server, the Page Flows preference page and its
 * defaults, the project property pages and the file decorators.
 */
public class WorkbenchPartsTest {

    /**
     * The Explorer's view id, the one PerspectiveTest also expects in the Page Flow perspective.
     */
    private static final String EXPLORER = "com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer";

    /**
     * Every list answer has returned, so stopAnswering can end the polls of dialogs that never
     * came.
     */
    private final List<List<String>> _answers = new ArrayList<List<String>>();

    /** The Explorer's Run button and the controller's Debug menu item launch the controller file. */
    @Test
    public void runAndDebugOnServerLaunchTheControllerFile() throws Exception {
        IProject project = Fixture.project("parts");
        PageFlowExplorer explorer = Fixture.view(EXPLORER, PageFlowExplorer.class);
        IFile controller = Fixture.file(project, "src/flows/FlowsController.java");
        Fixture.open(controller);
        // Found by tooltip among the toolbars under the workbench shell; it turns on once the
        // Explorer shows the opened controller, hence the wait.
        ToolItem run = toolItem("Run on Server");
        Fixture.waitUntil("Run on Server enabled", run::isEnabled);

        // The answer is armed before the click, since the click blocks in the dialog it opens;
        // Shell::close dismisses it after it is recorded.
        List<String> dialog = answer(Shell::close);
        run.notifyListeners(SWT.Selection, new Event());
        // The recorded list is the dialog title followed by its non-empty labels; with no server
        // set up the run ends in this message.
        assertEquals(Arrays.asList("Run on Server", "No server is configured in this workbench, so "
                + controller.getFullPath() + " cannot be run on a server."), dialog);

        dialog = answer(Shell::close);
        controllerMenuItem(explorer, "Debug on Server").notifyListeners(SWT.Selection, new Event());
        assertEquals("Debug on Server", dialog.get(0));
        // Only part of the debug message is checked, through contains.
        assertTrue(dialog.get(1), dialog.get(1).contains(controller.getFullPath() + " cannot be debugged"));
    }

    /** Nested page flows and shared flows don't run by themselves, so run and debug are off. */
    @Test
    public void onlyTopLevelPageFlowsRunOnServer() throws Exception {
        IProject project = Fixture.project("parts");
        PageFlowExplorer explorer = Fixture.view(EXPLORER, PageFlowExplorer.class);
        Fixture.open(Fixture.file(project, "src/flows/FlowsController.java"));
        // Waits for the top-level controller first, so the off state checked below comes from the
        // nested and shared flows and not from an Explorer that has not caught up.
        Fixture.waitUntil("Debug on Server enabled", toolItem("Debug on Server")::isEnabled);
        for (String path : new String[] {"src/flows/sub/SubController.java", "src/shared/SharedStuff.java"}) {
            Fixture.open(Fixture.file(project, path));
            // Compares project-relative paths, so the checks run once the Explorer shows the file
            // just opened.
            Fixture.waitUntil(path + " shown", () -> explorer.getModel() != null
                    && explorer.getModel().getFile().getProjectRelativePath().toString().equals(path));
            assertFalse(path, toolItem("Run on Server").isEnabled());
            assertFalse(path, toolItem("Debug on Server").isEnabled());
            // The controller node's context menu must agree with the toolbar.
            assertFalse(path, controllerMenuItem(explorer, "Run on Server").isEnabled());
        }
    }

    /** The choices made on Window > Preferences > Page Flows are kept and decide the dialogs. */
    @Test
    public void preferencePageChoicesDecideTheDialogs() throws Exception {
        IProject project = Fixture.project("parts");
        PreferenceDialog dialog = preferencePage();
        // Never and Do not show are the labels of the two choices turned off here; OK stores them.
        click(radio(dialog.getShell(), "Never"));
        click(radio(dialog.getShell(), "Do not show"));
        click(button(dialog.getShell(), IDialogConstants.OK_ID));

        // With both off, neither action may open a dialog, so shown stays empty; stopAnswering
        // then ends its poll.
        List<String> shown = answer(Shell::close);
        resolvePageInputs(project, "list");
        createGhostPage(project, "show.jsp");
        assertEquals("no dialog", 0, shown.size());
        stopAnswering();

        // Reopening the page checks that the choices were stored, not only shown.
        dialog = preferencePage();
        assertTrue(radio(dialog.getShell(), "Never").getSelection());
        assertTrue(radio(dialog.getShell(), "Do not show").getSelection());
        dialog.close();
    }

    /** Restore Defaults brings back the defaults: ask before resolving page inputs, report the added ones. */
    @Test
    public void defaultsAskAndReport() throws Exception {
        IProject project = Fixture.project("parts");
        IPreferenceStore store = PageFlowPreferenceInitializer.get().getPreferenceStore();
        // DONTSHOW in both keys is the non-default state that Restore Defaults must undo.
        store.setValue(PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS, "DONTSHOW");
        store.setValue(PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS, "DONTSHOW");
        PreferenceDialog dialog = preferencePage();
        // JFace's "defaults" string is the label of the Restore Defaults button, so it is found by
        // text.
        click(button(dialog.getShell(), JFaceResources.getString("defaults")));
        assertTrue(radio(dialog.getShell(), "Prompt").getSelection());
        assertTrue(radio(dialog.getShell(), "Show").getSelection());
        click(button(dialog.getShell(), IDialogConstants.OK_ID));

        // The first dialog, asking to resolve the inputs, is answered No; the second, after the
        // page is created, reports the added inputs and is closed.
        List<String> shown = answer(s -> click(button(s, IDialogConstants.NO_ID)));
        resolvePageInputs(project, "list");
        assertEquals("Resolve Page Inputs", shown.get(0));
        shown = answer(Shell::close);
        createGhostPage(project, "show.jsp");
        assertEquals("Page Inputs Added", shown.get(0));
    }

    /** The two model source pages of Project > Properties store the choice and show it again. */
    @Test
    public void modelSourcePropertyPagesKeepTheChoice() throws Exception {
        IProject project = Fixture.project("parts");
        // Each row holds a property page id and the persistent property key it writes under the
        // qualifier com.bea.workshop.netui.ui.
        String[][] pages = {{"com.bea.workshop.netui.ui.properties.controllerFilesModel", "controllerFileModelSourceProperty"},
            {"com.bea.workshop.netui.ui.properties.backingFilesModel", "backingFileModelSourceProperty"}};
        for (String[] page : pages) {
            PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), project, page[0], null, null);
            // Not blocking lets open return, so the test works the dialog on the same thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            List<Button> radios = radios(dialog.getShell());
            assertEquals(page[0], 2, radios.size());
            // On this project the first of the two radios is selected; choosing the second stores
            // "saved".
            assertTrue(page[0], radios.get(0).getSelection());
            click(radios.get(1));
            click(button(dialog.getShell(), IDialogConstants.OK_ID));
            assertEquals(page[0], "saved", project.getPersistentProperty(new QualifiedName("com.bea.workshop.netui.ui", page[1])));

            dialog = PreferencesUtil.createPropertyDialogOn(shell(), project, page[0], null, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            // A new dialog reads the stored value back, so the second radio shows selected.
            assertTrue(page[0], radios(dialog.getShell()).get(1).getSelection());
            dialog.close();
        }
    }

    /** The enabled decorators mark page flows (global, nested, plain), form beans and JSF backing beans. */
    @Test
    public void decoratorsMarkPageFlowFormBeanAndBackingFiles() throws Exception {
        IProject project = Fixture.project("parts");
        // Each file maps to the one overlay all three decorators together should give it, null for
        // none; SharedStuff gets the plain page flow overlay.
        Map<String, ImageDescriptor> expected = new HashMap<String, ImageDescriptor>();
        expected.put("src/flows/FlowsController.java", PageFlowDecorator.PAGE_FLOW_DECORATOR);
        expected.put("src/flows/sub/SubController.java", PageFlowDecorator.NESTED_PAGE_FLOW_DECORATOR);
        expected.put("src/global/Global.java", PageFlowDecorator.GLOBAL_APP_DECORATOR);
        expected.put("src/shared/SharedStuff.java", PageFlowDecorator.PAGE_FLOW_DECORATOR);
        expected.put("src/beans/ItemForm.java", FormBeanDecorator.FORM_BEAN_DECORATOR);
        expected.put("src/beans/OtherForm.java", FormBeanDecorator.FORM_BEAN_DECORATOR);
        expected.put("src/flows/edit.java", JSFBackingFileDecorator.JSF_BACKING_FILE_DECORATOR);
        expected.put("src/util/Plain.java", null);
        expected.put("WebContent/flows/index.jsp", null);
        for (Map.Entry<String, ImageDescriptor> e : expected.entrySet()) {
            List<ImageDescriptor> overlays = new ArrayList<ImageDescriptor>();
            for (Class<?> type : new Class<?>[] {PageFlowDecorator.class, FormBeanDecorator.class, JSFBackingFileDecorator.class}) {
                // getLightweightLabelDecorator gives null for a decorator that is not enabled,
                // which the assert reports.
                ILightweightLabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
                        .getLightweightLabelDecorator(type.getName());
                assertNotNull(type.getName() + " enabled", decorator);
                decorator.decorate(Fixture.file(project, e.getKey()), recorder(overlays));
            }
            // All three decorators write into one list, so a file marked twice or by the wrong
            // decorator fails: the list must hold exactly the expected overlay.
            assertEquals(e.getKey(), e.getValue() == null ? Arrays.asList() : Arrays.asList(e.getValue()), overlays);
        }
    }

    /** Leaves the dialog preferences as a new workspace has them. */
    @After
    public void restore() {
        stopAnswering();
        resetPreferences();
    }

    /** Stops waiting for the dialogs that didn't come. */
    private void stopAnswering() {
        // Adding "none" makes the waiting poll return at its next tick instead of rescheduling
        // itself, so it cannot grab a modal shell of a later test.
        for (List<String> seen : _answers) {
            if (seen.isEmpty()) {
                seen.add("none");
            }
        }
    }

    private static Shell shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Answers the next dialog the code under test opens: the returned list gets its title and labels,
     * then the answer runs. Adding to the list before a dialog came stops the waiting.
     */
    private List<String> answer(Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        List<String> seen = new ArrayList<String>();
        _answers.add(seen);
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // The poll ends once the list has anything, whether a dialog was recorded or
            // stopAnswering ran.
            if (!seen.isEmpty()) {
                return;
            }
            Shell s = null;
            for (Shell shell : display.getShells()) {
                // Any visible application-modal shell counts, the last one found winning; unlike
                // the wizard tests' answer, shells open before are not excluded.
                if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0) {
                    s = shell;
                }
            }
            if (s != null) {
                // Title and labels are taken before the answer runs, since the answer may close
                // the shell.
                seen.add(s.getText());
                for (Control c : Fixture.all(s)) {
                    if (c instanceof Label && !((Label) c).getText().isEmpty()) {
                        seen.add(((Label) c).getText());
                    }
                }
                answer.accept(s);
            } else {
                display.timerExec(100, poll[0]);
            }
        };
        // The first look is 100 ms later; the caller then triggers the dialog, whose modal loop
        // runs the timers.
        display.timerExec(100, poll[0]);
        // The list comes back empty and fills later, so the caller reads it after the triggering
        // call returns.
        return seen;
    }

    private static ToolItem toolItem(String toolTip) {
        // Searches every control under the workbench shell and fails the test when no tool item
        // has the tooltip.
        for (Control c : Fixture.all(shell())) {
            if (c instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) c).getItems()) {
                    if (toolTip.equals(item.getToolTipText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no tool item " + toolTip);
    }

    /** The item of the controller node's context menu in the Explorer, shown by a right-click on the node. */
    private static MenuItem controllerMenuItem(PageFlowExplorer explorer, String text) {
        Tree tree = explorer.getViewer().getTree();
        // The controller is the first child of the first root node, checked to carry the page flow
        // model.
        TreeItem node = tree.getItem(0).getItem(0);
        assertTrue(node.getData() instanceof IPageFlowModel);
        tree.setSelection(node);
        Event click = new Event();
        click.button = 3;
        click.x = node.getBounds().x + 2;
        click.y = node.getBounds().y + 2;
        // A button-3 MouseUp just inside the node's bounds is sent as the right-click that fills
        // the tree's menu for the selection; the menu is hidden again, since only its items are
        // read.
        tree.notifyListeners(SWT.MouseUp, click);
        Menu menu = tree.getMenu();
        menu.setVisible(false);
        for (MenuItem mi : menu.getItems()) {
            if (text.equals(mi.getText())) {
                return mi;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static PreferenceDialog preferencePage() {
        // Opens the preferences dialog on the Page Flows page without blocking, so the caller
        // works it and closes it or presses OK.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), "com.bea.workshop.netui.ui.preferences", null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    private static void resetPreferences() {
        IPreferenceStore store = PageFlowPreferenceInitializer.get().getPreferenceStore();
        // setToDefault drops the stored values, so both keys read as the initializer's defaults
        // again.
        store.setToDefault(PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS);
        store.setToDefault(PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS);
    }

    /** Checks the forward's action outputs against its page's inputs, as linking a node to a page does. */
    private static void resolvePageInputs(IProject project, String forwardName) {
        IPageFlowModel model = PageFlowManager.getPageFlowModel(Fixture.file(project, "src/flows/FlowsController.java"));
        for (IForward forward : model.getModelObjectsByClass(IForward.class)) {
            if (forwardName.equals(forward.getName())) {
                // The launcher gets a new NetUIJSPBaseBean and the forward's destination, cast to
                // a page reference; the spin afterwards gives an armed answer time to find a
                // dialog.
                new ActionOutputResolutionLauncher(new NetUIJSPBaseBean(), forward, (IPageReference) forward.getDestination())
                        .requestUserResponse();
                Fixture.spin(300);
                return;
            }
        }
        throw new AssertionError("no forward " + forwardName);
    }

    /** Runs the ghosted page node's "Create" action. */
    private static void createGhostPage(IProject project, String path) {
        IPageFlowModel model = PageFlowManager.getPageFlowModel(Fixture.file(project, "src/flows/FlowsController.java"));
        IPageReference page = model.getPageReference(path);
        // The page must not exist yet, since the action is to create it.
        assertFalse(page.artifactExists());
        new CreateGhostedArtifactAction(page).run();
        Fixture.spin(300);
    }

    private static List<Button> radios(Composite parent) {
        List<Button> radios = new ArrayList<Button>();
        for (Control c : Fixture.all(parent)) {
            // Only visible radios are gathered, so those of hidden pages in the same dialog are
            // left out.
            if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0 && c.isVisible()) {
                radios.add((Button) c);
            }
        }
        return radios;
    }

    private static Button radio(Composite parent, String text) {
        for (Button b : radios(parent)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no radio button " + text);
    }

    /** The button with that id (dialog buttons) or text. */
    private static Button button(Composite parent, Object idOrText) {
        for (Control c : Fixture.all(parent)) {
            // Dialog buttons carry their JFace id as data, other buttons are matched by label; the
            // first match in traversal order wins.
            if (c instanceof Button && (idOrText.equals(c.getData()) || idOrText.equals(((Button) c).getText()))) {
                return (Button) c;
            }
        }
        throw new AssertionError("no button " + idOrText);
    }

    /** Clicks a button; a check box toggles, a radio button takes the selection from the others of its group. */
    private static void click(Button b) {
        if ((b.getStyle() & SWT.CHECK) != 0) {
            b.setSelection(!b.getSelection());
        } else if ((b.getStyle() & SWT.RADIO) != 0) {
            // Other selected buttons in the same parent are cleared and told with their own
            // Selection event, since setSelection sends none.
            for (Control c : b.getParent().getChildren()) {
                if (c instanceof Button && c != b && ((Button) c).getSelection()) {
                    ((Button) c).setSelection(false);
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
            b.setSelection(true);
        }
        // The event goes to every kind of button, after its selection state is set.
        b.notifyListeners(SWT.Selection, new Event());
        Fixture.spin(100);
    }

    private static IDecoration recorder(List<ImageDescriptor> overlays) {
        // A decoration that only records overlays into the list; prefix, suffix, colours and font
        // are ignored, and its context is null.
        return new IDecoration() {
            public void addPrefix(String prefix) {
            }

            public void addSuffix(String suffix) {
            }

            public void addOverlay(ImageDescriptor overlay) {
                overlays.add(overlay);
            }

            public void addOverlay(ImageDescriptor overlay, int quadrant) {
                // An overlay placed in a quadrant must sit bottom right, or the test fails.
                assertEquals(IDecoration.BOTTOM_RIGHT, quadrant);
                overlays.add(overlay);
            }

            public void setForegroundColor(Color color) {
            }

            public void setBackgroundColor(Color color) {
            }

            public void setFont(Font font) {
            }

            public IDecorationContext getDecorationContext() {
                return null;
            }
        };
    }
}
