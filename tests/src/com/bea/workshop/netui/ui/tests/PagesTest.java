/*
 * Opens the pages fixture's controller, works the page flow Explorer's context menus and the Swing
 * dialogs they launch, then checks the controller, page and backing files written and the model
 * the Explorer reads back. Swing work runs on the AWT thread through awt(), which waits while the
 * SWT loop keeps turning. Swing windows are found by scanning Window.getWindows() and their parts
 * by component name. SWT prompts are answered by a timer that polls the active shell, and
 * closeDialogs disposes any Swing dialog a test left open.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.ui.dialogs.ShowDontShowPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidationLocaleRules;
import com.bea.workshop.netui.core.common.model.IValidationRule;
import com.bea.workshop.netui.core.common.model.MessageArg;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.dialogs.ActionOutputEditor;
import com.bea.workshop.netui.ui.dialogs.messagebundle.MessageBundleDialog;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleEditor;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleTree;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.actions.ReconnectLinkAction;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

/**
 * The page-level dialogs and actions: the validation rule editor, message bundles, action outputs
 * and page inputs, inserted controls and JSF backing files. The Swing dialogs are driven on the
 * AWT thread while the workbench's event loop keeps running.
 */
public class PagesTest {

    /**
     * View id under which the Explorer is opened.
     */
    private static final String EXPLORER = "com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer";
    /**
     * The pages project controller every test reads or edits.
     */
    private static final String CONTROLLER = "src/pages/PagesController.java";

