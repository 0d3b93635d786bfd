/*
 * Exercises the Page Flow Explorer view on the explorer and shop projects. It covers the tree's
 * categories and items, how the view follows the active editor and a controller that does not
 * parse, and its toolbar, double-click, context menus and key bindings. It also covers the
 * adapters and the property-editor feed the view offers. Each test opens a controller in its
 * editor through explorer(), which waits until the view shows that file's model, then drives SWT
 * widgets by sending events and polling. Menus are caught with a display Show filter, dialogs by
 * polling for new shells and AWT windows, and the rename editor by its shell's name data.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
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
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;
import org.junit.Test;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.netui.ui.wizards.NewPageFlowWizard;

/**
 * The Page Flow Explorer: its tree, toolbar, double-click, menus and keyboard commands, and the
 * adapters and the property-editor feed of what it shows.
 */
public class ExplorerTest {

    /**
     * Project-relative path of the board flow's controller, the one most tests open.
     */
    private static final String BOARD = "src/board/BoardController.java";
    /**
     * Project-relative path of a second controller, used to check how the Explorer switches
     * between flows.
     */
    private static final String OTHER = "src/other/OtherController.java";
    /**
     * Prefix of the Explorer's command ids; execute and the key-binding check append the short
     * name, such as rename.
     */
    private static final String COMMANDS = "com.bea.workshop.netui.ui.pageFlowExplorer.";

    @Test
    public void explorerShowsTheFlowAsATreeOfCategories() throws Exception {
        PageFlowExplorer explorer = explorer(Fixture.project("explorer"), BOARD);
        // The root node is labelled with the flow's name, board. labels() without a path lists the
        // root's children: the controller file first, then the categories in a fixed order.
        assertEquals("board", explorer.getViewer().getTree().getItem(0).getText());
        assertEquals(Arrays.asList("BoardController.java", "Actions", "Pages", "Form Beans", "Exception Handlers", "Controls",
                "Page Flows", "Shared Flows", "Message Bundles", "Forwards", "Catches"), labels(explorer));
        assertEquals(Arrays.asList("begin", "edit", "leave", "note", "post"), labels(explorer, "Actions"));
        assertEquals(Arrays.asList("edit.jsp", "index.jsp", "lost.jsp"), labels(explorer, "Pages"));
        // A page node holds the categories of its backing class: its command handlers and its
        // controls.
        assertEquals(Arrays.asList("Command Handlers", "Controls"), labels(explorer, "Pages", "edit.jsp"));
        assertEquals(Arrays.asList("save"), labels(explorer, "Pages", "edit.jsp", "Command Handlers"));
        // A control reference lists the methods of its control; for _pageCounter that is next.
        assertEquals(Arrays.asList("next"), labels(explorer, "Pages", "edit.jsp", "Controls", "_pageCounter"));
        assertEquals(Arrays.asList("NoteForm", "PostForm"), labels(explorer, "Form Beans"));
        assertEquals(Arrays.asList("next"), labels(explorer, "Controls", "_counter"));
        // Other page flows are listed by a path that ends in .jpf.
        assertEquals(Arrays.asList("/other/OtherController.jpf"), labels(explorer, "Page Flows"));
        assertEquals(Arrays.asList("Actions", "Catches"), labels(explorer, "Shared Flows", "common"));
        assertEquals(Arrays.asList("(default)"), labels(explorer, "Message Bundles"));
        assertEquals(Arrays.asList("lost"), labels(explorer, "Forwards"));
        assertNotNull(item(explorer, "Actions").getImage());
        assertNotNull(item(explorer, "Actions", "begin").getImage());

        TreeItem lost = item(explorer, "Forwards", "lost");
        // Moving the mouse over the forward to a page that does not exist sets the tree's tooltip
        // to say so.
        mouse(lost, SWT.MouseMove, 0);
        assertEquals("The page lost.jsp does not exist.", lost.getParent().getToolTipText());
    }

    @Test
    public void explorerFollowsTheActiveEditor() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        Fixture.open(Fixture.file(project, OTHER));
        // Opening another controller moves the view to that flow, whose only action is begin.
        Fixture.waitUntil("the Explorer to show the other flow", () -> "other".equals(rootLabel(explorer)));
        assertEquals(Arrays.asList("begin"), labels(explorer, "Actions"));

