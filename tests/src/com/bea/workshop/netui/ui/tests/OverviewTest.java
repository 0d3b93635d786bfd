/*
 * Drives the Overview view with synthetic SWT mouse and key events, then checks its graph,
 * toolbar, menus and the source edits it makes. Each test opens a controller of a fixture project
 * and waits until the view's page flow model part has children. The helpers read node names from
 * the Label figures of those children, and links from their source connections. Both lists are
 * sorted, so assertions do not depend on layout order. Popup menus are caught by a display filter
 * on SWT.Show, and dialogs are answered by a timer that finds the new shell; tearDown puts
 * preferences, view and editors back.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Test;

import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.OverviewToolbarPane;
import com.bea.workshop.netui.ui.views.overview.OverviewUsageTracker;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;

/**
 * The Page Flow Overview: its graph, toolbar, menus and keyboard commands, and how the graph follows the source.
 */
public class OverviewTest {

    /**
     * Controller of the shop fixture project whose graph most tests read.
     */
    private static final String ORDERS = "src/orders/OrdersController.java";
    /**
     * Controller of the overview fixture project, whose flow has a destination of every kind and a
     * second controller beside it.
     */
    private static final String FLOWS = "src/flows/FlowsController.java";
    /**
     * Preference keys in the order prefs() reports them: zoom, tracing, link label, orientation.
     * The toolbar test's expected list follows this order, and tearDown resets each key.
     */
    private static final String[] PREFS = {"overview.zoom.setting", "overview.graph.tracing", "overview.link.label",
        "overview.graph.orientation"};

    /**
     * Menus the Show filter has seen since the last menu() call; menu() clears it before each
     * gesture and reads the last entry.
     */
    private final List<Menu> _menus = new ArrayList<Menu>();
    /**
     * Collects only Menu widgets, because the filter also receives Show events from other widgets.
     */
    private final Listener _menuListener = e -> {
        if (e.widget instanceof Menu) {
            _menus.add((Menu) e.widget);
        }
    };

    /**
     * Runs after each test, so one test's settings, open view or dirty editors never reach the
     * next.
     */
    @After
    public void tearDown() {
        // menu() adds the filter, so it is removed here; otherwise a later instance's menus would
        // be collected into this list.
        Display.getCurrent().removeFilter(SWT.Show, _menuListener);
        // The toolbar test changes all four settings, and the view reads them again when it
        // reopens, so each key goes back to its default.
        for (String key : PREFS) {
            store().setToDefault(key);
        }
        // Hiding the view makes the next overview() call create it afresh from the reset
        // preferences.
        IViewPart overview = Fixture.page().findView(Overview.VIEW_ID);
        if (overview != null) {
            Fixture.page().hideView(overview);
        }
        // false closes the editors without saving, so edits made by a test are dropped from the
        // editors.
        Fixture.page().closeAllEditors(false);
    }

    @Test
    public void overviewShowsThePageFlowAsAGraph() throws Exception {
        // The shop project's orders flow.
        Overview overview = overview("shop", ORDERS);
        // Sorted names: the controller file itself is a node, next to its actions and pages,
        // including one page that does not exist.
        assertEquals(Arrays.asList("OrdersController.java", "begin", "confirm.jsp", "handleError", "index.jsp", "missing.jsp",
                "submit"), nodes(overview));
        // Each link reads source->target by label text. The controller node has links of its own,
        // to handleError and index.jsp.
        assertEquals(Arrays.asList("OrdersController.java->handleError", "OrdersController.java->index.jsp",
                "begin->index.jsp", "confirm.jsp->begin", "handleError->index.jsp", "index.jsp->submit",
                "submit->confirm.jsp", "submit->missing.jsp"), links(overview));
        // Every name lies within what the canvas scrolls over, however small the view.
        Rectangle extent = overview.getMainFigureCanvas().getContents().getBounds();
        // Uses text bounds rather than figure bounds, so a name clipped at the canvas edge also
        // fails; the label text names the failing node.
        for (Object part : overview.getPageFlowModelPart().getChildren()) {
            Label label = (Label) ((GraphicalEditPart) part).getFigure();
            assertTrue(label.getText(), extent.contains(label.getTextBounds()));
        }
    }

