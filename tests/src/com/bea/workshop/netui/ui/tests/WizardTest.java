/*
 * Drives the page flow, shared flow and action wizards through their real modal dialogs and checks
 * the sources they write. Each test starts a wizard through a call that blocks while the dialog is
 * open, and answer schedules a timer on the same UI thread that finds the new shell and fills it.
 * type, select and selectFolder reach fields by their "name" data through find, assertFinish
 * checks the Finish button and page message, and a button press ends the dialog. Once the opener
 * returns, the test waits for the generated code and asserts on its text.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Test;

import com.bea.workshop.common.ui.selection.ContainerSelectionGroup;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.perspective.PageFlowPerspectiveFactory;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.pageflow.ActionsCategory;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.netui.ui.views.pageflow.SharedFlowsCategory;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewAddAction;
import com.bea.workshop.netui.ui.views.pageflow.actions.PfViewNewSharedFlow;
import com.bea.workshop.netui.ui.wizards.AbstractNewPageFlowWizardPage;
import com.bea.workshop.netui.ui.wizards.action.ActionWizard;

/**
 * The wizards: New Page Flow, New Shared Flow and New Action. The project "wizards" holds the page
 * flow shop.ShopController (a begin action, an action taking the form ShopController.ItemForm, the
 * control field _catalog of the control shop.Catalog) and the page WebContent/shop/index.jsp.
 */
public class WizardTest {

    /**
     * The id of the page flow wizard in the workbench's New wizard registry, where newWizard looks
     * it up.
     */
    private static final String PAGE_FLOW_WIZARD = "com.bea.workshop.netui.ui.wizards.pageflowwizard";
    /**
     * The "name" data values of the page's page flow name and controller name fields, which find
     * matches.
     */
    private static final String PAGE_FLOW_NAME = AbstractNewPageFlowWizardPage.WIDGET_NAME_PAGE_FLOW_NAME;
    private static final String CONTROLLER_NAME = AbstractNewPageFlowWizardPage.WIDGET_NAME_CONTROLLER_NAME;