        Fixture.open(Fixture.file(project, "WebContent/board/index.jsp"));
        // Opening a page of the board flow brings the view back to board, with the board
        // controller as the model's file.
        Fixture.waitUntil("the Explorer to show the page's flow", () -> "board".equals(rootLabel(explorer)));
        assertEquals(Fixture.file(project, BOARD), explorer.getModel().getFile());
        Fixture.open(Fixture.file(project, "src/board/Counter.java"));
        // A plain class is neither a controller nor a page. The spin gives the view time to change
        // if it were going to, and the root must still be board.
        Fixture.spin(500);
        assertEquals("board", rootLabel(explorer));
    }

    @Test
    public void explorerEmptiesWhileTheControllerDoesNotParseAndComesBack() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, OTHER);
        Tree tree = explorer.getViewer().getTree();
        IFile file = Fixture.file(project, OTHER);
        String source = Fixture.text(file);
        // Breaking the class keyword makes the controller fail to parse. The first true forces the
        // write even if the resource is out of sync; the second keeps local history.
        file.setContents(new ByteArrayInputStream(source.replace("public class", "public clas").getBytes("UTF-8")), true, true, null);
        Fixture.waitUntil("the tree to empty", () -> tree.getItemCount() == 0);
        // Restoring the original text must bring back the single root node and its actions.
        file.setContents(new ByteArrayInputStream(source.getBytes("UTF-8")), true, true, null);
        Fixture.waitUntil("the tree to come back", () -> tree.getItemCount() == 1);
        assertEquals(Arrays.asList("begin"), labels(explorer, "Actions"));
    }

    @Test
    public void withNoEditorOpenTheExplorerOpensAFlowOfANetuiProject() throws Exception {
        Fixture.project("explorer");
        IWorkbenchPage page = Fixture.page();
        // Closes every editor without saving, so the view has no active editor to follow.
        page.closeAllEditors(false);
        List<IStatus> errors = new ArrayList<IStatus>();
        ILogListener log = (status, plugin) -> {
            // Only statuses of ERROR severity are collected.
            if (status.getSeverity() == IStatus.ERROR) {
                errors.add(status);
            }
        };
        Platform.addLogListener(log);
        try {
            // Hides an Explorer left open by an earlier test, so the view starts afresh with no
            // editor open.
            IViewPart old = page.findView(PageFlowExplorer.VIEW_ID);
            if (old != null) {
                page.hideView(old);
            }
            PageFlowExplorer explorer = Fixture.view(PageFlowExplorer.VIEW_ID, PageFlowExplorer.class);
            // The view must open a page flow controller by itself; this waits for that editor to
            // become active.
            Fixture.waitUntil("a page flow to open", () -> editedFile() != null);
            assertTrue(PageFlowDescriber.isPageFlow(editedFile()));
            assertEquals(editedFile(), explorer.getModel().getFile());
            assertTrue(explorer.getViewer().getTree().getItemCount() > 0);
            // Keeps the event loop running a while longer so that errors logged after the flow
            // opens are still collected.
            Fixture.spin(500);
        } finally {
            Platform.removeLogListener(log);
        }
        assertEquals("errors logged", new ArrayList<IStatus>(), errors);
    }

    @Test
    public void toolbarStartsTheNewPageFlowWizardAndSwitchesToAnotherFlow() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        ToolItem button = newPageFlowButton(explorer);
        // A plain selection of the drop-down tool item opens the New Page Flow wizard.
        Object dialog = openedWindow(() -> button.notifyListeners(SWT.Selection, new Event()));
        assertTrue(((WizardDialog) dialog).getCurrentPage().getWizard() instanceof NewPageFlowWizard);

        Event arrow = new Event();
        // detail ARROW is what SWT sets when the drop-down arrow of a tool item is clicked, so
        // this asks for its menu.
        arrow.detail = SWT.ARROW;
        Menu menu = shownMenu(() -> button.notifyListeners(SWT.Selection, arrow));
        // The menu holds the wizard item, a separator (empty text), then each flow as its name and
        // folder, the shared flow common included.
        assertEquals(Arrays.asList("New Page Flow...", "", "board - /explorer/src/board/", "common - /explorer/src/common/",
                "other - /explorer/src/other/"), Fixture.texts(menu));
        select(menu, "other - /explorer/src/other/");
        Fixture.waitUntil("the other flow to open", () -> Fixture.file(project, OTHER).equals(editedFile()));
        Fixture.waitUntil("the Explorer to show it", () -> "other".equals(rootLabel(explorer)));
    }

    @Test
    public void doubleClickOpensWhatTheItemStandsFor() throws Exception {
        IProject project = Fixture.project("explorer");
        assertOpens(project, "WebContent/board/index.jsp", null, "Pages", "index.jsp");
        // When a text is given, the caret must land on its first occurrence in the opened file.
        assertOpens(project, BOARD, "@Jpf.SimpleAction(name = \"begin\"", "Actions", "begin");
        assertOpens(project, BOARD, null, "BoardController.java");
        assertOpens(project, "src/board/NoteForm.java", null, "Form Beans", "NoteForm");
        assertOpens(project, "src/board/Counter.java", null, "Controls", "_counter");
        assertOpens(project, "src/board/Counter.java", "next(", "Controls", "_counter", "next");
        assertOpens(project, "src/board/edit.java", null, "Pages", "edit.jsp", "Command Handlers", "save");
        assertOpens(project, "src/board/messages.properties", null, "Message Bundles", "(default)");
        assertOpens(project, "src/common/CommonFlow.java", null, "Shared Flows", "common");
        assertOpens(project, OTHER, null, "Page Flows", "/other/OtherController.jpf");
    }

    @Test
    public void rightClickShowsTheElementMenuAndOnlyRemoveForSeveralItems() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        TreeItem index = item(explorer, "Pages", "index.jsp");
        // A button-3 MouseUp asks the tree for the item's context menu.
        Menu menu = shownMenu(() -> mouse(index, SWT.MouseUp, 3));
        assertEquals(Arrays.asList("Open", "", "Create", "", "Rename", "Delete"), Fixture.texts(menu));
        select(menu, "Open");
        Fixture.waitUntil("index.jsp to open", () -> Fixture.file(project, "WebContent/board/index.jsp").equals(editedFile()));

        // Reopens the board controller, because opening index.jsp made the page's editor the
        // active one.
        explorer = explorer(project, BOARD);
        TreeItem next = item(explorer, "Controls", "_counter", "next");
        menu = shownMenu(() -> mouse(next, SWT.MouseUp, 3));
        // A control method's menu offers creating an action from it and jumping to it.
        assertEquals(Arrays.asList("New Action...", "Go to Method"), Fixture.texts(menu));
        hide(menu);

        TreeItem begin = item(explorer, "Actions", "begin");
        TreeItem post = item(explorer, "Actions", "post");
        // Two actions are selected together. mouse keeps that selection because post is part of
        // it.
        begin.getParent().setSelection(new TreeItem[] {begin, post});
        menu = shownMenu(() -> mouse(post, SWT.MouseUp, 3));
        // With several items selected, the menu holds only Delete, and it is enabled.
        assertEquals(Arrays.asList("Delete"), Fixture.texts(menu));
        assertTrue(menu.getItem(0).getEnabled());
        hide(menu);
    }

    @Test
    public void categoryMenusStartTheirAddActions() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        // runCategoryItem returns the dialog the item opened, already closed. Wizards are compared
        // by their wizard's class, and other dialogs by their own class.
        assertEquals("ActionWizard", wizard(runCategoryItem(explorer, "New Action...", "Actions")));
        assertTrue(runCategoryItem(explorer, "Set Default Page Template...", "Pages") instanceof PreferenceDialog);
        assertEquals("ExceptionHandlerDialog", name(runCategoryItem(explorer, "New Exception Handler...", "Exception Handlers")));
        assertTrue(runCategoryItem(explorer, "Insert Control...", "Controls") instanceof SelectionDialog);
        assertEquals("AddExistingSharedFlowDialog", name(runCategoryItem(explorer, "Add Existing Shared Flow...", "Shared Flows")));
        assertEquals("NewSharedFlowWizard", wizard(runCategoryItem(explorer, "New Shared Flow...", "Shared Flows")));
        assertEquals("AddClassLevelCatchDialog", name(runCategoryItem(explorer, "New Catch...", "Catches")));
        assertEquals("CommandHandlerDialog", name(runCategoryItem(explorer, "New Command Handler...", "Pages", "edit.jsp", "Command Handlers")));
        assertTrue(runCategoryItem(explorer, "Insert Control...", "Pages", "edit.jsp", "Controls") instanceof SelectionDialog);
        assertEquals("MessageBundleDialog", name(runCategoryItem(explorer, "Add Message Bundle...", "Message Bundles")));

        // New pages and beans open the rename editor on a generated name. The second JSP gets
        // newPage2 because the escaped first rename still left newPage1.jsp created, as the next
        // test reads it.
        assertEquals("newPage1.jsp", renameStartedBy(() -> chooseCategoryItem(explorer, "New JSP Page...", "Pages")));
        assertEquals("newPage2.jsp", renameStartedBy(() -> chooseCategoryItem(explorer, "New JSF Page...", "Pages")));
        assertEquals("NewFormBean", renameStartedBy(() -> chooseCategoryItem(explorer, "New Form Bean...", "Form Beans")));
        chooseCategoryItem(explorer, "New Global Forward", "Forwards");
        // A global forward is added at once, without a rename editor, which brings the Forwards
        // category to two labels.
        Fixture.waitUntil("the new forward", () -> labels(explorer, "Forwards").size() == 2);
    }

    @Test
    public void newPagesStartFromTheDefaultPageTemplate() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        try {
            // The answer fills the multi-line text of the template preference page and presses OK.
            openedWindow(() -> chooseCategoryItem(explorer, "Set Default Page Template...", "Pages"), shell -> {
                for (Control control : Fixture.all(shell)) {
                    if (control instanceof Text && (control.getStyle() & SWT.MULTI) != 0) {
                        ((Text) control).setText("<%@ page language=\"java\"%>\n<html><head><title></title></head><body>\n<h1>Board</h1>\n</body></html>\n");
                    }
                }
                Fixture.press(shell, IDialogConstants.OK_ID);
            });
            renameStartedBy(() -> chooseCategoryItem(explorer, "New JSP Page...", "Pages"));
            String page = Fixture.text(Fixture.file(project, "WebContent/board/newPage1.jsp"));
            // The new page's title is filled with its name, newPage1, and the rest of the template
            // is kept as typed.
            assertTrue(page, page.contains("<title>newPage1</title></head><body>\n<h1>Board</h1>\n</body>"));
        } finally {
            // Removing the preference in finally restores the default template for every later
            // test.
            InstanceScope.INSTANCE.getNode("com.bea.workshop.web.jsp.ui").remove("defaultJSPTemplate");
        }
    }

    @Test
    public void addPageItemsAreDisabledWhereNoPageCanBeAdded() throws Exception {
        PageFlowExplorer explorer = explorer(Fixture.project("explorer"), "src/common/CommonFlow.java");
        // The controller of a shared flow shows no Shared Flows category.
        assertFalse(labels(explorer).contains("Shared Flows"));
        Menu menu = categoryMenu(explorer, "Pages");
        // Both add-page items are disabled on the shared flow.
        assertEquals(Arrays.asList(false, false), enabled(menu, "New JSP Page...", "New JSF Page..."));
        hide(menu);

        explorer = explorer(Fixture.project("shop"), "src/orders/OrdersController.java");
        menu = categoryMenu(explorer, "Pages");
        // In the shop project only JSP pages can be added; the JSF item stays disabled.
        assertEquals(Arrays.asList(true, false), enabled(menu, "New JSP Page...", "New JSF Page..."));
        hide(menu);
    }

    @Test
    public void explorerKeysRunTheirCommandsOnTheSelection() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
        String[][] keys = {{"F2", "rename"}, {"SHIFT+F10", "showElementMenu"}, {"CTRL+SHIFT+F10", "showCanvasMenu"}, {"CTRL+ENTER", "open"}};
        for (String[] key : keys) {
            // Each key must have a perfect-match binding, and its command id must be the prefix
            // plus the name beside it.
            Binding binding = bindings.getPerfectMatch(KeySequence.getInstance(key[0]));
            assertEquals(key[0], COMMANDS + key[1], binding.getParameterizedCommand().getId());
        }

        TreeItem begin = item(explorer, "Actions", "begin");
        begin.getParent().setSelection(begin);
        // F2's command opens the rename editor on the selected action, showing its name begin.
        Shell rename = renameShell(() -> execute("rename"));
        assertEquals("begin", ((Text) rename.getChildren()[0]).getText());
        escape(rename);

        Menu menu = shownMenu(() -> execute("showElementMenu"));
        // On a simple action the element menu includes the item that converts it to an action
        // method.
        assertTrue(Fixture.texts(menu).contains("Convert to Action Method"));
        hide(menu);
        TreeItem actions = item(explorer, "Actions");
        actions.getParent().setSelection(actions);
        menu = shownMenu(() -> execute("showElementMenu"));
        // On a category node the element menu offers only the category's add item.
        assertEquals(Arrays.asList("New Action..."), Fixture.texts(menu));
        hide(menu);
        menu = shownMenu(() -> execute("showCanvasMenu"));
        // The canvas menu offers only the two new-flow items.
        assertEquals(Arrays.asList("New Page Flow...", "New Shared Flow..."), Fixture.texts(menu));
        hide(menu);

        TreeItem index = item(explorer, "Pages", "index.jsp");
        index.getParent().setSelection(index);
        execute("open");
        Fixture.waitUntil("index.jsp to open", () -> Fixture.file(project, "WebContent/board/index.jsp").equals(editedFile()));
    }

    @Test
    public void newObjectsAndTheKeyMenuAreFoundFromTheRootOfAScrolledTree() throws Exception {
        PageFlowExplorer explorer = explorer(Fixture.project("explorer"), BOARD);
        Tree tree = explorer.getViewer().getTree();
        explorer.getViewer().expandAll();
        TreeItem post = item(explorer, "Actions", "post");
        // Scrolling post to the top means the tree's first item is no longer its top item, which
        // is the situation these checks need.
        tree.setTopItem(post);
        Fixture.spin(100);
        assertNotSame(tree.getItem(0), tree.getTopItem());
        tree.setSelection(item(explorer, "Form Beans", "NoteForm"));
        // Selecting the form bean does not scroll the root back into view.
        assertNotSame(tree.getItem(0), tree.getTopItem());
        Menu menu = shownMenu(() -> execute("showElementMenu"));
        // The element menu of the selected form bean is still found while the root is scrolled
        // out.
        assertEquals(Arrays.asList("Open Form Bean", "", "Validation Rules", "", "Remove"), Fixture.texts(menu));
        hide(menu);

        tree.setTopItem(post);
        // Creating a form bean must still open its rename editor with the tree scrolled.
        assertEquals("NewFormBean", renameStartedBy(() -> chooseCategoryItem(explorer, "New Form Bean...", "Form Beans")));
    }

    @Test
    public void everyModelObjectAdaptsToAMenuAndALabelProvider() throws Exception {
        IProject project = Fixture.project("explorer");
        IPageFlowModel model = explorer(project, BOARD).getModel();
        // Gathers every model object of the flow. Control methods and the edit page's command
        // handlers and control references are added to it explicitly.
        List<IModelObject> objects = new ArrayList<IModelObject>(model.getModelObjectsByClass(IModelObject.class));
        for (IControlReference control : model.getModelObjectsByClass(IControlReference.class)) {
            objects.addAll(control.getControl().getMethods());
        }
        IPageModel page = PageManager.getPageModel(Fixture.file(project, "WebContent/board/edit.jsp"));
        objects.addAll(page.getBackingFile().getCommandHandlers());
        objects.addAll(page.getBackingFile().getControlReferences());
        // More than 20 objects guards against the checks passing over an almost empty list.
        assertTrue(objects.size() > 20);
        for (IModelObject object : objects) {
            assertNotNull(object + " has a menu provider", object.getAdapter(IMenuProvider.class));
            ILabelProvider labels = object.getAdapter(ILabelProvider.class);
            assertNotNull(object + " has a label provider", labels);
            assertNotNull(object + " has a label", labels.getText(object));
        }
        // The first control's first method is labelled by its bare name, next.
        IControlMethod next = model.getModelObjectsByClass(IControlReference.class).get(0).getControl().getMethods().iterator().next();
        assertEquals("next", next.getAdapter(ILabelProvider.class).getText(next));
    }

    @Test
    public void selectingAnObjectExposesItsAnnotationToThePropertyEditor() throws Exception {
        IProject project = Fixture.project("explorer");
        PageFlowExplorer explorer = explorer(project, BOARD);
        // The adapter is fetched once; the last check shows that the view returns this same object
        // every time.
        IAnnotationEditorSource source = (IAnnotationEditorSource) explorer.getAdapter(IAnnotationEditorSource.class);
        List<IAnnotationEditorSource> told = new ArrayList<IAnnotationEditorSource>();
        // Records each node selection the source reports.
        source.addNodeSelectionListener(told::add);

        mouse(item(explorer, "Actions", "begin"), SWT.MouseUp, 1);
        // Clicking a simple action exposes its annotation, printed without spaces, and the Java
        // source of its controller.
        assertEquals("@Jpf.SimpleAction(name=\"begin\",path=\"index.jsp\")", source.getCurrentNode().toString());
        assertEquals("BoardController.java", source.getJavaSource().getElementName());
        Fixture.waitUntil("the editor to be told", () -> told.size() == 1);

        mouse(item(explorer, "Pages", "index.jsp"), SWT.MouseUp, 1);
        // A page has no annotation node, so clicking one clears the current node.
        assertNull(source.getCurrentNode());
        assertSame(source, explorer.getAdapter(IAnnotationEditorSource.class));
    }

    // Helpers

    /** The Explorer showing the page flow of the controller, opened in its editor as a user does. */
    private static PageFlowExplorer explorer(IProject project, String controller) throws Exception {
        IFile file = Fixture.file(project, controller);
        Fixture.open(file);
        PageFlowExplorer explorer = Fixture.view(PageFlowExplorer.VIEW_ID, PageFlowExplorer.class);
        // Waits for a model of exactly that file and a non-empty tree, because the view may still
        // show the flow that was open before.
        Fixture.waitUntil("the Explorer to show " + controller, () -> explorer.getModel() != null
                && file.equals(explorer.getModel().getFile()) && explorer.getViewer().getTree().getItemCount() > 0);
        return explorer;
    }

    private static String rootLabel(PageFlowExplorer explorer) {
        Tree tree = explorer.getViewer().getTree();
        // Null while the tree is empty, for example when the controller does not parse.
        return tree.getItemCount() > 0 ? tree.getItem(0).getText() : null;
    }

    private static IFile editedFile() {
        IEditorPart editor = Fixture.page().getActiveEditor();
        // Null when no editor is active or when its input is not a workspace file.
        return editor != null && editor.getEditorInput() instanceof IFileEditorInput
                ? ((IFileEditorInput) editor.getEditorInput()).getFile() : null;
    }

    /** Double-clicks the item of the board flow; the file opens, with the caret at the text when given. */
    private static void assertOpens(IProject project, String path, String at, String... item) throws Exception {
        PageFlowExplorer explorer = explorer(project, BOARD);
        // Closes all editors first, so the editor active after the double-click must have been
        // opened by it.
        Fixture.page().closeAllEditors(false);
        mouse(item(explorer, item), SWT.MouseDoubleClick, 1);
        Fixture.waitUntil(path + " to open", () -> Fixture.file(project, path).equals(editedFile()));
        if (at != null) {
            IEditorPart editor = Fixture.page().getActiveEditor();
            String text = Fixture.text(Fixture.file(project, path));
            // The selection offset must equal the first index of at in the file. indexOf gives -1
            // when at is absent, and that fails here too.
            assertEquals(at, text.indexOf(at), ((ITextSelection) editor.getSite().getSelectionProvider().getSelection()).getOffset());
        }
    }

    /** The item at the path of labels under the root node, each parent expanded as a click on its arrow does. */
    private static TreeItem item(PageFlowExplorer explorer, String... path) {
        // Starts at the root, whose own label is not part of the path; each label must be among
        // the current item's children.
        TreeItem item = explorer.getViewer().getTree().getItem(0);
        for (String label : path) {
            List<String> labels = labels(item);
            assertTrue(label + " in " + labels, labels.contains(label));
            // Takes the first child with that label.
            item = item.getItem(labels.indexOf(label));
        }
        TreeItem shown = item;
        // Scrolls until the item's top-left point lies in the tree's client area, so mouse events
        // aimed at its bounds hit it.
        Fixture.waitUntil("the item to scroll into view", () -> {
            shown.getParent().showItem(shown);
            Fixture.spin(50);
            return shown.getParent().getClientArea().contains(shown.getBounds().x, shown.getBounds().y);
        });
        return item;
    }

    private static List<String> labels(PageFlowExplorer explorer, String... path) {
        return labels(item(explorer, path));
    }

    /**
     * The labels of the item's children once the user has expanded it (until then a collapsed node
     * holds one placeholder item without text).
     */
    private static List<String> labels(TreeItem item) {
        if (!item.getExpanded()) {
            Event event = new Event();
            event.item = item;
            // setExpanded alone sends no event in SWT, so the Expand event the viewer listens for
            // is sent first and lets the real children replace the placeholder.
            item.getParent().notifyListeners(SWT.Expand, event);
            item.setExpanded(true);
        }
        List<String> labels = new ArrayList<String>();
        for (TreeItem child : item.getItems()) {
            labels.add(child.getText());
        }
        return labels;
    }

    /** A mouse event of the type and button in the middle of the item, which is selected unless it already is. */
    private static void mouse(TreeItem item, int type, int button) {
        Tree tree = item.getParent();
        // Keeps a multiple selection made by the caller when the item is part of it, as the
        // multi-select Delete case needs.
        if (!Arrays.asList(tree.getSelection()).contains(item)) {
            tree.setSelection(item);
        }
        Rectangle bounds = item.getBounds();
        Event event = new Event();
        // Aims at the centre of the item: x plus half the width, y plus half the height.
        event.x = bounds.x + bounds.width / 2;
        event.y = bounds.y + bounds.height / 2;
        event.button = button;
        tree.notifyListeners(type, event);
    }

    /** Runs the gesture and returns the pop-up menu it shows. */
    private static Menu shownMenu(Runnable gesture) {
        Display display = Display.getCurrent();
        Menu[] shown = new Menu[1];
        Listener listener = event -> {
            if (event.widget instanceof Menu) {
                shown[0] = (Menu) event.widget;
            }
        };
        // A display filter sees SWT.Show from any menu, including pop-ups created during the
        // gesture. It is removed in finally so that later gestures are not caught.
        display.addFilter(SWT.Show, listener);
        try {
            gesture.run();
            Fixture.waitUntil("a menu", () -> shown[0] != null);
        } finally {
            display.removeFilter(SWT.Show, listener);
        }
        // When several menus show during the gesture, the last one is returned.
        return shown[0];
    }

    private static void hide(Menu menu) {
        boolean[] hidden = new boolean[1];
        // Waits for the Hide event, so the next gesture does not meet a menu that is still up.
        menu.addListener(SWT.Hide, event -> hidden[0] = true);
        menu.setVisible(false);
        Fixture.waitUntil("the menu to hide", () -> hidden[0]);
    }

    /** Chooses the menu's item of the text, as a click on it does. */
    private static void select(Menu menu, String text) {
        // The index among the texts matches the item index, because separators count as empty
        // text.
        MenuItem item = menu.getItem(Fixture.texts(menu).indexOf(text));
        assertTrue(text + " is enabled", item.getEnabled());
        // The menu is hidden before the item's listeners run, as after a real click.
        hide(menu);
        item.notifyListeners(SWT.Selection, new Event());
    }

    /** Right-clicks the category and chooses the item of its menu; returns the dialog the item opens (closed again). */
    private static Object runCategoryItem(PageFlowExplorer explorer, String text, String... category) {
        return openedWindow(() -> chooseCategoryItem(explorer, text, category));
    }

    /** Right-clicks the category and chooses the item of its menu. */
    private static void chooseCategoryItem(PageFlowExplorer explorer, String text, String... category) {
        select(categoryMenu(explorer, category), text);
    }

    /** Right-clicks the category: the tree shows its own menu for nodes without a model object. */
    private static Menu categoryMenu(PageFlowExplorer explorer, String... category) {
        TreeItem item = item(explorer, category);
        Shell window = item.getParent().getShell();
        window.forceActive();
        // The Explorer's window must be the display's active shell before its menu is shown.
        Fixture.waitUntil("the window to be active", () -> window.getDisplay().getActiveShell() == window);
        return shownMenu(() -> {
            mouse(item, SWT.MouseUp, 3);
            // Making the tree's own menu visible raises the Show event that shownMenu waits for.
            item.getParent().getMenu().setVisible(true);
        });
    }

    private static List<Boolean> enabled(Menu menu, String... texts) {
        List<Boolean> enabled = new ArrayList<Boolean>();
        for (String text : texts) {
            // Same index lookup as select; a missing text gives index -1 and fails.
            enabled.add(menu.getItem(Fixture.texts(menu).indexOf(text)).getEnabled());
        }
        return enabled;
    }

    /** Runs the gesture and returns the dialog (a JFace Window or an AWT dialog) it opens, once the user has cancelled it. */
    private static Object openedWindow(Runnable gesture) {
        return openedWindow(gesture, Shell::close);
    }

    /** Runs the gesture and returns the JFace Window (or AWT dialog, cancelled) it opens, once the answer has closed it. */
    private static Object openedWindow(Runnable gesture, Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        // Records the SWT shells and AWT windows already open, so that only a window the gesture
        // opens is taken.
        Set<Object> before = new HashSet<Object>(Arrays.asList(display.getShells()));
        before.addAll(Arrays.asList(java.awt.Window.getWindows()));
        Object[] opened = new Object[1];
        long end = System.currentTimeMillis() + 20000;
        // One-element array so that the lambda can reschedule itself.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                // A new visible JFace window is kept as its Window object and handed to answer,
                // which must close it.
                if (!before.contains(shell) && shell.isVisible() && shell.getData() instanceof Window) {
                    opened[0] = shell.getData();
                    answer.accept(shell);
                    return;
                }
            }
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                // A new visible AWT dialog is hidden on the Swing event thread rather than
                // answered.
                if (!before.contains(window) && window instanceof java.awt.Dialog && window.isVisible()) {
                    opened[0] = window;
                    javax.swing.SwingUtilities.invokeLater(() -> window.setVisible(false));
                    return;
                }
            }
            // Polls every 100 ms until a window is found or 20000 ms pass; after that nothing more
            // is scheduled.
            if (System.currentTimeMillis() < end) {
                display.timerExec(100, poll[0]);
            }
        };
        // The poll is armed before the gesture, because a modal dialog blocks gesture.run until it
        // closes, and the poll has to run inside that dialog's event loop.
        display.timerExec(100, poll[0]);
        gesture.run();
        // Finished only when a window was seen and no shell opened since the start is still
        // visible.
        Fixture.waitUntil("a dialog to open and close", () -> opened[0] != null
                && Arrays.stream(display.getShells()).allMatch(shell -> before.contains(shell) || !shell.isVisible()));
        return opened[0];
    }

    private static String name(Object dialog) {
        return dialog.getClass().getSimpleName();
    }

    private static String wizard(Object dialog) {
        return ((WizardDialog) dialog).getCurrentPage().getWizard().getClass().getSimpleName();
    }

    /** Runs the gesture and returns the in-place rename editor it opens. */
    private static Shell renameShell(Runnable gesture) {
        Set<Shell> before = new HashSet<Shell>(Arrays.asList(Display.getCurrent().getShells()));
        gesture.run();
        Shell[] shell = new Shell[1];
        Fixture.waitUntil("the rename editor", () -> {
            for (Shell s : Display.getCurrent().getShells()) {
                // Only a visible rename shell that was not open before the gesture counts.
                if (!before.contains(s) && s.isVisible() && RenameAction.RENAME_SHELL_TITLE.equals(s.getData("name"))) {
                    shell[0] = s;
                }
            }
            return shell[0] != null;
        });
        return shell[0];
    }

    /** Runs the gesture; returns the name the rename editor it opens shows, and leaves the editor with Escape. */
    private static String renameStartedBy(Runnable gesture) {
        Shell shell = renameShell(gesture);
        String name = ((Text) shell.getChildren()[0]).getText();
        // Leaves the editor with Escape, so the generated name is shown but no rename is
        // committed.
        escape(shell);
        return name;
    }

    private static void escape(Shell rename) {
        Event event = new Event();
        event.keyCode = SWT.ESC;
        event.detail = SWT.TRAVERSE_ESCAPE;
        event.doit = true;
        rename.getChildren()[0].notifyListeners(SWT.Traverse, event);
        // Waits for the shell to be disposed, so the next gesture cannot meet the old editor.
        Fixture.waitUntil("the rename editor to close", rename::isDisposed);
    }

    private static void execute(String command) {
        try {
            PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMANDS + command, null);
        } catch (Exception e) {
            // Wraps the handler service's checked exceptions, so gestures written as Runnable
            // lambdas can call this.
            throw new AssertionError(command, e);
        }
    }

    private static ToolItem newPageFlowButton(PageFlowExplorer explorer) {
        // Looks among the tree's siblings for a composite whose first child is a toolbar, and
        // returns that toolbar's first item.
        for (Control pane : explorer.getViewer().getTree().getParent().getChildren()) {
            if (pane instanceof Composite && ((Composite) pane).getChildren()[0] instanceof ToolBar) {
                return ((ToolBar) ((Composite) pane).getChildren()[0]).getItem(0);
            }
        }
        throw new AssertionError("no toolbar");
    }
}