    @Test
    public void toolbarSettingsApplyAreSavedCountedAndRestored() throws Exception {
        // Reads the four settings before changing them and after reopening the view.
        Overview overview = overview("shop", ORDERS);
        OverviewToolbarPane toolbar = overview.getToolbarPane();
        // Usage counters persist across tests, so only the increase from these starting values is
        // asserted.
        long tracing = count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_TRACING_ON_ID);
        long labels = count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_LABEL_ON_ID);
        // In the default west-to-east layout, begin lies to the left of the page it forwards to.
        assertTrue(bounds(overview, "begin").x < bounds(overview, "index.jsp").x);
        // Link names start hidden.
        assertFalse(linkLabel(overview, "submit", "success").isVisible());

        // Tracing, link names and layout each toggle with one left click on the left toolbar
        // canvas; zoom is set through the combo.
        click(toolbar.getLeftToolbarCanvas(), toolbar.getGraphTracingButton(), 1);
        click(toolbar.getLeftToolbarCanvas(), toolbar.getLinkLabelButton(), 1);
        click(toolbar.getLeftToolbarCanvas(), toolbar.getLayoutButton(), 1);
        pick(toolbar.getZoomCombo(), "150%");
        assertTrue(overview.isTracingEnabled());
        assertTrue(linkLabel(overview, "submit", "success").isVisible());
        // After the layout toggle the same pair is stacked top to bottom instead.
        assertTrue(bounds(overview, "begin").y < bounds(overview, "index.jsp").y);
        assertEquals("150%", overview.getZoomLevel());
        // Turning tracing on and labels on each add exactly one to their counters.
        assertEquals(tracing + 1, count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_TRACING_ON_ID));
        assertEquals(labels + 1, count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_LABEL_ON_ID));
        // Stored as strings in PREFS order; the last "true" is the vertical layout.
        assertEquals(Arrays.asList("150%", "true", "true", "true"), prefs());

        // Hiding and reopening checks that the settings come back from the store, both in the
        // view's state and in the zoom combo's text.
        Fixture.page().hideView(overview);
        overview = overview("shop", ORDERS);
        assertTrue(overview.isTracingEnabled() && overview.getLabelDisplayed() && !overview.isLayoutWestToEast());
        assertEquals("150%", overview.getZoomLevel());
        assertEquals("150%", overview.getToolbarPane().getZoomCombo().getText());
    }

    @Test
    public void menusOfElementsAndCanvasAndTheJumpToTheFlowEditor() throws Exception {
        Overview overview = overview("shop", ORDERS);
        // A visible Flow Editor is hidden first, so the menu item itself must bring it forward and
        // make it active.
        IViewPart flowEditor = Fixture.page().findView(FlowEditor.VIEW_ID);
        if (flowEditor != null) {
            Fixture.page().hideView(flowEditor);
        }
        // Right button (3) at 2,2, a corner with no node, yields the canvas menu rather than a
        // node's.
        Menu canvasMenu = menu(() -> clickAt(overview.getMainFigureCanvas(), 2, 2, 3));
        // The blank entry separates the zoom levels from the three toggles.
        assertEquals(Arrays.asList("200%", "150%", "100%", "75%", "50%", "Fit to Window", "", "Highlight Links of Selection",
                "Show Link Names", "Vertical Layout"), Fixture.texts(canvasMenu));

        // Right-clicking a node selects it before its menu opens.
        Menu menu = menu(() -> clickNode(overview, "handleError", 3));
        // A selection item prints as kind|name.
        assertEquals("[handler|handleError]", Arrays.toString(overview.getSelection()));
        assertTrue(Fixture.texts(menu).containsAll(Arrays.asList("Rename", "Delete", "Show in Flow Editor")));
        choose(menu, "Show in Flow Editor");
        FlowEditor editor = (FlowEditor) Fixture.page().findView(FlowEditor.VIEW_ID);
        assertSame(editor, Fixture.page().getActivePart());
        // The editor's focal node is the handler chosen in the Overview.
        assertEquals("handler|handleError", String.valueOf(editor.getFocalNode()));
    }

    @Test
    public void deleteButtonRemovesTheSelectedElementFromTheSource() throws Exception {
        // The project is kept so the controller's text can be read after the delete.
        IProject project = Fixture.project("shop");
        Overview overview = overview(project, ORDERS);
        OverviewToolbarPane toolbar = overview.getToolbarPane();
        // Delete stays disabled until something is selected.
        assertFalse(toolbar.getDeleteButton().isEnabled());
        clickNode(overview, "submit", 1);
        assertTrue(toolbar.getDeleteButton().isEnabled());
        // The timer is armed before the click, because the confirmation dialog opens inside the
        // click and blocks it until answered.
        List<String> dialog = answer("Yes");
        click(toolbar.getRightToolbarCanvas(), toolbar.getDeleteButton(), 1);
        // The graph follows the source change later, so it is awaited rather than read at once.
        Fixture.waitUntil("the graph without the forwards of submit", () -> !links(overview).contains("submit->confirm.jsp"));
        assertEquals("Confirm Delete", dialog.get(0));
        // The submit method is gone from the controller source itself, not only from the graph.
        assertFalse(Fixture.text(Fixture.file(project, ORDERS)).contains("submit("));
    }

    @Test
    public void exportSavesAnImageAndPrintAsksForAPrintMode() throws Exception {
        IProject project = Fixture.project("shop");
        Overview overview = overview(project, ORDERS);
        OverviewToolbarPane toolbar = overview.getToolbarPane();
        // Counters before the toolbar clicks; only their change is asserted.
        long exports = count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_EXPORT_ID);
        long prints = count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_PRINT_ID);
        // OK answers the export's dialog; the image is then expected at the project root, named
        // after the controller.
        answer("OK");
        click(toolbar.getRightToolbarCanvas(), toolbar.getExportButton(), 1);
        byte[] png = Fixture.file(project, "OrdersController.png").getContents().readAllBytes();
        // Bytes 1 to 3 of a PNG file signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals(exports + 1, count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_EXPORT_ID));

        // GTK always offers its "Print to File" printer, so printing starts with the print mode dialog.
        assertTrue(overview.getPrintAction().isEnabled());
        // Cancelling the print mode dialog prints nothing, so the print counter must stay
        // unchanged.
        List<String> dialog = answer("Cancel");
        click(toolbar.getRightToolbarCanvas(), toolbar.getPrintButton(), 1);
        assertEquals("Print Mode", dialog.get(0));
        assertEquals(prints, count(OverviewUsageTracker.OVERVIEW_USAGE_TRACK_PRINT_ID));
    }

    @Test
    public void pageFlowListSwitchesToAnotherFlow() throws Exception {
        // The overview project holds two controllers, so the flow list has a choice.
        Overview overview = overview("overview", FLOWS);
        // The navigator canvas is taken as the first child of the composite that holds the left
        // toolbar canvas.
        FigureCanvas navigator = (FigureCanvas) overview.getToolbarPane().getLeftToolbarCanvas().getParent().getChildren()[0];
        IFigure listButton = null;
        // The last Clickable figure among the navigator's contents is taken as the list button.
        for (Object child : navigator.getContents().getChildren()) {
            if (child instanceof Clickable) {
                listButton = (IFigure) child;
            }
        }
        // A final copy, because the lambda below can capture only an effectively final local.
        IFigure button = listButton;
        Menu menu = menu(() -> click(navigator, button, 1));
        // The menu lists every controller of the project by its workspace path.
        assertEquals(Arrays.asList("/overview/src/flows/FlowsController.java", "/overview/src/other/OtherController.java"),
                Fixture.texts(menu));
        choose(menu, "/overview/src/other/OtherController.java");
        // Choosing another flow both redraws the graph and opens that controller in the active
        // editor.
        Fixture.waitUntil("the other flow", () -> nodes(overview).equals(Arrays.asList("begin", "index.jsp")));
        assertEquals("OtherController.java", ((IFileEditorInput) Fixture.page().getActiveEditor().getEditorInput()).getName());
    }

    @Test
    public void keysShowTheMenusAndOpenTheSelection() throws Exception {
        Overview overview = overview("shop", ORDERS);
        FigureCanvas canvas = overview.getMainFigureCanvas();
        // A node is selected first, so Shift+F10 opens that node's menu.
        clickNode(overview, "index.jsp", 1);
        assertTrue(Fixture.texts(menu(() -> key(canvas, SWT.SHIFT, SWT.F10))).contains("Show in Flow Editor"));
        // Ctrl+Shift+F10 opens the canvas menu instead, recognised by its layout toggle.
        assertTrue(Fixture.texts(menu(() -> key(canvas, SWT.CTRL | SWT.SHIFT, SWT.F10))).contains("Vertical Layout"));
        // Ctrl+Enter opens the selected page in an editor.
        key(canvas, SWT.CTRL, SWT.CR);
        assertEquals("index.jsp", ((IFileEditorInput) Fixture.page().getActiveEditor().getEditorInput()).getName());
    }

    // Faults and branches

    @Test
    public void graphShowsEveryKindOfDestinationByName() throws Exception {
        // A flow whose forwards reach every kind of destination.
        Overview overview = overview("overview", FLOWS);
        // Each destination becomes a node under the name the graph gives it, including one shown
        // as (unspecified).
        assertEquals(Arrays.asList("(unspecified)", "/other/OtherController.jpf", "again", "back", "begin", "decide",
                "finish", "flowDone", "index.jsp", "layout", "mainLayout", "previousPage", "visit"), nodes(overview));
        // Only these links are required; the graph may hold others.
        assertTrue(links(overview).containsAll(Arrays.asList("again->begin", "back->previousPage", "decide->(unspecified)",
                "finish->flowDone", "index.jsp->finish", "layout->mainLayout", "visit->/other/OtherController.jpf")));
    }

    @Test
    public void graphFollowsPageAndControllerEditsKeepingTheSelection() throws Exception {
        IProject project = Fixture.project("shop");
        Overview overview = overview(project, ORDERS);
        // Selects submit so the test can check that the selection outlives the rebuild.
        clickNode(overview, "submit", 1);
        IFile page = Fixture.file(project, "WebContent/orders/confirm.jsp");
        // Pointing the page's action at submit instead of begin must move the page's link in the
        // graph.
        write(page, Fixture.text(page).replace("action=\"begin\"", "action=\"submit\""));
        Fixture.waitUntil("the new page link", () -> links(overview).contains("confirm.jsp->submit"));
        assertFalse(links(overview).contains("confirm.jsp->begin"));
        // Still one selected item, and it is still submit, though its text goes on after
        // action|submit|.
        assertEquals(1, overview.getSelection().length);
        assertTrue(overview.getSelection()[0].toString().startsWith("action|submit|"));

        IFile controller = Fixture.file(project, ORDERS);
        String source = Fixture.text(controller);
        // Breaking the class keyword leaves the source unparsable, which empties the graph and
        // disables the zoom combo.
        write(controller, source.replace("public class OrdersController", "public clas OrdersController"));
        Fixture.waitUntil("an empty graph", () -> overview.getPageFlowModelPart().getChildren().isEmpty());
        assertFalse(overview.getToolbarPane().getZoomCombo().isEnabled());
        // Writing back the saved text brings back both the graph and the combo.
        write(controller, source);
        Fixture.waitUntil("the graph again", () -> nodes(overview).contains("submit"));
        assertTrue(overview.getToolbarPane().getZoomCombo().isEnabled());
    }

    private Overview overview(String project, String controller) throws Exception {
        return overview(Fixture.project(project), controller);
    }

    private Overview overview(IProject project, String controller) throws Exception {
        Fixture.open(Fixture.file(project, controller));
        Overview overview = Fixture.view(Overview.VIEW_ID, Overview.class);
        // The part is null until a model is built, so it is checked before its children are read.
        Fixture.waitUntil("the graph", () -> overview.getPageFlowModelPart() != null
                && !overview.getPageFlowModelPart().getChildren().isEmpty());
        // A fixed pause after the first nodes appear, before tests read figures.
        Fixture.spin(300);
        return overview;
    }

    /**
     * Sorted label texts of the top-level parts; a name used twice appears twice.
     */
    private static List<String> nodes(Overview overview) {
        List<String> names = new ArrayList<String>();
        for (Object part : overview.getPageFlowModelPart().getChildren()) {
            names.add(((Label) ((GraphicalEditPart) part).getFigure()).getText());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Only source connections are walked, so each link is listed once, from the node where it
     * starts.
     */
    private static List<String> links(Overview overview) {
        List<String> links = new ArrayList<String>();
        for (Object part : overview.getPageFlowModelPart().getChildren()) {
            for (Object link : ((GraphicalEditPart) part).getSourceConnections()) {
                links.add(name(((ConnectionEditPart) link).getSource()) + "->" + name(((ConnectionEditPart) link).getTarget()));
            }
        }
        Collections.sort(links);
        return links;
    }

    private static String name(Object part) {
        return ((Label) ((GraphicalEditPart) part).getFigure()).getText();
    }

    /**
     * First part whose label matches. When none does, it fails the test instead of returning null.
     */
    private static GraphicalEditPart node(Overview overview, String name) {
        for (Object part : overview.getPageFlowModelPart().getChildren()) {
            if (name(part).equals(name)) {
                return (GraphicalEditPart) part;
            }
        }
        throw new AssertionError("no node " + name);
    }

    private static Rectangle bounds(Overview overview, String name) {
        return node(overview, name).getFigure().getBounds();
    }

    /**
     * Searches only links leaving origin, matched by their label text.
     */
    private static Label linkLabel(Overview overview, String origin, String label) {
        for (Object link : node(overview, origin).getSourceConnections()) {
            Label linkLabel = ((OverviewLinkFigure) ((GraphicalEditPart) link).getFigure()).getLinkLabel();
            if (linkLabel.getText().equals(label)) {
                return linkLabel;
            }
        }
        throw new AssertionError("no link " + label);
    }

    /** Scrolls the node into view and clicks it with the given mouse button. */
    private static void clickNode(Overview overview, String name, int button) {
        GraphicalEditPart part = node(overview, name);
        // Scrolls first, because click() uses absolute coordinates that must land inside the
        // visible canvas.
        overview.getViewer().reveal(part);
        Fixture.spin(100);
        click(overview.getMainFigureCanvas(), part.getFigure(), button);
    }

    private static void click(FigureCanvas canvas, IFigure figure, int button) {
        // A copy, because translateToAbsolute changes the rectangle in place and must not move the
        // figure.
        Rectangle r = figure.getBounds().getCopy();
        figure.translateToAbsolute(r);
        clickAt(canvas, r.getCenter().x, r.getCenter().y, button);
    }

    /**
     * Sends MouseDown then MouseUp straight to the control's listeners, without moving the real
     * pointer. Button 1 is left and 3 is right.
     */
    private static void clickAt(Control control, int x, int y, int button) {
        for (int type : new int[] {SWT.MouseDown, SWT.MouseUp}) {
            Event e = new Event();
            e.x = x;
            e.y = y;
            e.button = button;
            control.notifyListeners(type, e);
            Fixture.spin(50);
        }
    }

    /**
     * Key events go straight to the listeners with the given modifier mask.
     */
    private static void key(Control control, int modifiers, int keyCode) {
        for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
            Event e = new Event();
            e.keyCode = keyCode;
            e.stateMask = modifiers;
            // Only CR carries a character, '\r'; every other key carries 0.
            e.character = keyCode == SWT.CR ? '\r' : 0;
            control.notifyListeners(type, e);
        }
        // One pause after the whole key press, so the command it triggers has run before the
        // caller checks.
        Fixture.spin(300);
    }

    /**
     * select() fires no event, so Selection is sent by hand for the combo's listener to apply the
     * zoom.
     */
    private static void pick(CCombo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
        Fixture.spin(100);
    }

    /** The menu the gesture pops up, closed again. */
    private Menu menu(Runnable gesture) {
        // Adds the filter before the gesture, so the menu is caught as soon as it shows.
        Display.getCurrent().addFilter(SWT.Show, _menuListener);
        _menus.clear();
        gesture.run();
        // The gesture may show its menu only later, hence the wait.
        Fixture.waitUntil("a menu", () -> !_menus.isEmpty());
        // When a gesture shows several menus, the last one shown is taken.
        Menu menu = _menus.get(_menus.size() - 1);
        // Closed again so no popup stays open; its items stay readable and can still be chosen.
        menu.setVisible(false);
        Fixture.spin(100);
        return menu;
    }

    private static void choose(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                item.notifyListeners(SWT.Selection, new Event());
                Fixture.spin(1000);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Answers the next dialog with the given button; the returned list then holds its title and
     * the texts of its buttons.
     */
    private static List<String> answer(String button) {
        // Filled later by the timer, so the caller reads it only after the dialog has been
        // handled.
        List<String> seen = new ArrayList<String>();
        Display display = Display.getCurrent();
        // Armed before the gesture that opens a modal dialog, so the timer fires inside that
        // dialog's event loop.
        display.timerExec(700, new Runnable() {
            public void run() {
                Shell dialog = null;
                for (Shell shell : display.getShells()) {
                    // A dialog is a visible shell backed by a JFace Window other than the
                    // workbench window; when several qualify, the last is taken.
                    if (shell.isVisible() && shell.getData() instanceof Window && shell != Fixture.page().getWorkbenchWindow().getShell()) {
                        dialog = shell;
                    }
                }
                if (dialog == null) {
                    // No dialog yet: retries every 200 ms, with no limit.
                    display.timerExec(200, this);
                    return;
                }
                seen.add(dialog.getText());
                // seen holds the title first, then the text of every button in the dialog.
                Button pressed = buttons(dialog, seen, button);
                pressed.notifyListeners(SWT.Selection, new Event());
            }
        });
        return seen;
    }

    /**
     * Depth first over the composite. Mnemonic ampersands are stripped, and when several buttons
     * share the text the last one found wins.
     */
    private static Button buttons(Composite composite, List<String> texts, String wanted) {
        Button found = null;
        for (Control child : composite.getChildren()) {
            if (child instanceof Button) {
                texts.add(((Button) child).getText().replace("&", ""));
                found = texts.get(texts.size() - 1).equals(wanted) ? (Button) child : found;
            } else if (child instanceof Composite) {
                Button inner = buttons((Composite) child, texts, wanted);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * A counter never recorded reads as null and counts as 0.
     */
    private static long count(String key) {
        Long value = UsageTrackStartupPlugin.getDefault().getTracker().getNamedLong(NetuiUIPlugin.getPluginID(), key);
        return value == null ? 0 : value;
    }

    /**
     * The plug-in store that holds the PREFS keys.
     */
    private static IPreferenceStore store() {
        return NetuiUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Current values of PREFS, in order.
     */
    private static List<String> prefs() {
        List<String> values = new ArrayList<String>();
        for (String key : PREFS) {
            values.add(store().getString(key));
        }
        return values;
    }

    /**
     * Encoded with the file's own charset. true forces the write even when the workspace is out of
     * sync, and false keeps no local history.
     */
    private static void write(IFile file, String text) throws Exception {
        file.setContents(new ByteArrayInputStream(text.getBytes(file.getCharset())), true, false, null);
    }
}
