/*
 * Drives the model-editing actions of the page flow views against the edits project's
 * EditsController, then checks both the Explorer tree and the controller's source. setUp opens
 * that controller, shows the Explorer, activates its shell and waits for the plain action to
 * appear, so every test starts from a loaded tree. Each test triggers an action the way a user
 * would: a selection followed by the rename action, a built context menu, a workbench command or
 * an object contribution. Dialogs are handled through answer, and the in-place rename editor
 * through type and escape. Edits land after the triggering call returns, so results are awaited
 * with Fixture.waitUntil before the source is asserted on.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Before;
import org.junit.Test;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewAddCatch;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewAddExceptionHandler;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewAddExistingSharedFlow;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewAddForward;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewContextRenameAction;

/**
 * The model-editing actions of the views' context menus (rename, delete, convert, form beans,
 * create missing artifacts, override inherited ones, add handlers, catches, forwards and shared
 * flow references): each changes the controller's source, and the Explorer shows the result.
 */
public class EditActionsTest {

    /**
     * The project named edits, which holds the controller under test and its pages.
     */
    private IProject _project;
    /**
     * The controller whose model and source every test inspects.
     */
    private IFile _controller;
    private PageFlowExplorer _explorer;
    /**
     * Titles of the dialogs that answer found, in the order they opened. JUnit creates a new
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<String> _dialogs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        _project = Fixture.project("edits");
        _controller = Fixture.file(_project, "src/edits/EditsController.java");
        // The controller is opened in its editor first, so the Explorer shown next has an active
        // page flow to display.
        Fixture.open(_controller);
        _explorer = Fixture.view(PageFlowExplorer.VIEW_ID, PageFlowExplorer.class);
        // Activates the Explorer's window before any test drives its widgets or runs commands in
        // it.
        _explorer.getSite().getShell().forceActive();
        // item returns null until the tree is built and holds plain under Actions, so this waits
        // for the model to load.
        Fixture.waitUntil("the Explorer's tree", () -> item("Actions", "plain") != null);
    }

    @Test
    public void renameKeyRenamesTheActionInPlace() throws Exception {
        select("Actions", "plain");
        // The IAction argument is null; the selection that select just made decides what is
        // renamed.
        new PfViewContextRenameAction().run(null);
        type("order");
        // Waits for the new label, because the tree changes only after the action has returned.
        // The old label must then be gone and the method must carry the new name.
        Fixture.waitUntil("the renamed action", () -> item("Actions", "order") != null);
        assertNull(item("Actions", "plain"));
        // The whole source is the failure message throughout these tests, so a failed check shows
        // what the controller became.
        assertTrue(source(), source().contains("public Forward order()"));
    }

    /**
     * A name taken by a simple action is refused; a method action's name, or (as in the action
     * wizard) a simple action's name with another form bean, is overloaded.
     */
    @Test
    public void actionNamesTakenAreRefusedOrOverloaded() throws Exception {
        // Captured so the refused rename can be shown to leave the source unchanged, character for
        // character.
        String before = source();
        select("Actions", "plain");
        new PfViewContextRenameAction().run(null);
        // answer records the open shells when it is called, so it must be armed before typing
        // raises the Rename Failed dialog; it then presses OK on it.
        answer("OK", null);
        type("begin");
        assertEquals(Arrays.asList("Rename Failed"), _dialogs);
        // The rename editor is still open after the refusal (escape asserts that it is visible),
        // so it is cancelled before the next selection.
        escape();
        assertEquals(before, source());

        select("Actions", "plain");
        new PfViewContextRenameAction().run(null);
        answer("OK", null);
        type("submit");
        // Splitting on the method head gives one piece more than the number of heads. Three pieces
        // means two submit methods: the original one and the overload renamed from plain.
        Fixture.waitUntil("the second submit method",
                () -> source().split("public Forward submit\\(").length == 3);

        select("Actions", "quick");
        new PfViewContextRenameAction().run(null);
        answer("OK", null);
        type("browse");
        // The simple action quick, renamed to browse, sits beside an existing browse simple
        // action. The split on its annotation head gives 3 pieces for those 2 heads.
        Fixture.waitUntil("the second browse action",
                () -> source().split("SimpleAction\\(name = \"browse\"").length == 3);
        // Each rename raised exactly one dialog: a refusal for the name begin, then an overload
        // notice for each of the other two.
        assertEquals(Arrays.asList("Rename Failed", "Overloaded Action", "Overloaded Action"), _dialogs);
    }