    @Test
    public void newPageFlowWizardCreatesControllerAndPageAndOpensIt() throws Exception {
        IProject project = Fixture.project("wizards");
        PlatformUI.getWorkbench().showPerspective(PageFlowPerspectiveFactory.PFPERSPECTIVE_ID,
                Fixture.page().getWorkbenchWindow());
        // The wizard starts with the project's WebContent folder as its selection.
        INewWizard wizard = newWizard(PAGE_FLOW_WIZARD, project.getFolder("WebContent"));
        // Typing "cart" makes the page derive the controller name CartController, checked before
        // Finish is pressed.
        answer(shell -> {
            type(shell, PAGE_FLOW_NAME, "cart");
            assertEquals("CartController", ((Text) find(shell, CONTROLLER_NAME)).getText());
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> open(wizard));
        // Finish writes src/cart/CartController.java and WebContent/cart/index.jsp; the
        // controller's editor comes up later, so the test waits for it before reading the file.
        IFile controller = Fixture.file(project, "src/cart/CartController.java");
        Fixture.waitUntil("the controller's editor",
                () -> Fixture.page().findEditor(new FileEditorInput(controller)) != null);
        String source = Fixture.text(controller);
        assertTrue(source, source.contains("package cart;"));
        assertTrue(source, source.contains("public class CartController extends PageFlowController"));
        // The generated begin action forwards to the page made next to it, hence the relative path
        // index.jsp.
        assertTrue(source, source.contains("@Jpf.SimpleAction(name = \"begin\", path = \"index.jsp\")"));
        assertTrue(Fixture.file(project, "WebContent/cart/index.jsp").exists());
    }

    @Test
    public void newSharedFlowFromTheExplorerCreatesItAndReferencesIt() throws Exception {
        IProject project = Fixture.project("wizards");
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        PfViewNewSharedFlow delegate = new PfViewNewSharedFlow();
        // Given the Explorer's Shared Flows node of ShopController as its selection, the delegate
        // ties the new shared flow to that page flow.
        delegate.selectionChanged(null, new StructuredSelection(explorerCategory(shop, SharedFlowsCategory.class)));
        // run opens the modal wizard and returns once the dialog closes; answer fills it
        // meanwhile.
        answer(shell -> {
            type(shell, CONTROLLER_NAME, "ShopShared");
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> delegate.run(null));
        String source = Fixture.text(Fixture.file(project, "src/shop/ShopShared.java"));
        assertTrue(source, source.contains("public class ShopShared extends SharedFlowController"));
        // The reference is added to ShopController after the new file is written, so the test
        // waits; its name is the class name with a lower-case first letter, ShopShared giving
        // shopShared.
        Fixture.waitUntil("the reference in the controller", () -> Fixture.text(shop).contains("SharedFlowRef"));
        assertTrue(Fixture.text(shop), Fixture.text(shop).contains("@Jpf.SharedFlowRef(name = \"shopShared\", type = ShopShared.class)"));
    }

    @Test
    public void newActionWizardAddsABasicActionWithItsForward() throws Exception {
        IProject project = Fixture.project("wizards");
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        PfViewAddAction delegate = new PfViewAddAction();
        // An empty Action serves as the IAction argument; the same object goes to selectionChanged
        // and run.
        Action action = new Action() { };
        delegate.selectionChanged(action, new StructuredSelection(explorerCategory(shop, ActionsCategory.class)));
        // The basic template is the one shown first, checked in the answer; each template's field
        // names end in "." and the template, so find reaches that template's own field.
        String template = ActionWizard.BASIC_TEMPLATE;
        answer(shell -> {
            assertEquals(template, ((Combo) find(shell, ActionWizard.NAME_OF_ACTION_TEMPLATE_COMBO)).getText());
            ((Text) find(shell, ActionWizard.NAME_OF_ACTION_NAME_TEXT + "." + template)).setText("checkout");
            // The chosen page becomes the path of the success forward asserted below.
            select(shell, ActionWizard.NAME_OF_FORWARD_TO_COMBO + "." + template, "index.jsp");
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> delegate.run(action));
        Fixture.waitUntil("the action in the controller", () -> Fixture.text(shop).contains("checkout"));
        String source = Fixture.text(shop);
        assertTrue(source, source.contains(
                "@Jpf.Action(forwards = { @Jpf.Forward(name = \"success\", path = \"index.jsp\") })"));
        assertTrue(source, source.contains("public Forward checkout() {"));
    }

    /**
     * The control method menu's Add Action presets the control method call template. Choosing the
     * control first picks its first method, which returns nothing; the method's results field is
     * still disabled when the preset method (with a result) follows.
     */
    @Test
    public void addActionOnAControlMethodCallsItWithAGeneratedForm() throws Exception {
        IProject project = Fixture.project("wizards");
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        Fixture.open(shop);
        IPageFlowModel model = PageFlowManager.getPageFlowModel(shop);
        // The controller declares one control field, _catalog, so it is reference 0.
        IControlReference catalog = model.getControlReferences().get(0);
        IControlMethod getItem = null;
        // The loop keeps the last method named getItem, the one whose menu is tested.
        for (IControlMethod method : catalog.getControl().getMethods()) {
            getItem = method.getMethodName().equals("getItem") ? method : getItem;
        }
        // As the Explorer does before it shows a control method's menu.
        getItem.setUserObject(IControlReference.class, catalog);
        // The method's IMenuProvider adapter builds its popup menu on the workbench shell, with
        // the model as context; its first item is Add Action.
        Menu menu = ((IMenuProvider) getItem.getAdapter(IMenuProvider.class)).getPopupContents(
                Fixture.page().getWorkbenchWindow().getShell(), getItem, model);
        String template = ActionWizard.CONTROL_METHOD_CALL_TEMPLATE;
        answer(shell -> {
            assertEquals(template, ((Combo) find(shell, ActionWizard.NAME_OF_ACTION_TEMPLATE_COMBO)).getText());
            // The preset fields come from the clicked method: control _catalog, method
            // getItem(int), and an action name taken from the method name.
            assertEquals("_catalog", ((Combo) find(shell, ActionWizard.NAME_OF_CONTROL_COMBO + "." + template)).getText());
            assertEquals("getItem(int)",
                    ((Combo) find(shell, ActionWizard.NAME_OF_CONTROL_METHOD_COMBO + "." + template)).getText());
            assertEquals("getItem", ((Text) find(shell, ActionWizard.NAME_OF_ACTION_NAME_TEXT + "." + template)).getText());
            select(shell, ActionWizard.NAME_OF_FORWARD_TO_COMBO + "." + template, "index.jsp");
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> menu.getItem(0).notifyListeners(SWT.Selection, new Event()));
        Fixture.waitUntil("the action in the controller", () -> Fixture.text(shop).contains("getItem"));
        String source = Fixture.text(shop);
        // getItem takes an int, so the wizard generates the form GetItemFormBean for it, and the
        // argument is read back through form.getId().
        assertTrue(source, source.contains("public static class GetItemFormBean extends FormData {"));
        assertTrue(source, source.contains("public Forward getItem(GetItemFormBean form) {"));
        assertTrue(source, source.contains("Item getItemResult = _catalog.getItem(form.getId());"));
        // Since getItem returns Item, the result is kept in getItemResult, declared as an action
        // output and added to the forward.
        assertTrue(source, source.contains("@Jpf.ActionOutput(name = \"getItemResult\", type = Item.class"));
        assertTrue(source, source.contains("forward.addActionOutput(\"getItemResult\", getItemResult);"));
    }

    /** The form's properties are offered for the argument down to those of its property's type (Item.name). */
    @Test
    public void inputMappingPageMapsTheMethodArgumentToANestedFormProperty() throws Exception {
        IProject project = Fixture.project("wizards");
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        Fixture.open(shop);
        IPageFlowModel model = PageFlowManager.getPageFlowModel(shop);
        String template = ActionWizard.CONTROL_METHOD_CALL_TEMPLATE;
        answer(shell -> {
            // doWizard without a node opens on the basic template, so the control method template
            // is picked by hand first.
            select(shell, ActionWizard.NAME_OF_ACTION_TEMPLATE_COMBO, template);
            select(shell, ActionWizard.NAME_OF_CONTROL_METHOD_COMBO + "." + template, "findItem(String)");
            // With the existing ItemForm chosen instead of a generated form, the next page maps
            // findItem's String argument onto one of its properties.
            select(shell, ActionWizard.NAME_OF_FORM_BEAN_COMBO + "." + template, "shop.ShopController.ItemForm");
            Fixture.press(shell, IDialogConstants.NEXT_ID);
            // The input mapping page has a row per method argument: column 0 the chosen form
            // expression, column 1 the parameter's type and name.
            Table table = (Table) find(shell, ActionWizard.NAME_OF_INPUT_MAPPING_TABLE);
            assertEquals(1, table.getItemCount());
            assertEquals("form.item.name", table.getItem(0).getText(0));
            assertEquals("java.lang.String name", table.getItem(0).getText(1));
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> ActionWizard.doWizard(Fixture.page().getWorkbenchWindow().getShell(), model));
        Fixture.waitUntil("the action in the controller", () -> Fixture.text(shop).contains("findItem"));
        String source = Fixture.text(shop);
        assertTrue(source, source.contains("public Forward findItem(ShopController.ItemForm form) {"));
        // The mapping form.item.name becomes the getter chain form.getItem().getName() in the
        // call.
        assertTrue(source, source.contains("Item findItemResult = _catalog.findItem(form.getItem().getName());"));
    }

    /** The new action is raised by the page it starts from, and catches for the handler it leads to. */
    @Test
    public void newActionIsLinkedToTheFlowEditorsNeighbourNodes() throws Exception {
        // This test uses the shop project, whose orders flow has the page confirm.jsp and an
        // exception handler.
        IProject project = Fixture.project("shop");
        IFile orders = Fixture.file(project, "src/orders/OrdersController.java");
        Fixture.open(orders);
        IPageFlowModel model = PageFlowManager.getPageFlowModel(orders);
        String name = ActionWizard.NAME_OF_ACTION_NAME_TEXT + "." + ActionWizard.BASIC_TEMPLATE;
        // The third doWizard argument is the node the action starts from: the page confirm.jsp, so
        // the page is changed to raise pay.
        answer(shell -> {
            ((Text) find(shell, name)).setText("pay");
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> ActionWizard.doWizard(Fixture.page().getWorkbenchWindow().getShell(), model,
                model.getPageReference("confirm.jsp"), null));
        // That change lands in the JSP, so the wait reads the page rather than the controller.
        Fixture.waitUntil("the raised action", () -> Fixture.text(Fixture.file(project, "WebContent/orders/confirm.jsp"))
                .contains("action=\"pay\""));
        // This time the fourth argument, the flow's first exception handler, is the node the
        // action leads to, so refund gets a catch for it.
        answer(shell -> {
            ((Text) find(shell, name)).setText("refund");
            Fixture.press(shell, IDialogConstants.FINISH_ID);
        }, () -> ActionWizard.doWizard(Fixture.page().getWorkbenchWindow().getShell(), model, null,
                model.getModelObjectsByClass(IExceptionHandler.class).get(0)));
        Fixture.waitUntil("the action in the controller", () -> Fixture.text(orders).contains("refund"));
        // The catch takes the exception type and method of that handler.
        assertTrue(Fixture.text(orders), Fixture.text(orders).contains(
                "@Jpf.Action(catches = { @Jpf.Catch(type = IllegalStateException.class, method = \"handleError\") })"));
    }

    /** Names whose folder, or whose controller file, exists already are refused. */
    @Test
    public void newPageFlowPageRefusesNamesThatClash() throws Exception {
        IProject project = Fixture.project("wizards");
        // The folder and a controller file are made by hand so that "cart" clashes through the
        // controller file.
        project.getFolder("src/cart").create(true, true, null);
        Fixture.file(project, "src/cart/CartController.java").create(
                new ByteArrayInputStream("package cart;\nclass CartController {\n}\n".getBytes(StandardCharsets.UTF_8)), true, null);
        INewWizard wizard = newWizard(PAGE_FLOW_WIZARD, project.getFolder("WebContent"));
        answer(shell -> {
            type(shell, PAGE_FLOW_NAME, "shop");
            // shop already has a folder under WebContent, so the folder check refuses it.
            assertFinish(shell, false, "The folder /wizards/WebContent already contains a file or folder named shop.");
            type(shell, PAGE_FLOW_NAME, "cart");
            assertFinish(shell, false, "The file /wizards/src/cart/CartController.java already exists.");
            type(shell, PAGE_FLOW_NAME, "orders");
            // orders clashes with nothing in this project, so Finish is on and no message shows.
            assertFinish(shell, true, null);
            Fixture.press(shell, IDialogConstants.CANCEL_ID);
        }, () -> open(wizard));
    }

    /** A shared flow needs a package (its flow has one) that holds no shared flow yet. */
    @Test
    public void newSharedFlowPageRefusesTakenPackages() throws Exception {
        IProject project = Fixture.project("wizards");
        project.getFolder("src/flows").create(true, true, null);
        // Common extends SharedFlowController, so the package flows already has a shared flow.
        Fixture.file(project, "src/flows/Common.java").create(new ByteArrayInputStream(("package flows;\n"
                + "public class Common extends org.apache.beehive.netui.pageflow.SharedFlowController {\n}\n")
                .getBytes(StandardCharsets.UTF_8)), true, null);
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        PfViewNewSharedFlow delegate = new PfViewNewSharedFlow();
        delegate.selectionChanged(null, new StructuredSelection(explorerCategory(shop, SharedFlowsCategory.class)));
        answer(shell -> {
            type(shell, CONTROLLER_NAME, "Shared");
            selectFolder(shell, project.getFolder("src"));
            // src itself is refused: a shared flow there would be in the default package.
            assertFinish(shell, false, "The folder /wizards/src is a source folder. A shared flow cannot be in the default package.");
            selectFolder(shell, project.getFolder("src/flows"));
            assertFinish(shell, false, "The folder /wizards/src/flows already contains a shared flow.");
            // src/shop holds the page flow but no shared flow, so it is accepted.
            selectFolder(shell, project.getFolder("src/shop"));
            assertFinish(shell, true, null);
            Fixture.press(shell, IDialogConstants.CANCEL_ID);
        }, () -> delegate.run(null));
    }

    /** A name of an action with the same signature is refused, another signature overloads it. */
    @Test
    public void newActionWizardRefusesTakenActionNames() throws Exception {
        IProject project = Fixture.project("wizards");
        IFile shop = Fixture.file(project, "src/shop/ShopController.java");
        Fixture.open(shop);
        IPageFlowModel model = PageFlowManager.getPageFlowModel(shop);
        String template = ActionWizard.BASIC_TEMPLATE;
        answer(shell -> {
            Text name = (Text) find(shell, ActionWizard.NAME_OF_ACTION_NAME_TEXT + "." + template);
            // begin exists with no form argument, like the basic action, so the same name is a
            // duplicate.
            name.setText("begin");
            assertFinish(shell, false, "An action with this name already exists.");
            name.setText("show");
            // show exists taking ItemForm, as the refusal after choosing that form proves; without
            // a form the signatures differ and the new action overloads it, so Finish is on with a
            // warning.
            assertFinish(shell, true, "An action with this name already exists. The new action overloads it.");
            select(shell, ActionWizard.NAME_OF_FORM_BEAN_COMBO + "." + template, "shop.ShopController.ItemForm");
            assertFinish(shell, false, "An action with this name already exists.");
            Fixture.press(shell, IDialogConstants.CANCEL_ID);
        }, () -> ActionWizard.doWizard(Fixture.page().getWorkbenchWindow().getShell(), model));
    }

    private static INewWizard newWizard(String id, IContainer selection) throws Exception {
        // Creates the wizard from the New wizard registry and initialises it with the folder as
        // selection, as File > New does before opening it.
        INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
        return wizard;
    }

    private static void open(INewWizard wizard) {
        // The dialog blocks in its own event loop until closed, which is where answer's timers
        // fire.
        new WizardDialog(Fixture.page().getWorkbenchWindow().getShell(), wizard).open();
    }

    /** Opens the controller and returns the Page Flow Explorer's category node of the type. */
    private static <T> T explorerCategory(IFile controller, Class<T> type) throws Exception {
        Fixture.open(controller);
        PageFlowExplorer explorer = Fixture.view(PageFlowExplorer.VIEW_ID, PageFlowExplorer.class);
        Object[] found = new Object[1];
        // The Explorer fills its tree after the controller opens, so each poll expands two levels
        // and keeps the last child of any root whose data has the type; found is an array because
        // the lambda writes to it.
        Fixture.waitUntil("the category " + type.getSimpleName(), () -> {
            explorer.getViewer().expandToLevel(2);
            for (TreeItem root : explorer.getViewer().getTree().getItems()) {
                for (TreeItem item : root.getItems()) {
                    found[0] = type.isInstance(item.getData()) ? item.getData() : found[0];
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Runs the opener, which opens a modal shell, and answers that shell once it is up; rethrows
     * what the answer threw (the shell is closed then).
     */
    private static void answer(Consumer<Shell> answer, Runnable opener) {
        // getCurrent is non-null only on the UI thread, so answer must be called there; the opener
        // then blocks on that same thread.
        Display display = Display.getCurrent();
        // The shells open now are remembered so the poll picks only the one the opener adds.
        List<Shell> before = Arrays.asList(display.getShells());
        Throwable[] failure = new Throwable[1];
        // poll sits in an array so the lambda can schedule itself again.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            Shell shell = null;
            for (Shell s : display.getShells()) {
                // A new shell is taken only once it is visible.
                shell = !before.contains(s) && s.isVisible() ? s : shell;
            }
            if (shell == null) {
                // Not up yet: try again in 100 ms; these timers run inside the dialog's event
                // loop.
                display.timerExec(100, poll[0]);
                return;
            }
            try {
                answer.accept(shell);
            } catch (Throwable t) {
                failure[0] = t;
                shell.close();
            }
        };
        // The first look comes 300 ms later, from within the event loop the opener runs.
        display.timerExec(300, poll[0]);
        opener.run();
        // Errors, assertion failures among them, pass through unchanged; other throwables are
        // wrapped in an AssertionError.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * Depth-first search from the control for the first widget whose "name" data equals the name,
     * or null if none matches.
     */
    private static Widget find(Control control, String name) {
        if (name.equals(control.getData("name"))) {
            return control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Widget found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the named field: its text changes, then a key is released. */
    private static void type(Shell shell, String name, String value) {
        // The text is set first and the KeyUp sent after, so listeners that react to the key see
        // the new value; a missing field fails with its name.
        Text text = (Text) find(shell, name);
        assertNotNull(name, text);
        text.setText(value);
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    /** Selects the item of the named combo, as a click on it does. */
    private static void select(Shell shell, String name, String item) {
        Combo combo = (Combo) find(shell, name);
        assertNotNull(name, combo);
        int index = combo.indexOf(item);
        // indexOf gives -1 for a missing item; the message lists what the combo offers.
        assertTrue(item + " in " + Arrays.toString(combo.getItems()), index >= 0);
        // Combo.select sends no Selection event, so the listeners are notified by hand as a click
        // would.
        combo.select(index);
        combo.notifyListeners(SWT.Selection, new Event());
    }

    /** Selects the folder in the location tree of a page flow or shared flow wizard. */
    private static void selectFolder(Shell shell, IContainer folder) {
        ((ContainerSelectionGroup) find(shell, AbstractNewPageFlowWizardPage.WIDGET_NAME_CONTAINER_SELECTION))
                .setSelectedContainer(folder);
    }

    /** Finish is enabled or not, and the page shows the message (null: none). */
    private static void assertFinish(Shell shell, boolean enabled, String message) {
        // The shell's data is its WizardDialog, which gives the page shown now.
        WizardPage page = (WizardPage) ((WizardDialog) shell.getData()).getCurrentPage();
        // A null message and an empty one count as the same, so "no message" passes either way.
        assertEquals(message == null ? "" : message, page.getMessage() == null ? "" : page.getMessage());
        // The expected message labels the enabled check, so a failure says which case it was.
        assertEquals(message, enabled, Fixture.button(shell, IDialogConstants.FINISH_ID).isEnabled());
    }
}
