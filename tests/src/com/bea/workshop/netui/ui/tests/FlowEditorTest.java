/*
 * Drives the Flow Editor view through its own SWT widgets and draw2d figures, then checks what the
 * panes show and what was written to the controller source or to new files. Each test opens a
 * controller with open(), often sets the focal node with focus(), and then acts through helpers.
 * The helpers send mouse and key events, choose menu items, answer modal dialogs, and run drags
 * from the Explorer's drag source into the downstream pane's drop target. Model changes land
 * asynchronously, so results are awaited with Fixture.waitUntil or a fixed Fixture.spin. The
 * static _answers, _answered and _answerFailure fields tie together answer(), answered() and
 * endAnswers(). answer() must be called before the step that opens a modal dialog, and answered()
 * after that step.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.netui.ui.wizards.AbstractNewPageFlowWizardPage;

/**
 * The Flow Editor view: the focal node with its upstream and downstream nodes, the flow path, the
 * page flow list, quick jump and source following; new and linked nodes; drops from the
 * Explorer and the file system; its keyboard actions.
 */
public class FlowEditorTest {

    /**
     * Controller paths relative to their project: SHOP lies in the "shop" project and FLOW in the
     * "flow" project, as the open() calls pair them.
     */
    private static final String SHOP = "src/orders/OrdersController.java";
    private static final String FLOW = "src/flow/FlowController.java";

    @Test
    public void showsTheFocalNodeWithItsNeighboursAndMovesToAClickedNode() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        // The focal pane shows exactly one visible label, so the whole list is compared and not
        // just searched.
        assertEquals("[begin]", texts(focal(fe)).toString());
        assertTrue(texts(up(fe)).contains("confirm.jsp"));
        assertTrue(texts(down(fe)).contains("index.jsp"));
        // path() joins every non-empty label after the "Flow Path" heading, so each ">" separator
        // is a label of its own.
        assertEquals("index.jsp > submit > confirm.jsp > begin", path(fe));

        // Button 1 is a left click on the middle of the label's text, which makes that node the
        // focal node.
        click(down(fe), label(down(fe), "index.jsp"), 1);
        assertEquals("[index.jsp]", texts(focal(fe)).toString());
        assertTrue(texts(up(fe)).contains("begin"));
        assertTrue(texts(down(fe)).contains("submit"));
        assertEquals("OrdersController.java > index.jsp", path(fe));
        click(pathPane(fe), figure(pathPane(fe), Button.class), 1);
        // The item text is matched exactly, double space included.
        choose(pathPane(fe).getMenu(), "begin >  index.jsp");
        assertEquals("begin > index.jsp", path(fe));