    /** A page's file moves and the forwards follow; a Faces page keeps its .faces paths and moves its backing class. */
    @Test
    public void renamingPagesMovesTheirFilesAndRetargetsTheForwards() throws Exception {
        // Pieces after splitting on the quoted path: the number of uses plus one. For example, two
        // uses give 3, and the same count must hold for finished.jsp afterwards.
        int uses = source().split("\"done.jsp\"").length;
        select("Pages", "done.jsp");
        new PfViewContextRenameAction().run(null);
        // Only the base name is typed; the .jsp extension is kept, which gives finished.jsp.
        type("finished");
        Fixture.waitUntil("the renamed page", () -> item("Pages", "finished.jsp") != null);
        assertTrue(Fixture.file(_project, "WebContent/edits/finished.jsp").exists());
        assertFalse(Fixture.file(_project, "WebContent/edits/done.jsp").exists());
        assertEquals(uses, source().split("\"finished.jsp\"").length);
        // No reference to the old path may remain anywhere in the controller.
        assertFalse(source(), source().contains("done.jsp"));

        select("Pages", "shop.jsp");
        new PfViewContextRenameAction().run(null);
        type("store");
        // The Faces page counts as moved once its command handler buy shows under the new
        // store.jsp node.
        Fixture.waitUntil("the renamed page's command handlers", () -> item("Pages", "store.jsp", "Command Handlers",
                "buy") != null);
        // The simple action named after the page is renamed too, and its path keeps the .faces
        // extension.
        assertTrue(source(), source().contains("@Jpf.SimpleAction(name = \"store\", path = \"store.faces\")"));
        // The backing class moves to store.java, and its class declaration is renamed to match the
        // new file.
        assertTrue(text("src/edits/store.java"), text("src/edits/store.java").contains("public class store "));
        assertFalse(Fixture.file(_project, "src/edits/shop.java").exists());
    }

    @Test
    public void renamingAGlobalForwardRenamesItsUsesInTheActions() throws Exception {
        select("Forwards", "home");
        new PfViewContextRenameAction().run(null);
        type("main");
        // The forward keeps its path; only its name changes.
        Fixture.waitUntil("the renamed forward", () -> item("Forwards", "main") != null);
        assertTrue(source(), source().contains("@Jpf.Forward(name = \"main\", path = \"index.jsp\")"));
        // The action that returned the home forward now returns it by the new name.
        assertTrue(source(), source().contains("return new Forward(\"main\");"));
    }

    /** The reader names a conditional forward by its condition, as the edit condition action does. */
    @Test
    public void editingAConditionKeepsTheOtherConditionalForwards() throws Exception {
        assertNotNull(item("Pages", "late.jsp"));
        // driven attaches an in-place editor's place to the conditional forward, which is looked
        // up by its condition string. Edit Condition is then chosen from that forward's own menu,
        // and the editor it opens receives the new condition from type.
        choose(menuOf(driven(action("begin").getForward("${pageFlow.ready}"))), "Edit Condition");
        type("${pageFlow.go}");
        Fixture.waitUntil("the new condition", () -> action("begin").getForward("${pageFlow.go}") != null);
        // The other conditional forward of begin, ${pageFlow.late}, must survive the edit of its
        // sibling.
        assertNotNull(action("begin").getForward("${pageFlow.late}"));
        assertTrue(source(), source().contains(
                "@Jpf.ConditionalForward(condition = \"${pageFlow.go}\", path = \"done.jsp\")"));
    }