    /** Closes the Swing dialogs a failed test left open, so that their launchers let the workbench go. */
    @After
    public void closeDialogs() {
        // Disposes on the AWT thread and reports whether anything was open, so the extra wait is
        // spent only then.
        if (awt(() -> {
            boolean open = false;
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                    open = true;
                }
            }
            return open;
        })) {
            Fixture.spin(2000);
        }
    }

    @Test
    public void actionRuleEditorWritesANewRuleAndShowsItWhenReopened() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // OK on the editor returned by addRequiredRule writes the rule into the action's
        // annotation.
        press(addRequiredRule(explorer, "Action Rules...", "name"), RuleEditor.OK_BUTTON_NAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the rule in the source", () -> Fixture.text(controller).contains("ValidateRequired"));
        // flat() collapses white space, so where the formatter breaks lines does not matter.
        assertTrue(Fixture.text(controller), flat(controller).contains("validatableProperties = { @Jpf.ValidatableProperty( "
                + "propertyName = \"name\", validateRequired = @Jpf.ValidateRequired()) }"));
        // Reopening the editor shows the rule as read back from the source.
        assertEquals("Required", ruleOf(explorer, "Action Rules...", "name"));
    }

    @Test
    public void addMessageBundleCreatesTheFileAndDeclaresItInTheController() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Runs the plug-in's own Explorer menu on the Message Bundles category.
        chooseOnCategory(explorer, "Add Message Bundle...", "Message Bundles");
        MessageBundleDialog dialog = window(MessageBundleDialog.class);
        assertEquals("Add Message Bundle", dialog.getTitle());
        // The suggested bundle name follows the controller's name.
        assertEquals("PagesController.properties",
                awt(() -> ((JTextField) named(dialog, MessageBundleDialog.BUNDLE_NAME_FIELD)).getText()));
        press(dialog, MessageBundleDialog.OK_BUTTON_SETNAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the bundle in the source", () -> Fixture.text(controller).contains("MessageBundle"));
        // The file lies beside the controller; the annotation names it by package path without the
        // extension.
        assertTrue(Fixture.file(project, "src/pages/PagesController.properties").exists());
        assertTrue(Fixture.text(controller), Fixture.text(controller).contains(
                "messageBundles = { @Jpf.MessageBundle(bundlePath = \"pages.PagesController\") }"));
        // The Explorer lists the new bundle as (default).
        Fixture.waitUntil("the bundle in the Explorer", () -> item(explorer, "Message Bundles", "(default)") != null);
    }

    @Test
    public void actionOutputEditorCopiesThePageInputToTheForward() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // The forward's menu comes from its model object's menu provider, not from the tree item.
        select(menuOf(explorer, ((IAction) model(explorer, "submit")).getForward("success")), "Edit Action Outputs...");
        ActionOutputEditor editor = window(ActionOutputEditor.class);
        // OK starts disabled, before any output exists.
        assertEquals(Boolean.FALSE, awt(() -> named(editor, ActionOutputEditor.OK_BUTTON_NAME).isEnabled()));
        assertEquals(Boolean.TRUE, awt(() -> {
            JList inputs = (JList) named(editor, ActionOutputEditor.PAGE_INPUT_LIST_NAME);
            // A focus event is sent to the input list before it is selected, as a user's click
            // would send one.
            inputs.dispatchEvent(new FocusEvent(inputs, FocusEvent.FOCUS_GAINED));
            inputs.setSelectedIndex(0);
            ((AbstractButton) named(editor, ActionOutputEditor.COPY_BUTTON_NAME)).doClick();
            // Copying the page input to the outputs enables OK.
            return named(editor, ActionOutputEditor.OK_BUTTON_NAME).isEnabled();
        }));
        press(editor, ActionOutputEditor.OK_BUTTON_NAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the output in the source", () -> Fixture.text(controller).contains("name = \"item\""));
        assertTrue(Fixture.text(controller), flat(controller).contains("@Jpf.Forward(name = \"success\", path = \"confirm.jsp\", "
                + "actionOutputs = { @Jpf.ActionOutput(name = \"item\", type = String.class) })"));
    }

    @Test
    public void insertControlAddsAFieldThatTheControlsCategoryShows() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // The type dialog's answer is armed before the menu item opens it.
        chooseControl("ItemControl");
        // The path ends at the Controls category under the pages node.
        chooseOnCategory(explorer, "Insert Control...", "pages", "Controls");
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the control in the source", () -> Fixture.text(controller).contains("@Control"));
        // The field is a private member named after its type.
        assertTrue(Fixture.text(controller), flat(controller).contains("@Control private ItemControl itemControl;"));
        // The control and its lookup method both appear in the Explorer.
        Fixture.waitUntil("the control and its method in the Explorer",
                () -> item(explorer, "pages", "Controls", "itemControl", "lookup") != null);
    }

    @Test
    public void generateBackingFileWritesTheFacesBackingClassAndOpensIt() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Generates the faces backing class for the page home.jsp.
        choose(explorer, "home.jsp", "Generate Backing File");
        IFile backing = Fixture.file(project, "src/pages/home.java");
        // The backing class sits in the controller's package, named after the page.
        Fixture.waitUntil("the backing file", backing::exists);
        assertTrue(Fixture.text(backing), Fixture.text(backing).contains("@Jpf.FacesBacking\npublic class home extends FacesBackingBean"));
        // Once the page model sees the backing file, Generate is disabled; the menu is built again
        // on each poll.
        Fixture.waitUntil("the page model to see it",
                () -> !itemOf(menuOf(explorer, model(explorer, "home.jsp")), "Generate Backing File").isEnabled());
        // The same menu now opens the backing file in an editor.
        choose(explorer, "home.jsp", "Open Backing File");
        assertEquals("home.java", Fixture.page().getActiveEditor().getEditorInput().getName());
    }

    // The rules, branches and error paths the jobs rest on.

    @Test
    public void ruleEditorWritesBackEveryKindOfRuleAsItReadIt() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Snapshot of everything the model reads for the save action, custom rule parameters
        // included.
        String before = rules(explorer, "save");
        // A custom rule with one config pair shows as limit=5.
        assertTrue(before, before.contains("Custom{customValidatorConfigs=[limit=5], rule=check}"));
        choose(explorer, "save", "Validation Rules", "Action Rules...");
        RuleEditor editor = window(RuleEditor.class);
        IFile controller = Fixture.file(project, CONTROLLER);
        String source = Fixture.text(controller);
        // Apply writes the rules without closing the editor.
        awt(() -> {
            ((AbstractButton) named(editor, RuleEditor.APPLY_BUTTON_NAME)).doClick();
            return null;
        });
        String applied = Fixture.text(controller);
        // OK after Apply must leave the text as Apply wrote it.
        press(editor, RuleEditor.OK_BUTTON_NAME);
        assertEquals(applied, Fixture.text(controller));
        // The text differs from the original even though the rules it holds must read the same.
        Fixture.waitUntil("the rules written again", () -> !Fixture.text(controller).equals(source));
        // The model may lag behind the file. If the wait times out, assertEquals reports the
        // actual difference instead of a bare timeout.
        try {
            Fixture.waitUntil("the rules read again", () -> before.equals(rules(explorer, "save")));
        } catch (AssertionError e) {
            assertEquals(before, rules(explorer, "save"));
        }
    }

    @Test
    public void pageFlowAndFormBeanRulesAreWrittenWhereEachScopeKeepsThem() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Page flow rules are written as a validatable bean on the form type.
        press(addRequiredRule(explorer, "Page Flow Rules...", "quantity"), RuleEditor.OK_BUTTON_NAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the validatable bean", () -> Fixture.text(controller).contains("ValidatableBean"));
        assertTrue(Fixture.text(controller), flat(controller).contains("validatableBeans = { @Jpf.ValidatableBean(type = "
                + "PagesController.ItemForm.class, validatableProperties = { @Jpf.ValidatableProperty( propertyName = "
                + "\"quantity\", validateRequired = @Jpf.ValidateRequired()) }) }"));
        // Form bean rules are written onto the getter itself.
        press(addRequiredRule(explorer, "Form Bean Rules...", "name"), RuleEditor.OK_BUTTON_NAME);
        // Flattened text of the annotated getter.
        String getter = "@Jpf.ValidatableProperty( validateRequired = @Jpf.ValidateRequired()) public String getName()";
        Fixture.waitUntil("the getter's rule", () -> flat(controller).contains(getter));
        // Both scopes read their rule back.
        assertEquals("Required", ruleOf(explorer, "Page Flow Rules...", "quantity"));
        assertEquals("Required", ruleOf(explorer, "Form Bean Rules...", "name"));
    }

    @Test
    public void ruleEditorSetsTheDefaultMessageBundleOfThePageFlow() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Opens the action-scope rule editor on submit.
        choose(explorer, "submit", "Validation Rules", "Action Rules...");
        RuleEditor editor = window(RuleEditor.class);
        // The root node is selected before the button is clicked.
        awt(() -> click(tree(editor), (TreeNode) tree(editor).getModel().getRoot(), MouseEvent.BUTTON1));
        // clickLater, because the button opens a modal dialog and doClick would not return until
        // it closed.
        clickLater(editor, "Message Bundle...");
        // OK in the bundle dialog creates the default bundle file.
        press(window(MessageBundleDialog.class), MessageBundleDialog.OK_BUTTON_SETNAME);
        Fixture.waitUntil("the bundle file", Fixture.file(project, "src/pages/PagesController.properties")::exists);
        // The editor's OK then declares the bundle in the controller.
        press(editor, RuleEditor.OK_BUTTON_NAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the bundle in the source", () -> Fixture.text(controller).contains("MessageBundle"));
        assertTrue(Fixture.text(controller), Fixture.text(controller).contains(
                "messageBundles = { @Jpf.MessageBundle(bundlePath = \"pages.PagesController\") }"));
    }

    @Test
    public void choosingTheDefaultBundleAsAMessagesPlaceAsksForTheBundleAndCreatesIt() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Leaves the editor open with a Required rule on name.
        RuleEditor editor = addRequiredRule(explorer, "Action Rules...", "name");
        // The combo named bundleCombo chooses where the rule's message lives.
        JComboBox location = awt(() -> (JComboBox) named(editor, "bundleCombo"));
        // invokeLater rather than awt(): the selection opens a modal dialog, so waiting on it
        // would hang.
        SwingUtilities.invokeLater(() -> location.setSelectedIndex(2));
        press(window(MessageBundleDialog.class), MessageBundleDialog.OK_BUTTON_SETNAME);
        Fixture.waitUntil("the bundle file", Fixture.file(project, "src/pages/PagesController.properties")::exists);
        // Cancel closes the editor; the bundle file made by the dialog stays.
        press(editor, RuleEditor.CANCEL_BUTTON_NAME);
    }

    @Test
    public void editArgumentsWritesTheArgumentsIntoTheRule() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        RuleEditor editor = addRequiredRule(explorer, "Action Rules...", "name");
        // The button opens the arguments dialog, so it is clicked without waiting.
        clickLater(editor, "Edit Arguments...");
        // Found by title, since it is a plain JDialog.
        JDialog arguments = window(JDialog.class, d -> "Message Arguments".equals(d.getTitle()));
        // Index 1 of its bundle combo, posted without waiting.
        SwingUtilities.invokeLater(() -> ((JComboBox) named(arguments, "bundleCombo")).setSelectedIndex(1));
        // The argument typed is the property's own name.
        type(awt(() -> named(arguments, "messageField")), "name");
        // Its OK button has the same component name as the bundle dialog's.
        press(arguments, MessageBundleDialog.OK_BUTTON_SETNAME);
        press(editor, RuleEditor.OK_BUTTON_NAME);
        IFile controller = Fixture.file(project, CONTROLLER);
        Fixture.waitUntil("the rule in the source", () -> Fixture.text(controller).contains("ValidateRequired"));
        // The argument lands in the rule at position 0.
        assertTrue(Fixture.text(controller), flat(controller).contains("@Jpf.ValidateRequired(messageArgs = {@Jpf.MessageArg(arg = \"name\", position = 0)})"));
    }

    @Test
    public void anotherDefaultBundleReloadsTheMessagesOfRulesAddedInTheEditor() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        RuleEditor editor = addRequiredRule(explorer, "Action Rules...", "name");
        // Picks index 2 of the combo, which opens the bundle dialog answered just below.
        SwingUtilities.invokeLater(() -> ((JComboBox) named(editor, "bundleCombo")).setSelectedIndex(2));
        press(window(MessageBundleDialog.class), MessageBundleDialog.OK_BUTTON_SETNAME);
        // Types into the editor component inside the editable key combo.
        type(awt(() -> ((JComboBox) named(editor, "messageKeyCombo")).getEditor().getEditorComponent()), "nameRequired");
        type(awt(() -> named(editor, "messageField")), "Every item needs a {0}.");
        // The root node is selected before Message Bundle... is clicked.
        awt(() -> click(tree(editor), (TreeNode) tree(editor).getModel().getRoot(), MouseEvent.BUTTON1));
        // outcome shows whether the button's listeners threw while the bundle changed.
        Object[] outcome = clickLater(editor, "Message Bundle...");
        MessageBundleDialog bundles = window(MessageBundleDialog.class);
        awt(() -> {
            ((JTextField) named(bundles, MessageBundleDialog.BUNDLE_NAME_FIELD)).setText("Other.properties");
            return null;
        });
        press(bundles, MessageBundleDialog.OK_BUTTON_SETNAME);
        // [1] set means the button's listeners have returned.
        Fixture.waitUntil("the refresh", () -> outcome[1] != null);
        press(editor, RuleEditor.CANCEL_BUTTON_NAME);
        // [0] still null: they threw nothing while reloading the messages.
        assertEquals(null, outcome[0]);
        assertTrue(Fixture.file(project, "src/pages/Other.properties").exists());
    }

    @Test
    public void creatingAMissingPageGivesItThePageInputsAndCanStopAnnouncingThem() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        IPreferenceStore store = PageFlowPreferenceInitializer.get().getPreferenceStore();
        // Armed before Create, because the prompt opens during it.
        String[] shown = answerTicked("OK");
        try {
            choose(explorer, "later.jsp", "Create");
            IFile page = Fixture.file(project, "WebContent/pages/later.jsp");
            Fixture.waitUntil("the new page", page::exists);
            // The title of the prompt that announced the inputs.
            assertEquals("Page Inputs Added", shown[0]);
            // The new page declares the flow's count input as optional.
            assertTrue(Fixture.text(page), Fixture.text(page).contains("declarePageInput name=\"count\" type=\"java.lang.Integer\" required=\"false\""));
            // Ticking the box stores DONTSHOW.
            assertEquals(ShowDontShowToggleValue.DONTSHOW.toString(),
                    store.getString(PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS));
        } finally {
            // Reset even on failure, so later tests see the prompt again.
            store.setToDefault(PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS);
        }
    }

    @Test
    public void reconnectingAForwardToAPageOfOtherInputsOffersToResolveThemInTheEditor() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        FlowEditor flowEditor = Fixture.view(FlowEditor.VIEW_ID, FlowEditor.class);
        // The Flow Editor must hold the page flow before the reconnect.
        Fixture.waitUntil("the page flow in the Flow Editor", () -> flowEditor.getModel() != null);
        IPreferenceStore store = PageFlowPreferenceInitializer.get().getPreferenceStore();
        // Answers Yes with the box ticked.
        String[] shown = answerTicked("Yes");
        try {
            // Runs the reconnect directly on the model objects instead of dragging in the Flow
            // Editor.
            new ReconnectLinkAction(((IAction) model(explorer, "submit")).getForward("later"))
                    .pageFlowNodeHasBeenSelected((IPageFlowModelObject) model(explorer, "confirm.jsp"));
            ActionOutputEditor editor = window(ActionOutputEditor.class);
            // The first entry of each list, read on the AWT thread before Cancel.
            String lists = awt(() -> ((JList) named(editor, ActionOutputEditor.ACTION_OUTPUT_LIST_NAME)).getModel().getElementAt(0)
                    + " " + ((JList) named(editor, ActionOutputEditor.PAGE_INPUT_LIST_NAME)).getModel().getElementAt(0));
            press(editor, ActionOutputEditor.CANCEL_BUTTON_NAME);
            assertEquals("Resolve Page Inputs", shown[0]);
            // The action output and the page input as the editor lists them.
            assertEquals("count{Integer} item{String}", lists);
            // Here ticking the box leaves SHOW stored, unlike the page inputs prompt.
            assertEquals(ShowDontShowPromptToggleValue.SHOW.toString(),
                    store.getString(PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS));
        } finally {
            store.setToDefault(PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS);
        }
    }

    @Test
    public void actionOutputTypeArgumentsMustBeAssignableToTheDeclaredBound() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        // Edits the outputs of submit's later forward.
        select(menuOf(explorer, ((IAction) model(explorer, "submit")).getForward("later")), "Edit Action Outputs...");
        ActionOutputEditor editor = window(ActionOutputEditor.class);
        List<String> shown = new ArrayList<String>();
        // The first argument fits the declared bound and the second does not.
        for (String type : new String[] {"pages.Box<java.lang.Integer>", "pages.Box<java.lang.Object>"}) {
            shown.add(awt(() -> {
                JList outputs = (JList) named(editor, ActionOutputEditor.ACTION_OUTPUT_LIST_NAME);
                outputs.dispatchEvent(new FocusEvent(outputs, FocusEvent.FOCUS_GAINED));
                outputs.setSelectedIndex(0);
                JTextField field = (JTextField) named(editor, ActionOutputEditor.TYPE_FIELD_NAME);
                field.setText(type);
                // A key release, sent so the field's key listener reacts as it does to real
                // typing.
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
                return named(editor, ActionOutputEditor.OK_BUTTON_NAME).isEnabled() + " "
                        + ((JTextArea) named(editor, ActionOutputEditor.ERROR_INFO_FIELD_NAME)).getText();
            }));
        }
        press(editor, ActionOutputEditor.CANCEL_BUTTON_NAME);
        // The first leaves OK enabled with no error text; the second disables it and names the
        // bound.
        assertEquals(Arrays.asList("true ", "false The type parameter java.lang.Object is not assignable to java.lang.Number."), shown);
    }

    @Test
    public void insertControlIntoABackingFileShowsItUnderTheFacesPage() throws Exception {
        IProject project = Fixture.project("pages");
        PageFlowExplorer explorer = explorer(project);
        chooseControl("ItemControl");
        // The path ends at the Controls category of the faces page edit.jsp.
        chooseOnCategory(explorer, "Insert Control...", "edit.jsp", "Controls");
        IFile backing = Fixture.file(project, "src/pages/edit.java");
        Fixture.waitUntil("the control in the backing file", () -> Fixture.text(backing).contains("@Control"));
        assertTrue(Fixture.text(backing), flat(backing).contains("@Control private ItemControl itemControl;"));
        // The control appears under the page, not under the controller.
        Fixture.waitUntil("the control under the page", () -> item(explorer, "edit.jsp", "Controls", "itemControl") != null);
    }

    // The rule editor.

    /** Opens the rule editor of that scope on the submit action and adds a Required rule to the property. */
    private static RuleEditor addRequiredRule(PageFlowExplorer explorer, String scope, String property) {
        // Opens the editor of that scope on submit from its Validation Rules submenu.
        choose(explorer, "submit", "Validation Rules", scope);
        RuleEditor editor = window(RuleEditor.class);
        awt(() -> {
            ((AbstractButton) named(rightClick(tree(editor), node(tree(editor), property).getChildAt(0)), "Required")).doClick();
            return null;
        });
        return editor;
    }

    /** Types the text into the field, as the user does. */
    private static void type(Component field, String text) {
        // Sets the text and sends a key release on the AWT thread, so the field's listeners react
        // as to typing.
        awt(() -> {
            ((JTextField) field).setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Clicks the button with that text without waiting; [0] will hold what its listeners threw, [1] TRUE once they are done. */
    private static Object[] clickLater(Window window, String text) {
        // Found on the AWT thread by exact text, anywhere under the window.
        AbstractButton button = (AbstractButton) awt(() -> find(window, c -> c instanceof AbstractButton
                && text.equals(((AbstractButton) c).getText())));
        Object[] outcome = new Object[2];
        // Posted without waiting, so a modal dialog the click opens does not block the caller.
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick();
            } catch (Throwable t) {
                outcome[0] = t;
            }
            // Set after any throw too, so [1] marks completion either way.
            outcome[1] = Boolean.TRUE;
        });
        return outcome;
    }

    /** The first rule of the property that the rule editor of that scope shows. */
    private static String ruleOf(PageFlowExplorer explorer, String scope, String property) {
        choose(explorer, "submit", "Validation Rules", scope);
        RuleEditor editor = window(RuleEditor.class);
        String rule = awt(() -> {
            // The property's first child holds its rules; the result is null when it has none.
            TreeNode locale = node(tree(editor), property).getChildAt(0);
            return locale.getChildCount() > 0 ? ((RuleTree.RuleTreeNode) locale.getChildAt(0)).getText() : null;
        });
        // Cancel, so reading the rule changes nothing.
        press(editor, RuleEditor.CANCEL_BUTTON_NAME);
        return rule;
    }

    private static RuleTree tree(RuleEditor editor) {
        return (RuleTree) named(editor, RuleEditor.RULE_TREE_WIDGET_NAME);
    }

    /** The tree node with that text. */
    private static TreeNode node(RuleTree tree, String text) {
        // Breadth first, so the shallowest node with that text wins.
        for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements();) {
            RuleTree.RuleTreeNode node = (RuleTree.RuleTreeNode) e.nextElement();
            if (text.equals(node.getText())) {
                return node;
            }
        }
        throw new AssertionError("no node " + text);
    }

    /** Clicks the node with that mouse button, as the user does. */
    private static Void click(RuleTree tree, TreeNode node, int button) {
        TreePath path = new TreePath(((DefaultMutableTreeNode) node).getPath());
        // The parent is expanded so the node has bounds to click.
        tree.expandPath(path.getParentPath());
        Rectangle r = tree.getPathBounds(path);
        // One click 5 pixels inside the row's corner. popupTrigger is true only for button 3, so
        // only a right click opens the menu.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1,
                button == MouseEvent.BUTTON3, button));
        return null;
    }

    /** Right-clicks the node; returns the context menu it opens. */
    private static JPopupMenu rightClick(RuleTree tree, TreeNode node) {
        click(tree, node, MouseEvent.BUTTON3);
        // The popup is found by name among all windows and must be showing.
        for (Window window : Window.getWindows()) {
            Component popup = named(window, "AddRuleContextMenu");
            if (popup != null && popup.isShowing()) {
                return (JPopupMenu) popup;
            }
        }
        throw new AssertionError("no context menu");
    }

    /** The validation rules the model reads for the Explorer's action of that name. */
    private static String rules(PageFlowExplorer explorer, String action) {
        // One line per property: name, display name and rules, then each locale's language and
        // rules.
        StringBuilder buf = new StringBuilder();
        for (IValidatableProperty property : ((IAction) model(explorer, action)).getValidatableProperties()) {
            buf.append(property.getPropertyName()).append(' ').append(property.getDisplayName()).append(rules(property.getValidationRules()));
            for (IValidationLocaleRules locale : property.getValidationLocaleRules()) {
                buf.append(" locale ").append(locale.getLanguage()).append(rules(locale.getValidationRules()));
            }
            buf.append('\n');
        }
        return buf.toString();
    }

    private static String rules(List<IValidationRule> rules) {
        StringBuilder buf = new StringBuilder();
        for (IValidationRule<?> rule : rules) {
            // A TreeMap orders parameters by key, so the text is the same on every read.
            Map<String, Object> parameters = new TreeMap<String, Object>(rule.getParameters());
            // Config pairs become first=second strings, e.g. limit=5.
            if (parameters.containsKey("customValidatorConfigs")) {
                List<String> variables = new ArrayList<String>();
                for (Object pair : (List<?>) parameters.get("customValidatorConfigs")) {
                    variables.add(((Pair<?, ?>) pair).getFirst() + "=" + ((Pair<?, ?>) pair).getSecond());
                }
                parameters.put("customValidatorConfigs", variables);
            }
            // Type, parameters and message, with an empty message when it is null, then each
            // argument's position and value.
            buf.append(' ').append(rule.getType()).append(parameters).append(rule.getMessage() != null ? rule.getMessage() : "");
            for (MessageArg arg : rule.getMessageArgs()) {
                buf.append(" arg ").append(arg.getPosition()).append(arg.getArg());
            }
        }
        return buf.toString();
    }

    // The workbench side.

    /** The Explorer showing the pages project's page flow. */
    private static PageFlowExplorer explorer(IProject project) throws Exception {
        // Opening the controller gives the Explorer its page flow.
        Fixture.open(Fixture.file(project, CONTROLLER));
        PageFlowExplorer explorer = Fixture.view(EXPLORER, PageFlowExplorer.class);
        // The Actions category shows once the page flow is loaded.
        Fixture.waitUntil("the page flow in the Explorer", () -> item(explorer, "Actions") != null);
        return explorer;
    }

    /**
     * The Explorer's item with the first label, anywhere (expanding the tree), then the child with
     * the next label and so on; null when there is none.
     */
    private static TreeItem item(PageFlowExplorer explorer, String... path) {
        // Expands everything first, because collapsed children have no items to search.
        explorer.getViewer().expandAll();
        TreeItem found = item(explorer.getViewer().getTree().getItems(), path[0]);
        // Each later label must name a direct child; among children with the same text the last
        // wins, and the walk stops once none matches.
        for (int i = 1; i < path.length && found != null; i++) {
            TreeItem parent = found;
            found = null;
            for (TreeItem child : parent.getItems()) {
                found = path[i].equals(child.getText()) ? child : found;
            }
        }
        return found;
    }

    private static TreeItem item(TreeItem[] items, String label) {
        for (TreeItem item : items) {
            // Depth first, each item before its descendants.
            TreeItem found = label.equals(item.getText()) ? item : item(item.getItems(), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static IModelObject model(PageFlowExplorer explorer, String label) {
        // The model object behind the first item with that label.
        return explorer.getModelObjectAssociatedWithTreeItem(item(explorer, label));
    }

    /** Chooses the menu item at the path in the context menu of the Explorer item with that label. */
    private static void choose(PageFlowExplorer explorer, String label, String... path) {
        TreeItem item = item(explorer, label);
        assertNotNull(label, item);
        // Builds the menu for this item's model object, then closes it with Hide, leaving its
        // items to select.
        explorer.renderContextMenu(new IModelObject[] {explorer.getModelObjectAssociatedWithTreeItem(item)}, item);
        Menu menu = explorer.getViewer().getTree().getMenu();
        menu.setVisible(false);
        menu.notifyListeners(SWT.Hide, new Event());
        select(menu, path);
    }

    /** The context menu the views show for a model object. */
    private static Menu menuOf(PageFlowExplorer explorer, IModelObject object) {
        // The same provider the views use, adapted from the model object.
        IMenuProvider provider = (IMenuProvider) object.getAdapter(IMenuProvider.class);
        return provider.getPopupContents(explorer.getViewer().getTree(), object, explorer.getModel());
    }

    /** Chooses the item of the Explorer's own menu (the plug-in's object contributions) on the category at the path. */
    private static void chooseOnCategory(PageFlowExplorer explorer, String action, String... path) {
        TreeItem item = item(explorer, path);
        assertNotNull(path[path.length - 1], item);
        // The selection decides which object contributions the menu shows.
        explorer.getViewer().setSelection(new StructuredSelection(item.getData()));
        Menu menu = explorer.getViewer().getTree().getMenu();
        // Show is sent so the menu fills its items for the selection.
        menu.notifyListeners(SWT.Show, new Event());
        select(menu, action);
        menu.notifyListeners(SWT.Hide, new Event());
    }

    /**
     * Ampersands are dropped before comparing; on failure the texts seen are listed.
     */
    private static MenuItem itemOf(Menu menu, String text) {
        List<String> texts = new ArrayList<String>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
            if (text.equals(item.getText().replace("&", ""))) {
                return item;
            }
        }
        throw new AssertionError(text + " not in " + texts);
    }

    private static void select(Menu menu, String... path) {
        // Every label but the last must open a submenu.
        for (int i = 0; i < path.length - 1; i++) {
            menu = itemOf(menu, path[i]).getMenu();
            assertNotNull(path[i] + " has a menu", menu);
        }
        MenuItem item = itemOf(menu, path[path.length - 1]);
        // A disabled item fails the test instead of being selected silently.
        assertTrue(item.getText() + " is enabled", item.isEnabled());
        item.notifyListeners(SWT.Selection, new Event());
        Fixture.spin(100);
    }

    /** Answers the next shell the workbench window opens: runs the step on it until the step returns true. */
    private static void answer(Predicate<Shell> step) {
        Display display = Display.getCurrent();
        Shell main = Fixture.page().getWorkbenchWindow().getShell();
        // The workbench window is made active first, so the next active shell is the new prompt.
        main.forceActive();
        Fixture.waitUntil("the workbench window active", () -> display.getActiveShell() == main);
        // An array, so the runnable can reschedule itself.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            Shell shell = display.getActiveShell();
            // Polls every 200 ms, with no limit, until step accepts a shell other than the main
            // one.
            if (shell == null || shell == main || !step.test(shell)) {
                display.timerExec(200, poll[0]);
            }
        };
        display.timerExec(200, poll[0]);
    }

    /** Answers the next message with that button, its "don't ask again" box ticked; the title shown will be in [0]. */
    private static String[] answerTicked(String button) {
        String[] shown = new String[1];
        answer(shell -> {
            shown[0] = shell.getText();
            // Every check box is ticked and its listeners told.
            for (Button check : widgets(shell, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0)) {
                check.setSelection(true);
                check.notifyListeners(SWT.Selection, new Event());
            }
            // The first button whose text, without ampersands, matches.
            widgets(shell, Button.class, b -> button.equals(b.getText().replace("&", ""))).get(0)
                    .notifyListeners(SWT.Selection, new Event());
            return true;
        });
        return shown;
    }

    /** Answers the next type dialog: chooses the type of that simple name. */
    private static void chooseControl(String name) {
        answer(shell -> {
            // Sets the filter only when it differs, and returns false, so polling retries until a
            // table shows the type.
            Text filter = widgets(shell, Text.class, t -> true).get(0);
            if (!name.equals(filter.getText())) {
                filter.setText(name);
            }
            // The first row must start with the name and a space, so a longer type name sharing
            // that prefix does not match.
            List<Table> tables = widgets(shell, Table.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().startsWith(name + " "));
            if (tables.isEmpty()) {
                return false;
            }
            tables.get(0).setSelection(0);
            tables.get(0).notifyListeners(SWT.Selection, new Event());
            // OK confirms the selected row.
            widgets(shell, Button.class, b -> "OK".equals(b.getText())).get(0).notifyListeners(SWT.Selection, new Event());
            return true;
        });
    }

    /** The widgets of that type under the composite that pass the test. */
    private static <T extends Control> List<T> widgets(Composite parent, Class<T> type, Predicate<T> test) {
        // Depth first; a matching composite is searched as well.
        List<T> found = new ArrayList<T>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(widgets((Composite) child, type, test));
            }
        }
        return found;
    }

    /** The file's text with each run of white space made one blank. */
    private static String flat(IFile file) {
        // E.g. "a\n    b" becomes "a b".
        return Fixture.text(file).replaceAll("\\s+", " ");
    }

    // The Swing side.

    /** Runs the code on the AWT thread and waits for it while the SWT event loop runs. */
    private static <T> T awt(Callable<T> code) {
        // [0] the result, [1] what the code threw, [2] the done flag.
        Object[] result = new Object[3];
        SwingUtilities.invokeLater(() -> {
            try {
                result[0] = code.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            result[2] = Boolean.TRUE;
        });
        Fixture.waitUntil("the AWT thread", () -> result[2] != null);
        // A throw on the AWT thread is raised again here as an AssertionError.
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** The showing window of that type. */
    private static <T extends Window> T window(Class<T> type) {
        return window(type, w -> true);
    }

    /** The showing window of that type that passes the test. */
    private static <T extends Window> T window(Class<T> type, Predicate<T> test) {
        // An array, so the polling lambda can keep the match.
        Object[] found = new Object[1];
        Fixture.waitUntil(type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                // Among several matching windows the last one found wins.
                found[0] = type.isInstance(window) && window.isShowing() && test.test(type.cast(window)) ? window : found[0];
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Presses the dialog's button; waits until it closes, and for a launched dialog until its launcher is done. */
    private static void press(Window window, String button) {
        // Posted without waiting; the wait below is on the dialog closing instead.
        SwingUtilities.invokeLater(() -> ((AbstractButton) named(window, button)).doClick());
        Window owner = window.getOwner();
        // For a dialog owned by a Frame, also waits until that Frame is no longer displayable.
        Fixture.waitUntil("the dialog to close", () -> !window.isShowing() && !(owner instanceof Frame && owner.isDisplayable()));
    }

    private static Component named(Component root, String name) {
        return find(root, c -> name.equals(c.getName()));
    }

    /** The first component under the root (menus included) that passes the test, or null. */
    private static Component find(Component root, Predicate<Component> test) {
        if (test.test(root)) {
            return root;
        }
        List<Component> children = new ArrayList<Component>();
        // Menu sub-elements are searched as well as container children, so popup items are
        // reachable.
        for (MenuElement element : root instanceof MenuElement ? ((MenuElement) root).getSubElements() : new MenuElement[0]) {
            children.add(element.getComponent());
        }
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            children.add(child);
        }
        // Depth first, menu entries before ordinary children; the first match anywhere wins.
        for (Component child : children) {
            Component found = find(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