        // Index 0 takes the first tool item with this tool tip in toolbar search order.
        toolItem(fe, "Go to the begin action", 0).notifyListeners(SWT.Selection, new Event());
        assertEquals("[begin]", texts(focal(fe)).toString());
    }

    @Test
    public void newNodeMenuAddsANewPageDownstreamOfTheFocalAction() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        // Index 1 is the downstream "New" item; dropDown sends its arrow selection, and shownMenu
        // catches the pop-up through a display filter.
        choose(shownMenu(() -> dropDown(toolItem(fe, "New", 1))), "New JSP Page");
        // The new page reaches the panes only after the model is rebuilt, so the test polls
        // instead of asserting at once.
        Fixture.waitUntil("the new page downstream", () -> texts(down(fe)).contains("newPage1.jsp"));
        assertTrue(Fixture.file(fe.getModel().getProject(), "WebContent/orders/newPage1.jsp").exists());
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("path = \"newPage1.jsp\""));
        Fixture.waitUntil("the new page selected", () -> selected(fe).equals("newPage1.jsp"));
        // Creating the page opens the in-place rename on its name; escape() cancels it so that no
        // rename shell stays open for later tests.
        Fixture.waitUntil("the new page's name to edit", () -> renameField() != null);
        assertEquals("newPage1.jsp", renameField().getText());
        escape(renameField());
    }

    @Test
    public void dropOfAnExplorerNodeOnTheDownstreamPaneLinksTheFocalActionToIt() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        // A real drag from the Explorer's tree, dropped on the empty part of the downstream pane.
        dragAndDrop(fe, "handleError");
        Fixture.waitUntil("the handler downstream", () -> texts(down(fe)).contains("handleError"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("catches = {\n"));
    }

    @Test
    public void keysRenameTheSelectedNodeAndShowTheElementAndViewMenus() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, fe.getModel().getExceptionHandler("handleError"));
        // Posted key events go to the focus control of the active shell, so the view has to hold
        // the focus first.
        activate(fe);
        keys(SWT.SHIFT, SWT.F10);
        Fixture.waitUntil("the element menu", () -> focal(fe).getMenu() != null);
        assertTrue(Fixture.texts(focal(fe).getMenu()).toString(), Fixture.texts(focal(fe).getMenu()).contains("Rename"));
        // The menu is hidden and the display spun so that it is closed before the next key chord
        // is posted.
        focal(fe).getMenu().setVisible(false);
        Fixture.spin(200);
        keys(SWT.CTRL, SWT.SHIFT, SWT.F10);
        // Ctrl+Shift+F10 gives the view's menu, told apart from the element menu by its "New JSP
        // Page" item.
        Fixture.waitUntil("the view menu", () -> focal(fe).getMenu() != null && Fixture.texts(focal(fe).getMenu()).contains("New JSP Page"));
        focal(fe).getMenu().setVisible(false);
        Fixture.spin(200);

        activate(fe);
        keys(SWT.F2);
        Fixture.waitUntil("the rename field", () -> renameField() != null);
        Text text = renameField();
        assertEquals("handleError", text.getText());
        text.setText("onError");
        Event e = new Event();
        e.keyCode = SWT.CR;
        // A Traverse event with TRAVERSE_RETURN commits the edit as the Return key does; setText
        // alone does not commit it.
        e.detail = SWT.TRAVERSE_RETURN;
        text.notifyListeners(SWT.Traverse, e);
        Fixture.waitUntil("the rename", () -> texts(focal(fe)).contains("onError"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("method = \"onError\""));
    }

    // The flow path, the page flow list, quick jump, source and Overview following, model changes

    @Test
    public void flowPathTooLongToShowMovesWithTheMoreUpstreamAndDownstreamArrows() throws Exception {
        FlowEditor fe = open("flow", "src/chain/ChainController.java");
        focus(fe, fe.getModel().getPageReference("theLastPageOfTheLongChain.jsp"));
        // Both arrows are found by their tool tips; withToolTip fails the test if either is
        // missing.
        IFigure moreUpstream = withToolTip(pathPane(fe), "More upstream elements");
        IFigure moreDownstream = withToolTip(pathPane(fe), "More downstream elements");
        String path = path(fe);
        // With the last page of the chain focal, the path is cut only at its start, so only the
        // upstream arrow is enabled.
        assertTrue(path, path.startsWith("... > ") && path.endsWith(" > theLastPageOfTheLongChain.jsp"));
        assertTrue(moreUpstream.isEnabled());
        assertFalse(moreDownstream.isEnabled());

        click(pathPane(fe), moreUpstream, 1);
        // One click on the upstream arrow moves the shown window back, so both ends are now
        // elided.
        assertTrue(path(fe), path(fe).startsWith("... > ") && path(fe).endsWith(" > continueToTheLastPageOfTheChain > ..."));
        assertTrue(moreDownstream.isEnabled());
        click(pathPane(fe), moreDownstream, 1);
        // The downstream arrow undoes the upstream step, giving the very same path text as before.
        assertEquals(path, path(fe));
    }

    @Test
    public void pageFlowListOpensAnotherPageFlowOfTheProject() throws Exception {
        FlowEditor fe = open("flow", FLOW);
        // Panes are found by the "name" data key that control() matches.
        FigureCanvas list = (FigureCanvas) control(fe.getMainComposite(), NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_PANE);
        assertTrue(texts(list).contains("/flow/src/flow/FlowController.java"));
        Fixture.waitUntil("the list button", () -> !figures(list, Button.class).isEmpty());
        // The list's Button opens a menu of the project's page flows; choosing one opens that
        // controller.
        choose(shownMenu(() -> click(list, figure(list, Button.class), 1)), "/flow/src/flow/sub/SubController.java");
        Fixture.waitUntil("the other flow", () -> texts(list).contains("/flow/src/flow/sub/SubController.java"));
        Fixture.waitUntil("its begin action", () -> texts(down(fe)).contains("sub.jsp"));
        // The Flow Editor follows the editor just opened, whose input is the chosen controller.
        assertEquals("SubController.java", Fixture.page().getActiveEditor().getEditorInput().getName());
    }

    @Test
    public void quickJumpGoesToTheNamedNodeOrToTheProposalChosen() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        Text field = (Text) control(fe.getMainComposite(), NetuiUIWidgetNames.FLOW_EDITOR_QUICK_JUMP_FIELD);
        field.setText("confirm.jsp");
        Event e = new Event();
        e.keyCode = SWT.CR;
        // Only KeyUp with CR is sent, which is enough for the field to jump to the typed name.
        field.notifyListeners(SWT.KeyUp, e);
        assertEquals("[confirm.jsp]", texts(focal(fe)).toString());

        activate(fe);
        field.setFocus();
        field.setText("SUB");
        // The caret goes after the three typed letters so that content assist sees the whole
        // prefix.
        field.setSelection(3);
        keys(SWT.CTRL, ' ');
        Fixture.waitUntil("the proposals", () -> proposals(field.getShell()) != null);
        Table proposals = proposals(field.getShell());
        // The upper-case prefix still yields "submit", and only that proposal.
        assertEquals("[submit]", items(proposals).toString());
        proposals.setSelection(0);
        // DefaultSelection on the table accepts the proposal, as Enter or a double click would.
        proposals.notifyListeners(SWT.DefaultSelection, new Event());
        Fixture.waitUntil("the jump", () -> texts(focal(fe)).contains("submit"));
    }

    @Test
    public void navigateToSourceGoesToTheElementAtTheJavaEditorCaret() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        ToolItem sync = toolItem(fe, "Show the element at the cursor in the source", 0);
        // The sync item stays disabled until the Java editor's caret rests on a flow element.
        assertFalse(sync.isEnabled());
        IEditorPart editor = Fixture.page().getActiveEditor();
        // The Java editor is activated so that the view gets its selection changes.
        Fixture.page().activate(editor);
        String source = Fixture.text(fe.getModel().getFile());
        // A zero-length TextSelection at the offset of that text puts the caret on the error
        // forward of handleError.
        editor.getSite().getSelectionProvider().setSelection(new TextSelection(source.indexOf("return new Forward(\"error\")"), 0));
        Fixture.waitUntil("the source element", sync::isEnabled);
        sync.notifyListeners(SWT.Selection, new Event());
        assertEquals("[handleError]", texts(focal(fe)).toString());

        editor.getSite().getSelectionProvider().setSelection(new TextSelection(source.indexOf("new Forward(\"success\")"), 0));
        // The sync item is already enabled here, so no condition shows that the new caret was
        // seen; a fixed pause is used instead.
        Fixture.spin(1000);
        sync.notifyListeners(SWT.Selection, new Event());
        assertEquals("[submit]", texts(focal(fe)).toString());
    }

    @Test
    public void followsTheNodeOrLinkSelectedInTheOverview() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        Overview overview = Fixture.view("com.bea.wlw.netui.ui.views.overview.Overview", Overview.class);
        Fixture.page().activate(overview);
        Object handler = fe.getModel().getExceptionHandler("handleError");
        // Edit parts are created as the Overview builds its graph, so the registry is polled for
        // the handler's part.
        Fixture.waitUntil("the overview graph", () -> overview.getViewer().getEditPartRegistry().get(handler) != null);
        overview.getViewer().select((EditPart) overview.getViewer().getEditPartRegistry().get(handler));
        Fixture.waitUntil("the flow editor to follow", () -> texts(focal(fe)).contains("handleError"));

        // A forward is a link; selecting it makes its origin action focal and selects the link
        // itself.
        overview.getViewer().select((EditPart) overview.getViewer().getEditPartRegistry().get(action(fe, "submit").getForward("missing")));
        Fixture.waitUntil("the link's origin", () -> texts(focal(fe)).contains("submit"));
        assertEquals("missing", selected(fe));
    }

    @Test
    public void showsWhyAnInvalidControllerHasNoFlowAndComesBackOnceFixed() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        IFile file = fe.getModel().getFile();
        String source = Fixture.text(file);
        // Dropping one letter of "public class" breaks the source; setContents with force true
        // writes it even if the workspace is out of sync.
        file.setContents(new ByteArrayInputStream(source.replace("public class", "public clas").getBytes(StandardCharsets.UTF_8)), true, false, null);
        Fixture.waitUntil("the error", () -> focalText(fe).contains("The page flow has errors that keep it from being shown."));
        // No flow can be built from the broken source, so the downstream pane has no labels.
        assertEquals("[]", texts(down(fe)).toString());
        // The untouched text read before the edit is written back.
        file.setContents(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, false, null);
        Fixture.waitUntil("the begin action", () -> texts(focal(fe)).contains("begin"));
        assertTrue(texts(down(fe)).contains("index.jsp"));
    }

    @Test
    public void removedFocalNodeLeavesTheEditorAskingForAnElement() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, fe.getModel().getExceptionHandler("handleError"));
        activate(fe);
        // The handler is set up before the delete command, whose confirmation dialog blocks until
        // it is answered.
        answer(dialog -> press(dialog, "Yes"));
        // The delete command acts on the selection of the active part, which activate() made the
        // Flow Editor.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.delete", null);
        answered();
        Fixture.waitUntil("no focal node", () -> fe.getFocalNode() == null);
        assertTrue(focalText(fe).contains("Select an element of the page flow."));
        assertFalse(Fixture.text(fe.getModel().getFile()).contains("handleError"));
    }

    @Test
    public void collapsedFlowPathComesBackWithTheSameFocalNode() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        String path = path(fe);
        FigureCanvas pathPane = pathPane(fe);
        // Collapsing disposes the path pane's canvas, so the old reference is only used to wait
        // for that.
        click(pathPane, withToolTip(pathPane, "Collapse"), 1);
        Fixture.waitUntil("the path pane to go", pathPane::isDisposed);
        // Any canvas may hold the "Expand" figure, so every FigureCanvas under the view is tried.
        for (FigureCanvas c : all(fe.getMainComposite(), FigureCanvas.class)) {
            if (toolTipped(c, "Expand") != null) {
                click(c, toolTipped(c, "Expand"), 1);
            }
        }
        // The restored path pane is a new canvas, found again by its name.
        Fixture.waitUntil("the path pane", () -> pathPane(fe) != null);
        Fixture.spin(300);
        assertEquals("[submit]", texts(focal(fe)).toString());
        assertEquals(path, path(fe));
    }

    // The other new nodes, links and menus

    @Test
    public void newNodeButtonRunsTheNewActionWizardAndLinksTheFocalActionToTheNewAction() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        // Index 1 is the downstream "New" item; a plain Selection without ARROW runs its default
        // action, the new action wizard.
        answer(dialog -> press(dialog, "Finish"));
        toolItem(fe, "New", 1).notifyListeners(SWT.Selection, new Event());
        answered();
        // The model had two actions before, so the third is the new one, read below as the last in
        // the list.
        Fixture.waitUntil("a new action", () -> fe.getModel().getActions().size() == 3);
        String name = fe.getModel().getActions().get(2).getName();
        Fixture.waitUntil("the new action downstream", () -> texts(down(fe)).contains(name));
        Fixture.waitUntil("the new action selected", () -> selected(fe).equals(name));
    }

    @Test
    public void newPageUpstreamOfAnActionGetsAnAnchorRaisingIt() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        // Index 0 is the upstream "New" item, so the new page must lead to the focal action.
        choose(shownMenu(() -> dropDown(toolItem(fe, "New", 0))), "New JSP Page");
        Fixture.waitUntil("the new page upstream", () -> texts(up(fe)).contains("newPage1.jsp"));
        // The page's link to the action is written into the JSP itself, naming "submit".
        assertTrue(Fixture.text(Fixture.file(fe.getModel().getProject(), "WebContent/orders/newPage1.jsp")).contains("action=\"submit\""));
        Fixture.waitUntil("the new page selected", () -> selected(fe).equals("newPage1.jsp"));
        Fixture.waitUntil("the new page's name to edit", () -> renameField() != null);
        escape(renameField());
    }

    /** The new flow after an action is nested by default, JSF-aware (the project has a faces-config.xml), forwarded to. */
    @Test
    public void newPageFlowNodeAddsTheNewFlowDownstreamAndToThePageFlowList() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        IProject project = fe.getModel().getProject();
        // A faces-config.xml under WEB-INF is what makes the new flow JSF-aware.
        project.getFolder("WebContent/WEB-INF").create(true, true, null);
        Fixture.file(project, "WebContent/WEB-INF/faces-config.xml").create(
                new ByteArrayInputStream("<faces-config/>".getBytes(StandardCharsets.UTF_8)), true, null);
        focus(fe, action(fe, "submit"));
        FigureCanvas list = (FigureCanvas) control(fe.getMainComposite(), NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_PANE);
        // Before the new flow, the page flow list has no Button to open another flow.
        assertTrue(figures(list, Button.class).isEmpty());
        answer(dialog -> {
            Text name = (Text) control(dialog, AbstractNewPageFlowWizardPage.WIDGET_NAME_PAGE_FLOW_NAME);
            name.setText("billing");
            // KeyUp is sent after setText, as a typed key would be, so a page that reads the field
            // on key events sees the new name.
            name.notifyListeners(SWT.KeyUp, new Event());
            press(dialog, "Finish");
        });
        choose(shownMenu(() -> dropDown(toolItem(fe, "New", 1))), "New Page Flow...");
        answered();
        Fixture.waitUntil("the new flow downstream", () -> texts(down(fe)).contains("/billing/BillingController.jpf"));
        Fixture.waitUntil("the new flow selected", () -> selected(fe).equals("/billing/BillingController.jpf"));
        // The list gets its Button once the new flow exists.
        Fixture.waitUntil("the page flow list button", () -> !figures(list, Button.class).isEmpty());
        String source = Fixture.text(Fixture.file(project, "src/billing/BillingController.java"));
        assertTrue(source, source.contains(
                "@Jpf.Controller(nested = true, simpleActions = { @Jpf.SimpleAction(name = \"begin\", path = \"index.faces\") })"));
        assertTrue(Fixture.text(Fixture.file(project, "WebContent/billing/index.jsp")).contains("<f:view>"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"success1\", path = \"/billing/BillingController.jpf\")"));
    }

    @Test
    public void exitIsOfferedOnlyInNestedFlowsAndReturnToInBoth() throws Exception {
        FlowEditor fe = open("flow", FLOW);
        focus(fe, action(fe, "go"));
        // The downstream pane's menu offers "New Exit", disabled in this flow, which is not
        // nested.
        assertFalse(item(paneMenu(down(fe)), "New Exit").isEnabled());
        // The pane menu is hidden by hand because item() leaves it open when it finds the item.
        paneMenu(down(fe)).setVisible(false);

        Fixture.open(Fixture.file(fe.getModel().getProject(), "src/flow/sub/SubController.java"));
        // The view switches to the controller just opened; both the file and a focal node are
        // awaited, since the file changes first.
        Fixture.waitUntil("the nested flow", () -> fe.getModel().getFile().getName().equals("SubController.java") && fe.getFocalNode() != null);
        focus(fe, action(fe, "finish"));
        choose(paneMenu(down(fe)), "New Exit");
        Fixture.waitUntil("the exit downstream", () -> texts(down(fe)).contains("SubControllerDone"));
        choose(paneMenu(down(fe)), "New Return To");
        // Six visible labels in the downstream pane once the return-to node is added next to the
        // exit.
        Fixture.waitUntil("the return-to downstream", () -> texts(down(fe)).size() == 6);
        String source = Fixture.text(fe.getModel().getFile());
        assertTrue(source, source.contains("returnAction = \"SubControllerDone\""));
        assertTrue(source, source.contains("navigateTo = Jpf.NavigateTo.currentPage"));
    }

    @Test
    public void unspecifiedDestinationMenuMakesANewPageTheForwardsDestination() throws Exception {
        FlowEditor fe = open("flow", FLOW);
        focus(fe, action(fe, "later"));
        // Button 3 is a right click, which sets the context menu of the "(unspecified)"
        // destination on the pane.
        click(down(fe), label(down(fe), "(unspecified)"), 3);
        choose(down(fe).getMenu(), "New JSP Page");
        Fixture.waitUntil("the new page downstream", () -> texts(down(fe)).contains("newPage1.jsp"));
        assertTrue(Fixture.file(fe.getModel().getProject(), "WebContent/flow/newPage1.jsp").exists());
        // The forward that had no destination keeps its name and gets the new page as its path.
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"success\", path = \"newPage1.jsp\")"));
        Fixture.waitUntil("the new page's name to edit", () -> renameField() != null);
        escape(renameField());
    }

    @Test
    public void linkToExistingAddsALinkFromTheChosenNodeIntoTheFocalNode() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        click(down(fe), label(down(fe), "index.jsp"), 1);
        // This precondition shows that the link to submit is made by the action and did not exist
        // before.
        assertFalse(texts(up(fe)).contains("submit"));
        // The list dialog handler is registered before the tool item whose handler opens the
        // dialog and blocks.
        answerListDialog("submit");
        toolItem(fe, "Link to Existing", 0).notifyListeners(SWT.Selection, new Event());
        answered();
        Fixture.waitUntil("submit upstream", () -> texts(up(fe)).contains("submit"));
        // The forward is named "success1", and it points at the focal page.
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"success1\", path = \"index.jsp\")"));
    }

    @Test
    public void linkingAPageToAnActionWithAFormBeanGivesThePageAFormForIt() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        click(up(fe), label(up(fe), "confirm.jsp"), 1);
        answerListDialog("submit");
        // Index 1 is the downstream "Link to Existing" item, so the link goes from the focal page
        // to the chosen action.
        toolItem(fe, "Link to Existing", 1).notifyListeners(SWT.Selection, new Event());
        answered();
        Fixture.waitUntil("submit downstream", () -> texts(down(fe)).contains("submit"));
        String page = Fixture.text(Fixture.file(fe.getModel().getProject(), "WebContent/orders/confirm.jsp"));
        // The (?s) flag lets ".*" cross line breaks, so the form may sit anywhere before the
        // body's end tag.
        assertTrue(page, page.matches("(?s).*<netui:form action=\"submit\">.*</netui:body>.*"));
    }

    @Test
    public void changeDestinationReconnectsTheSelectedLink() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        ToolItem reconnect = toolItem(fe, "Change Destination", 0);
        // The item stays disabled until a link is selected.
        assertFalse(reconnect.isEnabled());
        // Clicking the "missing" label in the downstream pane selects that forward link.
        click(down(fe), label(down(fe), "missing"), 1);
        assertTrue(reconnect.isEnabled());
        answerListDialog("index.jsp");
        reconnect.notifyListeners(SWT.Selection, new Event());
        answered();
        // The link no longer leads to missing.jsp once its destination is changed.
        Fixture.waitUntil("the new destination", () -> !texts(down(fe)).contains("missing.jsp"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"missing\", path = \"index.jsp\")"));
    }

    // The other drops

    @Test
    public void dropOfAPageFileOnTheDownstreamPaneForwardsTheFocalActionToIt() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        focus(fe, action(fe, "submit"));
        IFile page = Fixture.file(fe.getModel().getProject(), "WebContent/orders/index.jsp");
        // FileTransfer data is an array of file system paths, here the page's own location on
        // disk.
        drop(fe, FileTransfer.getInstance(), new String[] {page.getLocation().toOSString()});
        Fixture.waitUntil("index.jsp downstream", () -> texts(down(fe)).contains("index.jsp"));
        // The forward is named "success_2", and it points at the dropped page.
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"success_2\", path = \"index.jsp\")"));
    }

    @Test
    public void dropOfAControlMethodMakesANewActionCallingItDownstream() throws Exception {
        FlowEditor fe = open("flow", FLOW);
        focus(fe, action(fe, "go"));
        int actions = fe.getModel().getActions().size();
        // Dropping a control method runs the new action wizard, which is finished with its
        // defaults.
        answer(dialog -> press(dialog, "Finish"));
        dragAndDrop(fe, "next");
        answered();
        Fixture.waitUntil("a new action", () -> fe.getModel().getActions().size() == actions + 1);
        Fixture.waitUntil("the new action downstream", () -> texts(down(fe)).contains("next"));
        // The new action's body calls the control's next method through its _counter field.
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("_counter.next("));
    }

    @Test
    public void dropOfASharedFlowActionForwardsTheFocalActionToIt() throws Exception {
        FlowEditor fe = open("flow", FLOW);
        focus(fe, action(fe, "go"));
        dragAndDrop(fe, "logout");
        // A shared flow action is shown with its shared flow's prefix, as "common.logout".
        Fixture.waitUntil("the shared flow action downstream", () -> texts(down(fe)).contains("common.logout"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.Forward(name = \"success1\", path = \"common.logout.do\")"));
    }

    @Test
    public void dropOnASimpleActionAsksTheForwardCondition() throws Exception {
        // No focus() call: the focal node stays begin, the simple action that open() leaves focal.
        FlowEditor fe = open("shop", SHOP);
        answer(dialog -> {
            // The condition is typed into the first Text of the dialog.
            find(dialog, Text.class).setText("again");
            press(dialog, "OK");
        });
        dragAndDrop(fe, "index.jsp");
        answered();
        Fixture.waitUntil("the new forward downstream", () -> texts(down(fe)).contains("again"));
        assertTrue(Fixture.text(fe.getModel().getFile()).contains("@Jpf.ConditionalForward(condition = \"again\", path = \"index.jsp\")"));
    }

    @Test
    public void dropsThatCannotMakeALinkAreRefused() throws Exception {
        FlowEditor fe = open("shop", SHOP);
        click(down(fe), label(down(fe), "index.jsp"), 1);
        // Only the drag source is used here: the drag is checked with dragOver alone, never
        // dropped.
        DragSource source = dragSource();
        drag(source, "confirm.jsp");
        // With a page focal, the downstream pane refuses another page; dragOver leaves detail at
        // DROP_NONE.
        assertEquals("a page must lead to an action", DND.DROP_NONE, dragOver(fe, ModelObjectTransfer.getInstance()).detail);
        // The drag is ended by hand, since dragAndDrop's finally is not used here.
        endDrag(source);

        focus(fe, action(fe, "submit"));
        String before = Fixture.text(fe.getModel().getFile());
        // The handler runs on the UI thread in a timer, so the dialog's label texts are handed
        // back through this list.
        List<String> message = new ArrayList<String>();
        answer(dialog -> {
            for (org.eclipse.swt.widgets.Label label : all(dialog, org.eclipse.swt.widgets.Label.class)) {
                message.add(label.getText());
            }
            press(dialog, "OK");
        });
        // The controller's own Java file is not a valid destination, so the drop is taken but
        // warned about.
        drop(fe, FileTransfer.getInstance(), new String[] {fe.getModel().getFile().getLocation().toOSString()});
        answered();
        assertTrue(message.toString(), message.contains("Some of the dropped files are not valid destinations and were not linked."));
        // A pause and not a wait, since an unchanged file gives no condition to poll.
        Fixture.spin(500);
        assertEquals(before, Fixture.text(fe.getModel().getFile()));
    }

    // The view and its panes

    private static FlowEditor open(String project, String controller) throws Exception {
        // Opening the controller in its editor is what gives the view a model; the view is shown
        // after.
        Fixture.open(Fixture.file(Fixture.project(project), controller));
        FlowEditor fe = Fixture.view(FlowEditor.VIEW_ID, FlowEditor.class);
        // The focal node is set asynchronously once the model is built, so it is polled.
        Fixture.waitUntil("a focal node", () -> fe.getFocalNode() != null);
        // A short spin lets the panes lay out their figures before tests look them up.
        Fixture.spin(300);
        return fe;
    }

    /** Makes the view the active part, with the keyboard focus. */
    private static void activate(FlowEditor fe) {
        // forceActive brings the workbench shell to the front so that posted OS key events reach
        // it.
        fe.getSite().getShell().forceActive();
        Fixture.page().activate(fe);
        // Waiting for some focus control ensures that the activation is complete before keys()
        // posts events.
        Fixture.waitUntil("the keyboard focus", () -> Display.getCurrent().getFocusControl() != null);
    }

    private static void focus(FlowEditor fe, IPageFlowModelObject node) {
        // The node is set directly on the view, skipping any pane; only a fixed pause follows,
        // since no condition shows the panes are redrawn.
        fe.setFocalNode(node);
        Fixture.spin(300);
    }

    private static IAction action(FlowEditor fe, String name) {
        // Searches the model's actions by exact name; a name not found fails the test with that
        // name.
        for (IAction action : fe.getModel().getActions()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        throw new AssertionError(name);
    }

    /** The label of the selected element. */
    private static String selected(FlowEditor fe) {
        // The selection manager may have no current selection, or one with no model object; both
        // yield "".
        IPageFlowModelObject o = fe.getSelectionManager().getCurrentSelection() == null ? null
                : fe.getSelectionManager().getCurrentSelection().getModelObject();
        // The label is taken from the ILabelProvider adapter of the model object, the text the
        // panes show.
        return o == null ? "" : ((ILabelProvider) o.getAdapter(ILabelProvider.class)).getText(o);
    }

    private static FigureCanvas focal(FlowEditor fe) {
        return fe.getCenterPane().getFocalNodePane();
    }

    private static String focalText(FlowEditor fe) {
        // Label texts are joined with spaces and whitespace runs collapsed, so labels ["a\nb",
        // "c"] give "a b c" and a message split over lines still matches a contains check.
        return String.join(" ", texts(focal(fe))).replaceAll("\\s+", " ");
    }

    private static FigureCanvas up(FlowEditor fe) {
        return fe.getUpstreamPane().getFigureCanvas();
    }

    private static FigureCanvas down(FlowEditor fe) {
        return fe.getDownstreamPane().getFigureCanvas();
    }

    private static FigureCanvas pathPane(FlowEditor fe) {
        // Returns null once the path pane is disposed, which the collapse test waits on.
        return (FigureCanvas) control(fe.getMainComposite(), NetuiUIWidgetNames.FLOW_EDITOR_FLOW_PATH_PANE);
    }

    /** The flow path breadcrumb as shown, e.g. "begin > index.jsp". */
    private static String path(FlowEditor fe) {
        List<String> texts = texts(pathPane(fe));
        StringBuilder buf = new StringBuilder();
        // If "Flow Path" is absent, indexOf gives -1 and every label is used; e.g. labels ["Flow
        // Path", "begin", ">", "", "index.jsp"] give "begin > index.jsp".
        for (String text : texts.subList(texts.indexOf("Flow Path") + 1, texts.size())) {
            if (!text.isEmpty()) {
                buf.append(buf.length() > 0 ? " " : "").append(text);
            }
        }
        return buf.toString();
    }

    /** The i-th tool item of the view with that tool tip (the upstream one first). */
    private static ToolItem toolItem(FlowEditor fe, String toolTip, int i) {
        List<ToolItem> items = new ArrayList<ToolItem>();
        // Toolbars are gathered depth-first under the main composite, so the order of matches
        // follows the widget tree.
        for (ToolBar bar : all(fe.getMainComposite(), ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if (toolTip.equals(item.getToolTipText())) {
                    items.add(item);
                }
            }
        }
        // Asking for a higher index than there are matches throws IndexOutOfBoundsException.
        return items.get(i);
    }

    private static void dropDown(ToolItem item) {
        Event e = new Event();
        // SWT.ARROW in detail marks a click on a drop-down item's arrow, which opens its menu and
        // not its default action.
        e.detail = SWT.ARROW;
        item.notifyListeners(SWT.Selection, e);
    }

    // Figures

    private static List<String> texts(FigureCanvas canvas) {
        List<String> texts = new ArrayList<String>();
        // Only visible labels count, in depth-first figure order, so hidden labels never match a
        // text.
        for (Label label : figures(canvas, Label.class)) {
            texts.add(label.getText());
        }
        return texts;
    }

    private static Label label(FigureCanvas canvas, String text) {
        for (Label label : figures(canvas, Label.class)) {
            if (label.getText().equals(text)) {
                return label;
            }
        }
        // The failure message lists the visible label texts of the canvas.
        throw new AssertionError(text + " not in " + texts(canvas));
    }

    private static <T extends IFigure> T figure(FigureCanvas canvas, Class<T> type) {
        List<T> all = figures(canvas, type);
        // Fails the test when the canvas has no visible figure of that type; otherwise the first
        // in depth-first order.
        assertFalse("no " + type.getSimpleName(), all.isEmpty());
        return all.get(0);
    }

    private static <T extends IFigure> List<T> figures(FigureCanvas canvas, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The search starts at the canvas contents, not at its root figure.
        figures(canvas.getContents(), type, found);
        return found;
    }

    private static <T extends IFigure> void figures(IFigure f, Class<T> type, List<T> found) {
        // Only the figure itself is checked for visibility: children of a hidden figure are still
        // visited and can be found.
        if (type.isInstance(f) && f.isVisible()) {
            found.add(type.cast(f));
        }
        for (Object child : f.getChildren()) {
            figures((IFigure) child, type, found);
        }
    }

    private static IFigure toolTipped(FigureCanvas canvas, String toolTip) {
        for (IFigure f : figures(canvas, IFigure.class)) {
            // Only tool tips that are Labels are compared; other tool tip figures never match.
            if (f.getToolTip() instanceof Label && ((Label) f.getToolTip()).getText().equals(toolTip)) {
                return f;
            }
        }
        // null, not a failure, so callers can ask whether a canvas holds such a figure at all.
        return null;
    }

    private static IFigure withToolTip(FigureCanvas canvas, String toolTip) {
        IFigure f = toolTipped(canvas, toolTip);
        assertNotNull(toolTip, f);
        return f;
    }

    /** A click of the mouse button on the middle of the figure (of its text, if it has one), as the canvas gets it. */
    private static void click(FigureCanvas canvas, IFigure figure, int button) {
        // A label with empty text falls back to the figure's bounds, since its text bounds would
        // be empty.
        boolean text = figure instanceof Label && !((Label) figure).getText().isEmpty();
        // A copy is taken because translateToAbsolute changes the rectangle it is given, which
        // would otherwise move the figure's own bounds.
        Rectangle r = (text ? ((Label) figure).getTextBounds() : figure.getBounds()).getCopy();
        figure.translateToAbsolute(r);
        // E.g. text bounds x=10 y=20 w=40 h=10, once made absolute, give a click at (30, 25).
        mouse(canvas, r.x + r.width / 2, r.y + r.height / 2, button);
    }

    private static void mouse(Control control, int x, int y, int button) {
        // The events go straight to the control's listeners, so the OS and the focus play no part;
        // the move lets draw2d track the pointer first.
        for (int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
            Event e = new Event();
            e.x = x;
            e.y = y;
            // A MouseMove carries no button; only the down and up events carry the one pressed.
            e.button = type == SWT.MouseMove ? 0 : button;
            control.notifyListeners(type, e);
        }
        // The spin lets work the handlers post to the display run before the caller checks.
        Fixture.spin(100);
    }

    /** The context menu of a right click on the empty part of the pane. */
    private static Menu paneMenu(FigureCanvas pane) {
        // The point four pixels above the bottom edge, in the middle, is taken to be empty pane.
        mouse(pane, pane.getSize().x / 2, pane.getSize().y - 4, 3);
        // The canvas menu may be null; item() asserts against that.
        return pane.getMenu();
    }

    // Widgets, menus and dialogs

    private static Control control(Control c, String name) {
        for (Control each : all(c, Control.class)) {
            // Controls are matched by their "name" data key, including c itself; null when none
            // matches.
            if (name.equals(each.getData("name"))) {
                return each;
            }
        }
        return null;
    }

    private static <T extends Control> T find(Control c, Class<T> type) {
        List<T> all = all(c, type);
        // null, not a failure, when there is no such control.
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Pre-order over the widget tree, c first, then each child's subtree in order.
     */
    private static <T extends Control> List<T> all(Control c, Class<T> type) {
        List<T> all = new ArrayList<T>();
        if (type.isInstance(c)) {
            all.add(type.cast(c));
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                all.addAll(all(child, type));
            }
        }
        return all;
    }

    /** The pop-up menu the runnable shows. */
    private static Menu shownMenu(Runnable opener) {
        Menu[] shown = new Menu[1];
        // The one-element array lets the lambda set the result; a later Show event of a menu
        // replaces an earlier one.
        Listener listener = e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0];
        // A display filter sees the Show event of any menu, whatever widget owns it.
        Display.getCurrent().addFilter(SWT.Show, listener);
        try {
            opener.run();
            Fixture.waitUntil("a menu", () -> shown[0] != null);
        } finally {
            // The filter is removed even if no menu showed and the wait failed, so it never
            // outlives the call.
            Display.getCurrent().removeFilter(SWT.Show, listener);
        }
        return shown[0];
    }

    private static MenuItem item(Menu menu, String text) {
        assertNotNull("no menu", menu);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                return item;
            }
        }
        // The menu is hidden before failing so that a visible pop-up does not block later tests.
        menu.setVisible(false);
        throw new AssertionError(text + " not in " + Fixture.texts(menu));
    }

    /** Chooses the menu item of that text, as a click on it does. */
    private static void choose(Menu menu, String text) {
        MenuItem item = item(menu, text);
        // The menu is closed before the enabled check so that it is gone even when that check
        // fails.
        menu.setVisible(false);
        assertTrue(text + " is disabled", item.isEnabled());
        // The selection handler may open a dialog and block; answer() must be set up before
        // calling choose for that.
        item.notifyListeners(SWT.Selection, new Event());
        Fixture.spin(200);
    }

    /** Presses the keys together, as the keyboard does: the first ones are modifiers. */
    private static void keys(int... keys) {
        // The loop runs twice the key count: presses in order, then releases in reverse.
        for (int i = 0; i < 2 * keys.length; i++) {
            // E.g. keys(CTRL, SHIFT, F10) posts KeyDown CTRL, SHIFT, F10, then KeyUp at i=3 to 5
            // picks indices 2, 1, 0: F10, SHIFT, CTRL.
            int key = keys[i < keys.length ? i : 2 * keys.length - 1 - i];
            Event e = new Event();
            e.type = i < keys.length ? SWT.KeyDown : SWT.KeyUp;
            // A space goes as a character, not a key code.
            if (key == ' ') {
                e.character = ' ';
            } else {
                e.keyCode = key;
            }
            // Display.post puts the event on the OS queue, so it reaches whatever control holds
            // the keyboard focus.
            Display.getCurrent().post(e);
            Fixture.spin(50);
        }
        Fixture.spin(300);
    }

    /** The text field of the in-place rename, or null. */
    private static Text renameField() {
        for (Shell shell : Display.getCurrent().getShells()) {
            // The rename shell is known by its "name" data, and only while it is visible.
            if (RenameAction.RENAME_SHELL_TITLE.equals(shell.getData("name")) && shell.isVisible()) {
                return find(shell, Text.class);
            }
        }
        return null;
    }

    private static void escape(Text text) {
        Event e = new Event();
        e.keyCode = SWT.ESC;
        // A Traverse with TRAVERSE_ESCAPE cancels the edit as the Escape key does.
        e.detail = SWT.TRAVERSE_ESCAPE;
        text.notifyListeners(SWT.Traverse, e);
        Fixture.spin(100);
    }

    private static List<String> items(Table table) {
        List<String> items = new ArrayList<String>();
        for (TableItem item : table.getItems()) {
            items.add(item.getText());
        }
        return items;
    }

    /** The table of the content assist pop-up over that shell, or null. */
    private static Table proposals(Shell parent) {
        // Looks among the child shells of the field's shell: the first visible one holding a
        // table.
        for (Shell shell : parent.getShells()) {
            if (shell.isVisible() && find(shell, Table.class) != null) {
                return find(shell, Table.class);
            }
        }
        return null;
    }

    private static void press(Shell shell, String button) {
        for (org.eclipse.swt.widgets.Button b : all(shell, org.eclipse.swt.widgets.Button.class)) {
            // Mnemonic ampersands are dropped, so "&Finish" matches "Finish"; a disabled button is
            // skipped, and if no enabled button matches the test fails.
            if (b.getText().replace("&", "").equals(button) && b.isEnabled()) {
                b.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no " + button + " button");
    }

    /** Answers the next list dialog (link to existing, change destination) with the element of that label. */
    private static void answerListDialog(String element) {
        answer(dialog -> {
            Table table = find(dialog, Table.class);
            assertTrue(element + " not in " + items(table), items(table).contains(element));
            // setSelection sends no event, so a Selection event follows to let the dialog see the
            // choice before OK.
            table.setSelection(items(table).indexOf(element));
            table.notifyListeners(SWT.Selection, new Event());
            press(dialog, "OK");
        });
    }

    /**
     * State shared by answer(), answered() and endAnswers(); _answers numbers each answer() call
     * and each test end.
     */
    private static Throwable _answerFailure;
    private static boolean _answered;
    private static int _answers;

    /** Ends the watch for unexpected dialogs, so that it cannot close one of a later test. */
    @After
    public void endAnswers() {
        // Raising the counter makes the 30-second timer of this test's last answer() see a newer
        // number and leave dialogs alone.
        _answers++;
    }

    /** Has the handler answer the next modal dialog once it shows; {@link #answered()} tells how it went. */
    private static void answer(Consumer<Shell> handler) {
        Display display = Display.getCurrent();
        // Polling for the dialog stops 20 seconds after this call.
        long end = System.currentTimeMillis() + 20000;
        int answer = ++_answers;
        _answerFailure = null;
        _answered = false;
        // The array lets the poll lambda schedule itself again, which a lambda cannot do by its
        // own name.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            Shell dialog = dialog(display);
            if (dialog == null) {
                if (System.currentTimeMillis() < end) {
                    // Display timers also run inside a modal dialog's event loop, so the poll
                    // finds the dialog while the call that opened it blocks.
                    display.timerExec(200, poll[0]);
                }
                // If no dialog showed in 20 seconds, polling stops and _answered stays false, so
                // answered() waits for a flag that nothing sets.
                return;
            }
            _answered = true;
            try {
                handler.accept(dialog);
            } catch (RuntimeException | AssertionError e) {
                // The failure is kept, and the dialog is closed so that the blocked call returns
                // and answered() can report it.
                _answerFailure = e;
                dialog.close();
            }
        };
        display.timerExec(200, poll[0]);
        // A dialog still open 30 seconds on was not expected; it is closed so that the run goes on.
        display.timerExec(30000, () -> {
            // Only when no later answer() or test end has raised the counter, and a modal dialog
            // is still visible.
            if (answer == _answers && dialog(display) != null) {
                System.out.println("closing an unexpected dialog: " + dialog(display).getText());
                dialog(display).close();
            }
        });
    }

    private static Shell dialog(Display display) {
        Shell dialog = null;
        for (Shell shell : display.getShells()) {
            // The last visible shell in display order with an application or primary modal style
            // bit.
            if (shell.isVisible() && (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0) {
                dialog = shell;
            }
        }
        return dialog;
    }

    private static void answered() {
        Fixture.waitUntil("the dialog", () -> _answered);
        if (_answerFailure != null) {
            // Handler failures are rethrown here, on the test's own path, since inside the timer
            // they would not fail the test.
            throw new AssertionError(_answerFailure);
        }
    }

    // Drag and drop, through the Explorer's drag source and the downstream pane's drop target

    private static DragSource dragSource() throws Exception {
        PageFlowExplorer explorer = Fixture.view(PageFlowExplorer.VIEW_ID, PageFlowExplorer.class);
        // The tree fills in asynchronously, so items are awaited before expanding.
        Fixture.waitUntil("the explorer tree", () -> explorer.getViewer().getTree().getItemCount() > 0);
        // Expanding everything creates the TreeItems of nested nodes, which treeItem() can search
        // only once they exist.
        explorer.getViewer().expandAll();
        // SWT keeps a control's DragSource under DRAG_SOURCE_KEY in its data.
        return (DragSource) explorer.getViewer().getTree().getData(DND.DRAG_SOURCE_KEY);
    }

    /** Starts a drag of the Explorer node of that label, as the Explorer's drag source does; gives its data. */
    private static Object drag(DragSource source, String node) throws Exception {
        Tree tree = (Tree) source.getControl();
        TreeItem item = treeItem(tree.getItems(), node);
        assertNotNull(node, item);
        // The node is selected first, as a user's drag would start from the selected item.
        tree.setSelection(item);
        DragSourceEvent event = dndEvent(DragSourceEvent.class, source, 0, 0);
        // doit starts true; a dragStart that refuses the drag sets it false, which the assert
        // checks.
        event.doit = true;
        source.getDragListeners()[0].dragStart(event);
        assertTrue(event.doit);
        // Data is asked for in the first ModelObjectTransfer type; only the first drag listener is
        // called.
        event.dataType = ModelObjectTransfer.getInstance().getSupportedTypes()[0];
        source.getDragListeners()[0].dragSetData(event);
        return event.data;
    }

    private static void endDrag(DragSource source) throws Exception {
        // Ends the drag so the source can clear what dragStart set up.
        source.getDragListeners()[0].dragFinished(dndEvent(DragSourceEvent.class, source, 0, 0));
    }

    private static void dragAndDrop(FlowEditor fe, String node) throws Exception {
        DragSource source = dragSource();
        try {
            drop(fe, ModelObjectTransfer.getInstance(), drag(source, node));
        } finally {
            // The drag is ended even when the drop fails an assertion.
            endDrag(source);
        }
    }

    private static TreeItem treeItem(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            // Depth-first, first match; only TreeItems that already exist are seen.
            TreeItem found = item.getText().equals(text) ? item : treeItem(item.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the data over the empty part of the downstream pane and drops it there. */
    private static void drop(FlowEditor fe, Transfer transfer, Object data) throws Exception {
        DropTargetEvent event = dragOver(fe, transfer);
        // The drop goes on only if dragOver left the COPY operation in place.
        assertEquals("drop refused", DND.DROP_COPY, event.detail);
        // Data is attached only now, as SWT gives it at the drop and not while dragging over.
        event.data = data;
        dropListener(fe).drop(event);
        Fixture.spin(200);
    }

    /** Drags over the empty part of the downstream pane; the event's detail tells whether a drop is taken. */
    private static DropTargetEvent dragOver(FlowEditor fe, Transfer transfer) throws Exception {
        // Drop event coordinates are in display coordinates, so the empty point near the pane's
        // bottom is converted.
        Point at = down(fe).toDisplay(down(fe).getSize().x / 2, down(fe).getSize().y - 4);
        DropTargetEvent event = dndEvent(DropTargetEvent.class, (Widget) down(fe).getData(DND.DROP_TARGET_KEY), at.x, at.y);
        event.dataTypes = transfer.getSupportedTypes();
        event.currentDataType = event.dataTypes[0];
        // The event offers copy or move with copy chosen; a listener refuses by setting detail to
        // DROP_NONE.
        event.operations = DND.DROP_COPY | DND.DROP_MOVE;
        event.detail = DND.DROP_COPY;
        dropListener(fe).dragEnter(event);
        // dragOver is skipped once dragEnter has refused, as SWT does.
        if (event.detail != DND.DROP_NONE) {
            dropListener(fe).dragOver(event);
        }
        return event;
    }

    private static DropTargetListener dropListener(FlowEditor fe) {
        // SWT keeps the DropTarget under DROP_TARGET_KEY; only its first listener is used.
        return ((DropTarget) down(fe).getData(DND.DROP_TARGET_KEY)).getDropListeners()[0];
    }

    /** A drag or drop event as SWT makes it, from its package-private DND event. */
    private static <T> T dndEvent(Class<T> type, Widget widget, int x, int y) throws Exception {
        // DNDEvent is not public, so it is loaded by name with the class loader of the DND
        // classes.
        Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DND.class.getClassLoader());
        Constructor<?> c = dnd.getDeclaredConstructor();
        c.setAccessible(true);
        Event e = (Event) c.newInstance();
        e.widget = widget;
        // The widget and display are set because the public event's constructor copies them from
        // the DNDEvent.
        e.display = widget.getDisplay();
        e.x = x;
        e.y = y;
        // DragSourceEvent and DropTargetEvent both have a public constructor taking a DNDEvent.
        return type.getConstructor(dnd).newInstance(e);
    }
}