    @Test
    public void renamingAnInnerFormBeanLogsNoError() throws Exception {
        List<IStatus> errors = new ArrayList<IStatus>();
        // Collects every status logged while the rename runs, whatever its severity; the test
        // fails if any is collected.
        ILogListener listener = (status, plugin) -> errors.add(status);
        Platform.addLogListener(listener);
        try {
            // Builds the submit action's context menu, which also sets the Explorer's rename
            // driver, before the form bean is selected. The returned menu is not used.
            menu("Actions", "submit");
            select("Form Beans", "OrderForm");
            new PfViewContextRenameAction().run(null);
            type("OrderData");
            Fixture.waitUntil("the renamed bean", () -> item("Form Beans", "OrderData") != null);
            // Keeps the event loop running for another 2000 before the listener is removed, so
            // errors logged by work that ends after the new label appears are still caught.
            Fixture.spin(2000);
        } finally {
            // Removed in finally so the listener never outlives this test, even when a wait fails.
            Platform.removeLogListener(listener);
        }
        // The action's parameter type follows the bean's new name.
        assertTrue(source(), source().contains("public Forward submit(OrderData form)"));
        assertEquals(new ArrayList<IStatus>(), errors);
    }

    @Test
    public void deleteKeyRemovesTheHandlerAndItsCatchesAfterConfirmation() throws Exception {
        select("Exception Handlers", "handleError");
        // Armed before the delete command runs, because answer only takes a dialog that opens
        // after it is called; it presses Yes on the confirmation.
        answer("Yes", null);
        // Activates the Explorer so that it is the part that receives the workbench's delete
        // command.
        Fixture.page().activate(_explorer);
        Fixture.page().getWorkbenchWindow().getService(IHandlerService.class)
                .executeCommand("org.eclipse.ui.edit.delete", null);
        Fixture.waitUntil("the handler removed", () -> item("Exception Handlers", "handleError") == null);
        // Confirm Delete must be the only dialog. handleError must be gone from the whole source,
        // which includes any catch that named the handler as its method.
        assertEquals(Arrays.asList("Confirm Delete"), _dialogs);
        assertFalse(source(), source().contains("handleError"));
    }

    @Test
    public void convertsAForwardToACatchOfTheTypeAsked() throws Exception {
        // The fill step types the exception class into the dialog's first text field; OK is
        // pressed on a later poll.
        answer("OK", shell -> texts(shell).get(0).setText("java.lang.ArithmeticException"));
        // The forward's own context menu is built without a driver, because converting needs no
        // in-place editor.
        choose(menuOf(action("plain").getForward("success")), "Convert to Catch");
        Fixture.waitUntil("the catch", () -> action("plain").getCatch("java.lang.ArithmeticException") != null);
        // The catch takes the forward's path, missing.jsp, and names the exception by its simple
        // class name. The forward itself must be gone.
        assertTrue(source(), source().contains("@Jpf.Catch(type = ArithmeticException.class, path = \"missing.jsp\")"));
        assertNull(action("plain").getForward("success"));
    }

    @Test
    public void usesAnExistingClassAsTheActionsFormBean() throws Exception {
        // The class is typed by its simple name; the import asserted below shows how it was
        // resolved.
        answer("OK", shell -> texts(shell).get(0).setText("Customer"));
        // Follows the submenu path: Add Form Bean, then Use Existing Form Bean...; choose asserts
        // that this last item is enabled.
        choose(menu("Actions", "plain"), "Add Form Bean", "Use Existing Form Bean...");
        Fixture.waitUntil("the form bean", () -> item("Form Beans", "Customer") != null);
        assertTrue(source(), source().contains("public Forward plain(Customer form)"));
        // The typed name Customer was resolved to the class in package shared and imported.
        assertTrue(source(), source().contains("import shared.Customer;"));
    }

    @Test
    public void createsAMissingPage() throws Exception {
        choose(menu("Pages", "missing.jsp"), "Create");
        // The file appearing is not enough on its own: the model's page reference must also see it
        // before Create is checked.
        Fixture.waitUntil("the page file", () -> Fixture.file(_project, "WebContent/edits/missing.jsp").exists());
        Fixture.waitUntil("the page no longer missing", () -> model().getPageReference("missing.jsp").artifactExists());
        // A fresh menu is built so that the Create item's enablement reflects the page that now
        // exists.
        assertFalse(item(menu("Pages", "missing.jsp"), "Create").isEnabled());
    }

    @Test
    public void overridesAnInheritedAction() throws Exception {
        choose(menu("Actions", "inherited"), "Override");
        Fixture.waitUntil("the local action", () -> source().contains("public Forward inherited()"));
        // The generated local method delegates to the inherited one.
        assertTrue(source(), source().contains("return super.inherited();"));
        // The model must then mark the local action as overriding.
        Fixture.waitUntil("the action overriding", () -> action("inherited").isOverriding());
    }

    @Test
    public void newExceptionHandlerDialogAddsTheHandler() throws Exception {
        // The first field takes the handler's name and the second its exception type, in the order
        // texts finds them.
        answer("OK", shell -> {
            texts(shell).get(0).setText("handleIO");
            texts(shell).get(1).setText("java.io.IOException");
        });
        // Runs the Explorer's object contribution on the Exception Handlers category node, as its
        // menu item does.
        contribute(new PfViewAddExceptionHandler(), "Exception Handlers");
        Fixture.waitUntil("the handler", () -> item("Exception Handlers", "handleIO") != null);
        // The handler is generated with the simple name of the exception type as its first
        // parameter's type.
        assertTrue(source(), source().contains("protected Forward handleIO(IOException ex"));
    }

    @Test
    public void addsAClassLevelCatchAndAGlobalForward() throws Exception {
        // This answer serves only the catch dialog: it stops polling once that dialog is disposed.
        answer("OK", shell -> {
            texts(shell).get(0).setText("java.lang.ArithmeticException");
            texts(shell).get(1).setText("index.jsp");
        });
        contribute(new PfViewAddCatch(), "Catches");
        Fixture.waitUntil("the catch", () -> item("Catches", "ArithmeticException") != null);
        // No answer is armed for the forward. Adding it must raise the controller's forward count
        // to 3.
        contribute(new PfViewAddForward(), "Forwards");
        Fixture.waitUntil("the forward", () -> model().getController().getForwards().size() == 3);
        assertTrue(source(), source().contains("@Jpf.Catch(type = ArithmeticException.class, path = \"index.jsp\")"));
    }

    @Test
    public void addsAReferenceToAnExistingSharedFlow() throws Exception {
        answer("OK", shell -> {
            texts(shell).get(0).setText("shared.ExtraFlow");
            // Ticks the option that also generates a field for the reference; both are asserted
            // below.
            button(shell, "Create a shared flow field").setSelection(true);
        });
        contribute(new PfViewAddExistingSharedFlow(), "Shared Flows");
        // The reference is named after the class's simple name with its first letter lowered:
        // ExtraFlow gives extraFlow.
        Fixture.waitUntil("the reference in the tree", () -> item("Shared Flows", "extraFlow") != null);
        assertTrue(source(), source().contains("@Jpf.SharedFlowRef(name = \"extraFlow\", type = ExtraFlow.class)"));
        // The field's annotation must be followed by a newline and one tab, then the field
        // declaration.
        assertTrue(source(),
                source().contains("@Jpf.SharedFlowField(name = \"extraFlow\")\n\tprivate ExtraFlow extraFlow;"));
    }

    // Helpers.

    private IPageFlowModel model() {
        // Looked up on every call rather than kept in a field, so tests always see the manager's
        // current model.
        return PageFlowManager.getPageFlowModel(_controller);
    }

    /**
     * Linear search by exact name that returns the first match, or null when none exists. With
     * overloads, only the first action of a name is reachable.
     */
    private IAction action(String name) {
        for (IAction action : model().getActions()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    private String source() {
        // Read from the file on every call, so conditions polled by waitUntil see edits as they
        // land.
        return text("src/edits/EditsController.java");
    }

    /** The text of the project's file. */
    private String text(String path) {
        return Fixture.text(Fixture.file(_project, path));
    }

    /** The Explorer's tree item of those labels under the page flow's node (category, element), or null. */
    private TreeItem item(String... labels) {
        // Expanding everything first makes the children of every node exist before they are
        // searched.
        _explorer.getViewer().expandAll();
        TreeItem[] items = _explorer.getViewer().getTree().getItems();
        // Exactly one root, the page flow's node, is expected. An empty tree, for example while
        // the model is still loading, gives null.
        if (items.length != 1) {
            return null;
        }
        items = items[0].getItems();
        TreeItem found = null;
        // Descends one level per label, category first and then element; a label missing at any
        // level gives null.
        for (String label : labels) {
            found = null;
            for (TreeItem item : items) {
                // The found == null test keeps the first of several items with equal labels.
                if (found == null && item.getText().equals(label)) {
                    found = item;
                }
            }
            if (found == null) {
                return null;
            }
            items = found.getItems();
        }
        return found;
    }

    /** Clicks the Explorer's item. */
    private void select(String... labels) {
        TreeItem item = item(labels);
        assertNotNull(Arrays.toString(labels), item);
        // setSelection sends no selection event, so a left-button MouseUp is sent 2 pixels inside
        // the item's top-left corner to let the Explorer react as it does to a click.
        _explorer.getViewer().getTree().setSelection(item);
        Event click = new Event();
        click.button = 1;
        click.x = item.getBounds().x + 2;
        click.y = item.getBounds().y + 2;
        _explorer.getViewer().getTree().notifyListeners(SWT.MouseUp, click);
    }

    /** The context menu of an Explorer item, built as a right-click builds it. */
    private Menu menu(String... labels) {
        TreeItem item = item(labels);
        assertNotNull(Arrays.toString(labels), item);
        IModelObject object = _explorer.getModelObjectAssociatedWithTreeItem(item);
        // Records the item as the place for the in-place editor, which the menu's Rename uses.
        _explorer.setRenameDriver(object, item);
        // Unlike menuOf, this passes the Explorer's model along with the element.
        return provider(object).getPopupContents(_explorer.getViewer().getTree(), object, _explorer.getModel());
    }

    /** The context menu of an element, as the Flow Editor's panes build it. */
    private Menu menuOf(IModelObject object) {
        // Built on the Explorer's tree but without a model, as a pane outside the Explorer builds
        // it.
        return provider(object).getPopupContents(_explorer.getViewer().getTree(), object);
    }

    /** Attaches the in-place editor's place to the element, as the Flow Editor's panes do. */
    private static IModelObject driven(IModelObject object) {
        // The two rectangles are an 80 by 20 box at (300, 300) and an 800 by 600 area at the
        // origin.
        object.setUserObject(RenameAction.RenameDriver.class, new RenameAction.RenameDriver(new Rectangle(300, 300, 80,
                20), new Rectangle(0, 0, 800, 600)));
        return object;
    }

    @SuppressWarnings("unchecked")
    private static IMenuProvider<IModelObject> provider(IModelObject object) {
        // The adapter is asked for by the raw IMenuProvider type, which is why the cast is
        // unchecked.
        return (IMenuProvider<IModelObject>) object.getAdapter(IMenuProvider.class);
    }

    /** Chooses the (enabled) menu item of that path of labels. */
    private static void choose(Menu menu, String... labels) {
        MenuItem found = item(menu, labels);
        // The last label is the assertion message, so a disabled item names itself when the check
        // fails.
        assertTrue(labels[labels.length - 1] + " enabled", found.isEnabled());
        // Fires the item's selection listeners directly, as a click on it does.
        found.notifyListeners(SWT.Selection, new Event());
    }

    private static MenuItem item(Menu menu, String... labels) {
        MenuItem found = null;
        for (String label : labels) {
            found = null;
            for (MenuItem item : menu.getItems()) {
                // Unlike the tree search, the last of several items with equal labels wins here.
                if (item.getText().equals(label)) {
                    found = item;
                }
            }
            assertNotNull(label, found);
            // getMenu returns null on a leaf item, so only the last label may name a leaf; a label
            // after a leaf would fail on null.
            menu = found.getMenu();
        }
        return found;
    }

    /** Runs an Explorer object contribution on the category, as its menu item does. */
    private void contribute(IActionDelegate delegate, String... category) {
        // An empty JFace action that receives the enablement the delegate computes from the
        // selection.
        org.eclipse.jface.action.Action action = new org.eclipse.jface.action.Action() { };
        // The selection is the category node's data; item(category) must find the node, or this
        // fails with a null.
        delegate.selectionChanged(action, new StructuredSelection(item(category).getData()));
        // The contribution must have enabled itself for that selection before it is run.
        assertTrue(action.isEnabled());
        delegate.run(action);
    }

    /** Types the name into the open in-place rename editor and presses Enter. */
    private static void type(String name) {
        Text text = renameEditor();
        text.setText(name);
        // Enter commits the name; what the commit does depends on the action that opened the
        // editor.
        traverse(text, SWT.CR);
    }

    /** Presses Escape in the open in-place rename editor. */
    private static void escape() {
        traverse(renameEditor(), SWT.ESC);
    }

    private static Text renameEditor() {
        Text text = null;
        for (Shell shell : Display.getCurrent().getShells()) {
            // The rename editor is a visible shell whose name data equals RENAME_SHELL_TITLE, and
            // its first child is the text field. If several match, the last one wins.
            if (RenameAction.RENAME_SHELL_TITLE.equals(shell.getData("name")) && shell.isVisible()) {
                text = (Text) shell.getChildren()[0];
            }
        }
        assertNotNull("the rename editor", text);
        return text;
    }

    private static void traverse(Text text, int key) {
        Event event = new Event();
        // Every key other than CR is sent as an escape traversal; doit set to true lets the
        // traversal go ahead.
        event.detail = key == SWT.CR ? SWT.TRAVERSE_RETURN : SWT.TRAVERSE_ESCAPE;
        event.keyCode = key;
        event.doit = true;
        text.notifyListeners(SWT.Traverse, event);
    }

    /**
     * Answers the next dialog that opens: records its title, fills it in, then presses the button
     * (again while the dialog stays open; after 20 s it is closed).
     */
    private void answer(String button, Consumer<Shell> fill) {
        Display display = Display.getCurrent();
        // Shells already open are recorded so that only a shell opening after this call is taken,
        // which means the call must come before the gesture that opens the dialog.
        Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
        // The deadline is 20000 ms from now. Past it the dialog is closed and a note joins
        // _dialogs, which makes any comparison of that list fail.
        long end = System.currentTimeMillis() + 20000;
        // Polls on the UI thread, first after 100 ms and then every 200 ms. A modal dialog's own
        // event loop keeps these ticks running while the gesture that opened it is blocked.
        display.timerExec(100, new Runnable() {
            Shell _dialog;

            public void run() {
                // First phase: find the new visible JFace dialog, record its title and fill it in.
                // The button is pressed no earlier than the next tick.
                if (_dialog == null) {
                    for (Shell shell : display.getShells()) {
                        // Every new shell that matches is taken in this loop and has its title
                        // recorded; when several match, the last one becomes _dialog.
                        if (!before.contains(shell) && shell.isVisible() && shell.getData() instanceof Dialog) {
                            _dialog = shell;
                            _dialogs.add(shell.getText());
                            if (fill != null) {
                                fill.accept(shell);
                            }
                        }
                    }
                } else if (System.currentTimeMillis() > end) {
                    _dialogs.add(button + " does not close it");
                    _dialog.close();
                } else if (!_dialog.isDisposed()) {
                    Button press = button(_dialog, button);
                    if (press != null && press.isEnabled()) {
                        press.notifyListeners(SWT.Selection, new Event());
                    }
                }
                // Reschedules until the deadline passes or the found dialog is disposed. After the
                // close at the deadline, no further tick comes.
                if (System.currentTimeMillis() < end && (_dialog == null || !_dialog.isDisposed())) {
                    display.timerExec(200, this);
                }
            }
        });
    }

    private static Button button(Composite parent, String label) {
        for (Control control : parent.getChildren()) {
            // The & is removed because it marks a mnemonic in SWT labels, so OK also matches &OK.
            if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) {
                return (Button) control;
            }
            // Searches nested composites depth-first and returns the first match in widget order.
            Button found = control instanceof Composite ? button((Composite) control, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text fields of the dialog, in the order they appear. */
    private static List<Text> texts(Composite parent) {
        List<Text> texts = new ArrayList<Text>();
        for (Control control : parent.getChildren()) {
            if (control instanceof Text) {
                texts.add((Text) control);
            } else if (control instanceof Composite) {
                // Depth-first, so the fields come in widget-tree order, which is the order the
                // fill steps index by.
                texts.addAll(texts((Composite) control));
            }
        }
        return texts;
    }
}
