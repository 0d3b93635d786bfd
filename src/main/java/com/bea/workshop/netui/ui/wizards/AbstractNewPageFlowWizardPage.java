package com.bea.workshop.netui.ui.wizards;

import com.bea.workshop.common.filetemplate.core.IGeneratedPathBuilder;
import com.bea.workshop.common.ui.selection.ContainerSelectionGroup;
import com.bea.workshop.common.ui.selection.IContainerSelectionListener;
import com.bea.workshop.common.ui.util.ValidationMarker;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.core.util.NetuiProjectFacet;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.internal.ide.misc.ContainerContentProvider;

/**
 * Wizard Page for capturing a page flow and controller name and the location where they should be generated.
 */
public abstract class AbstractNewPageFlowWizardPage extends WizardPage implements IContainerSelectionListener {

    /**
     * Private resource loader object. Basically used to load labels without having to specify the full package path to
     * a resource bundle every time.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(AbstractNewPageFlowWizardPage.class);

    /**
     * The content model of the container selection tree.
     */
    protected final AbstractPageFlowContainerModel _containerModel;

    /**
     * The UI element used to display the container selector tree.
     */
    private ContainerSelectionGroup _containerSelection;

    /**
     * The text field that contains the name of the generated controller.
     */
    private Text _controllerName;

    /**
     * The text field that contains the name of the page flow. Not created for shared flows.
     */
    private Text _pageFlowName;

    /**
     * A checkbox control that indicates whether the new page flow is a nested page flow.
     */
    private Button _nestedCheckBox;

    /**
     * The initial state of the nested checkbox.
     */
    private final boolean _isNestedByDefault;

    /**
     * Indicates whether this wizard page creates a shared flow controller, in which case there is no page flow name
     * field and no nested checkbox.
     */
    private final boolean _isSharedFlow;

    /**
     * The context help ID for this wizard page.
     */
    private final String _helpContextID;

    /**
     * Contains any initial selection information passed in when the wizard page was first initialized.
     */
    private IStructuredSelection _initialSelection;

    /**
     * Provides the files that the wizard is expected to generate.
     */
    private IGeneratedPathBuilder _pathBuilder;

    /** Data key used to name the widgets */
    public static final String NAME = "name";
    /** Identifier used to name this widget */
    public static final String WIDGET_NAME_PAGE_FLOW_NAME = "AbstractNewPageFlowWizardPage._pageFlowName";

    /** Identifier used to name this widget */
    public static final String WIDGET_NAME_CONTROLLER_NAME = "AbstractNewPageFlowWizardPage._controllerName";

    /** Identifier used to name this widget */
    public static final String WIDGET_NAME_CONTAINER_SELECTION = "AbstractNewPageFlowWizardPage._containerSelection";

    /** Identifier used to name this widget */
    public static final String WIDGET_NAME_NESTED_CHECKBOX = "AbstractNewPageFlowWizardPage._nestedCheckbox";
    
    /** Used for the default name for the controller in a new page flow */
    public static final String CONTROLLER = "Controller"; 

    /**
     * Constructs and initializes a wizard page for page flow generation.
     * 
     * @param pageName the internal name of the wizard page
     * @param title the title that appears when the wizard page is displayed
     * @param description the description to be provided above the field data entry area.
     * @param containerModel the populated model containing all of the objects that will display in the tree dialog
     * @param isSharedFlow indicates whether this wizard page creates a shared flow controller
     * @param isNestedByDefault the initial state of the nested checkbox
     * @param helpContextID identifies the help web page associated with this wizard page
     */
    public AbstractNewPageFlowWizardPage(String pageName, String title, String description,
            AbstractPageFlowContainerModel containerModel, boolean isSharedFlow, boolean isNestedByDefault,
            String helpContextID) {
        super(pageName);
        _containerModel = containerModel;
        _isSharedFlow = isSharedFlow;
        _isNestedByDefault = isNestedByDefault;
        _helpContextID = helpContextID;
        this.setTitle(title);
        this.setDescription(description);
    }

    /**
     * Returns true if there is at least one open project in the workspace with NetUI facet enabled, false otherwise.
     * 
     * @return whether there is at least one open project in the workspace with NetUI facet enabled, false otherwise.
     */
    protected boolean atLeastOneProjectWithNetUI() {
        // Closed projects are skipped, and the loop stops at the first match. This runs on every
        // validation.
        boolean foundOne = false;
        IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject nextProject : allProjects) {
            if (nextProject.isOpen() && NetuiProjectFacet.isProjectNetuiEnabled(nextProject)) {
                foundOne = true;
                break;
            }
        }
        return foundOne;
    }

    /**
     * Creates the UI controls for an individual wizard page.
     * 
     * @param parent the parent SWT control for the new UI controls
     */
    public void createControl(Composite parent) {

        // Set the context sensitive help ID
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        help.setHelp(parent, _helpContextID);

        // Create the top-level composite for the new UI controls
        Composite mainPanel = new Composite(parent, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = GridData.FILL_HORIZONTAL;
        mainPanel.setLayout(fillLayout);

        // Create a grid-based composite for the top portion of the UI i.e. the
        // page flow name...
        Composite gridPanel = new Composite(mainPanel, SWT.NONE);
        // Two columns: each label and text pair fills one row, and wider controls span both
        // columns.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 10;
        gridPanel.setLayout(gridLayout);

        // Construct the header label and text field for the page flow name.
        if (!_isSharedFlow) {
            Label pfLabel = new Label(gridPanel, SWT.WRAP);
            pfLabel.setText(_resourceLoader.resource("label.name"));
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = false;
            gd.grabExcessVerticalSpace = false;
            pfLabel.setLayoutData(gd);

            // Created only for page flows. For shared flows _pageFlowName stays null, and
            // getPageFlowName, isNested, setFieldsEnabled and the focus choice all test the same
            // flag.
            _pageFlowName = new Text(gridPanel, SWT.BORDER);
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = false;
            _pageFlowName.setLayoutData(gd);
            _pageFlowName.setData(NAME, WIDGET_NAME_PAGE_FLOW_NAME);

            /*
             * Listen for typing in the page flow name field and "auto-populate" the controller name field while the user
             * types.
             */
            _pageFlowName.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent verifyEvent) {
                    populateControllerName(verifyEvent);
                }
            });

            /*
             * Listen for typing in the page flow name field and re-validate the value of the page flow name and
             * location.
             */
            _pageFlowName.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    // No special action on key pressed is required.
                }

                // Validate on key release rather than in the verify listener, because only after
                // the key has been handled does the field hold the new text.
                public void keyReleased(KeyEvent e) {
                    validateFields();
                }
            });
        }

        /*
         * Display the container selection tree, populated by the given container model.
         */
        _containerSelection = new ContainerSelectionGroup(gridPanel, _containerModel, this, 0);
        // The tree spans both columns and takes the spare vertical space; the height hint gives it
        // an initial height of 250.
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.verticalSpan = 8;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.heightHint = 250;
        _containerSelection.setLayoutData(gd);
        _containerSelection.setData(NAME, WIDGET_NAME_CONTAINER_SELECTION);

        /*
         * Controls for the user input of the controller class name.
         */
        Label controllerLabel = new Label(gridPanel, SWT.WRAP);
        controllerLabel.setText(_resourceLoader.resource("label.controller"));
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        controllerLabel.setLayoutData(gd);

        // Construct the text field for the controller name
        _controllerName = new Text(gridPanel, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        _controllerName.setLayoutData(gd);
        _controllerName.setData(NAME, WIDGET_NAME_CONTROLLER_NAME);

        // Listen for typing in the controller name field and re-validate the
        // value of the controller name and location
        _controllerName.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // No special action on key pressed is required.
            }

            public void keyReleased(KeyEvent e) {
                validateFields();
            }
        });

        // Display a simple horizontal separator bar between the top portion
        // of the UI (page flow name & location) and the bottom
        // portion of the UI (nested page flow option)...
        if (!_isSharedFlow) {
            Label separator = new Label(gridPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            gd.grabExcessHorizontalSpace = true;
            separator.setLayoutData(gd);

            // Construct the explanation text at the top of the "nested"
            // portion of the UI...
            Label nestedDescription = new Label(gridPanel, SWT.WRAP);
            String nestedDescriptionText = _resourceLoader.resource("label.nestedPageFlowDescription");
            nestedDescription.setText(nestedDescriptionText);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            // A wrapping label needs a width hint, or it requests the full width of its text on
            // one line.
            gd.widthHint = 200;
            gd.grabExcessHorizontalSpace = true;
            nestedDescription.setLayoutData(gd);

            // Construct a panel and checkbox for the nested page flow option
            Composite nestedCheckPanel = new Composite(gridPanel, SWT.NONE);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            gd.grabExcessHorizontalSpace = true;
            nestedCheckPanel.setLayoutData(gd);

            nestedCheckPanel.setLayout(new GridLayout(1, false));

            _nestedCheckBox = new Button(nestedCheckPanel, SWT.CHECK);
            _nestedCheckBox.setData(NAME, WIDGET_NAME_NESTED_CHECKBOX);

            // Set the nested page flow checkbox to its default state
            _nestedCheckBox.setSelection(_isNestedByDefault);

            String nestedCheckLabelText = _resourceLoader.resource("label.nestedPageFlowCheckbox");
            _nestedCheckBox.setText(nestedCheckLabelText);
        }

        // Expand the tree nodes leading to the initial selection, or to the
        // preferred controller source paths if there is none
        Object[] items = getExpandedObjects(_initialSelection, _containerModel);
        // _initialSelection comes from init(), which has to run before this method. With no usable
        // selection, the preferred controller source paths are expanded instead.
        _containerSelection.setExpandedElements(items);

        IContainer containerToSelect = getSelectedContainer(_initialSelection);
        if (containerToSelect != null) {
            setSelectedContainer(containerToSelect);
        }

        // Set focus on the page flow name field if it is displayed,
        // otherwise on the controller name field.
        if (!_isSharedFlow) {
            // The page flow field exists only when this is not a shared flow.
            _pageFlowName.setFocus();
        } else {
            _controllerName.setFocus();
        }

        // Perform an initial validation of fields
        validateFields();

        // Display the UI.
        setControl(mainPanel);
    }

    /**
     * Invoked when the user selects a container in the container tree view. Validates field values so that the page
     * status is in sync.
     * 
     * @param selectedContainerPath The path of the container being selected.
     */
    public void containerSelected(IPath selectedContainerPath) {
        // Keeps the page message and completion state in step with the tree selection.
        validateFields();
    }

    /**
     * Sets whether or not each of the input widgets on the page are enabled or disabled. If disabled, they cannot be
     * manipulated by user events (e.g. typing, dragging, clicking, etc).
     * 
     * @param enable Whether or not the input widgets should be enabled as a result of calling this method. Pass in true
     *        to enable the widgets, pass in false to disable them.
     */
    protected void setFieldsEnabled(boolean enable) {
        // Null for shared flows.
        if (_pageFlowName != null) {
            _pageFlowName.setEnabled(enable);
        }
        _controllerName.setEnabled(enable);
        _containerSelection.setEnabled(enable);
    }

    /**
     * Queries the name of the controller.
     * 
     * @return the name of the controller.
     */
    public String getControllerName() {
        return _controllerName.getText();
    }

    /**
     * Returns the resource objects that need to be expanded and visible in the container selection tree.
     * 
     * @param selection the initially selected object
     * @param containerModel the model providing the projects shown in the tree
     * @return an array populated with the containers to expand
     */
    protected Object[] getExpandedObjects(IStructuredSelection selection, AbstractPageFlowContainerModel containerModel) {
        /*
         * This is the currently selected container for the generated page flow controller, derived from the initial
         * selection.
         */
        IContainer selectedContainer = getSelectedContainer(selection);

        List<Object> toExpand = new ArrayList<Object>();
        if (selectedContainer != null) {
            /*
             * Expand the parents of selectedContainer up to, but not including, its project.
             */
            IContainer parent = selectedContainer.getParent();
            IProject project = selectedContainer.getProject();

            // Walk up from the parent and stop before reaching the project, so neither the
            // selected container nor its project is added. The null check ends the walk at the
            // top. Example: selecting /proj/web/a/b expands web/a and web.
            while (project != null && parent != null && parent != project) {
                toExpand.add(parent);
                parent = parent.getParent();
            }
        } else {
            /*
             * No container was found, so expand all controller source paths so that the user has a place to get
             * started.
             */
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // Uses the same filtered project list as the tree, so only projects shown in the tree
            // are expanded.
            Object[] objects = containerModel.getChildren(workspace);

            for (Object nextObject : objects) {
                /*
                 * For each project, add the project and each of the parent folders of the project's preferred
                 * controller source path to the list of those being explicitly expanded.
                 */
                if (nextObject instanceof IProject) {
                    IProject project = (IProject) nextObject;
                    toExpand.add(project);

                    // A null result leaves only the project expanded.
                    IContainer container = PathUtil.getProjectPreferredControllerSourcePath(project);

                    if (container != null) {
                        IContainer parent = container.getParent();
                        // Only the ancestors of the preferred path, below the project, are
                        // expanded; the preferred container itself is not.
                        while (parent != null && parent != project) {
                            toExpand.add(parent);
                            parent = parent.getParent();
                        }
                    }
                }
            }
        }
        return toExpand.toArray();
    }

    /**
     * Returns an error marker indicating that no NetUI projects have been opened or created.
     * 
     * @return a marker indicating that the user should open or create a NetUI project
     */
    protected ValidationMarker getNoNetUIProjectsMarker() {
        return new ValidationMarker(false, _resourceLoader.resource("error.noNetUIProjectsExist"),
                ValidationMarker.MarkerType.ERROR_TYPE);
    }

    /**
     * Queries the name of the page flow.
     * 
     * @return the name of the page flow, or an empty string for a shared flow.
     */
    public String getPageFlowName() {
        // A shared flow yields "", so callers appending this name add no path segment.
        String name = "";

        if (!_isSharedFlow) {
            name = _pageFlowName.getText();
        }
        return name;
    }

    /**
     * Returns the path of the selected container.
     * 
     * @return the path of the selected container.
     */
    public IPath getSelectedContainerPath() {
        return _containerSelection.getSelectedContainerPath();
    }

    /**
     * Returns the container to select initially in the container selection tree.
     * 
     * @param selection any current selection the user may have in effect (e.g. a project, page flow or source file
     *        node)
     * @return the container for the given selection, otherwise null.
     */
    protected abstract IContainer getSelectedContainer(IStructuredSelection selection);

    /**
     * Returns the path, relative to the project, of the selected container with the page flow name appended.
     * 
     * @return the target path relative to the project, or an empty path if no container is selected.
     */
    public IPath getTargetPath() {

        // Strip the project name prefix from the selected container path.
        IPath targetPath = new Path("");
        IPath selectedContainerPath = getSelectedContainerPath();

        if (selectedContainerPath != null && !selectedContainerPath.isEmpty()) {
            // Drop the first segment, which is the project name. Example: "/proj/src/pkg" with
            // page flow "shop" gives "src/pkg/shop"; for a shared flow it gives "src/pkg".
            targetPath = selectedContainerPath.removeFirstSegments(1);
            targetPath = targetPath.append(getPageFlowName());
        }
        return targetPath;
    }

    /**
     * Saves the initial wizard page selection (if any) so it can later be used to determine which portion of the tree
     * list, if any, should be expanded by default and displayed to the viewer.
     * 
     * @param selection An IStructuredSelection object containing a node selection e.g. project, page flow or JSP.
     */
    public void init(IStructuredSelection selection) {
        _initialSelection = selection;
    }

    /**
     * Determines whether the new page flow should be a nested page flow.
     * 
     * @return true if new page flow should also be a nested page flow, otherwise false
     */
    public boolean isNested() {

        // We return false in the case of shared flow because there will not be
        // a check-box presented in the UI
        return !_isSharedFlow ? _nestedCheckBox.getSelection() : false;
    }

    /**
     * Populates the controller name field based on the user's changes to the page flow name field.
     * 
     * @param verifyEvent An event that contains information about the user action that triggered the event.
     */
    private void populateControllerName(VerifyEvent verifyEvent) {
        // The verify event fires before the text field changes, so this still returns the old page
        // flow text. The new text has to be rebuilt from the event's start, end and inserted text.
        String oldPageFlowName = getPageFlowName();
        String oldControllerName = getControllerName();
        // Example: old page flow text "Shop" with the caret at the end, and the user types "s".
        // Then start = end = 4 and text = "s", so the rebuilt name is "Shop" + "s" + "" = "Shops"
        // and the controller becomes "ShopsController". A deletion has empty text and start < end.
        String oldPageFlowNameModified = StringUtil.capitalizeFirstLetter(oldPageFlowName) + CONTROLLER;

        // Keep the controller name in sync only while it is empty or still equals the name derived
        // from the current page flow name. Once the user types a different controller name, later
        // edits to the page flow name leave it alone.
        if (oldControllerName.length() == 0 || oldPageFlowNameModified.equals(oldControllerName)) {
            /*
             * Take the part of the page flow name before the edited range.
             */
            String newPageFlowName = oldPageFlowName.substring(0, verifyEvent.start);

            /*
             * Insert the text contained in verifyEvent.
             */
            newPageFlowName = newPageFlowName + verifyEvent.text;

            /*
             * Append what's left over from the original page flow name.
             */
            newPageFlowName = newPageFlowName + oldPageFlowName.substring(verifyEvent.end);

            // Finally, concatenate "Controller" to the end of the newly
            // constructed page flow name and display it in
            // controller name field.
            setControllerName(StringUtil.capitalizeFirstLetter(newPageFlowName) + CONTROLLER);
        }
    }

    /**
     * Sets the content of the controller name field.
     * 
     * @param name The value to be used as the controller name.
     */
    public void setControllerName(String name) {
        _controllerName.setText(name);
    }

    /**
     * Sets the message for this wizard page.
     * 
     * @param marker a wizard page marker indicating the type and content of the user message to be displayed
     * @param pageComplete whether or not the wizard page is complete
     */
    protected void setMessage(ValidationMarker marker, boolean pageComplete) {
        // Clear every message type first, so an earlier error or warning does not stay visible
        // when the new marker is null or of another type.
        this.setMessage(null, IMessageProvider.NONE);
        this.setMessage(null, IMessageProvider.ERROR);
        this.setMessage(null, IMessageProvider.WARNING);

        if (marker != null) {
            // A marker that is neither an error nor a warning shows as a plain message, as for the
            // missing controller name.
            int type = IMessageProvider.NONE;
            if (marker.isError()) {
                type = IMessageProvider.ERROR;
            } else if (marker.isWarning()) {
                type = IMessageProvider.WARNING;
            }
            this.setMessage(marker.getMessage(), type);
        }
        // Completion is set separately from the marker, so a warning can be shown on a complete
        // page.
        this.setPageComplete(pageComplete);
    }

    /**
     * Set by the wizard constructor; validateExistingFiles relies on it being set.
     */
    void setPathBuilder(IGeneratedPathBuilder pathBuilder) {
        _pathBuilder = pathBuilder;
    }

    /**
     * Sets the selected container in the container selector tree.
     * 
     * @param container the container to instruct the selector tree to set the selection to.
     */
    private void setSelectedContainer(IContainer container) {
        _containerSelection.setSelectedContainer(container);
    }

    /**
     * Checks whether the given controller name is not empty, not too long and a valid Java identifier (optionally
     * with a .java extension).
     * 
     * @param controllerName the controller name supposedly provided by the user
     * @return a marker describing the problem, or null if the controller name meets all of the constraints
     */
    protected ValidationMarker validateControllerName(String controllerName) {
        ValidationMarker marker = null;

        // An empty name gets a plain message rather than an error, but the marker is still
        // invalid, so the page cannot complete.
        if (controllerName.length() == 0) {
            marker = new ValidationMarker(false, _resourceLoader.resource("error.missingControllerName"),
                    ValidationMarker.MarkerType.MESSAGE_TYPE);
        } else if (controllerName.length() > 63) {
            marker = new ValidationMarker(false, _resourceLoader.resource("error.controllerNameTooLong"),
                    ValidationMarker.MarkerType.ERROR_TYPE);
        } else {
            // Path treats the text after the last dot as the extension. "ShopController.java"
            // gives "java" and is checked as "ShopController". "Shop.jsp" gives an
            // invalid-extension error. A name with no dot is checked whole.
            IPath path = new Path(controllerName);
            String extension = path.getFileExtension();

            if (extension == null) {
                StringBuffer message = new StringBuffer();

                if (!StringUtil.validateJavaIdentifier(controllerName, message)) {
                    marker = new ValidationMarker(false, message.toString(), ValidationMarker.MarkerType.ERROR_TYPE);
                }
            } else {
                if (!extension.equals("java")) {
                    marker = new ValidationMarker(false, _resourceLoader.resource("error.invalidExtension"),
                            ValidationMarker.MarkerType.ERROR_TYPE);
                } else {
                    String nameNoExtension = path.removeFileExtension().toString();
                    StringBuffer message = new StringBuffer();
                    if (!StringUtil.validateJavaIdentifier(nameNoExtension, message)) {
                        marker = new ValidationMarker(false, message.toString(), ValidationMarker.MarkerType.ERROR_TYPE);
                    }
                }
            }
        }

        // if no error has been generated, throw in a warning if the first letter is lower case since this
        // would be just generally more formal/conventional
        if (marker == null) {
            // Reached only with a non-empty name, since an empty name already produced a marker,
            // so charAt(0) is in range. This warning marker is valid, so the page can still
            // complete. For "shop.java" the character checked is 's'.
            if (Character.isLowerCase(controllerName.charAt(0))) {
                String message = _resourceLoader.resource("warning.discouragedControllerName");
                marker = new ValidationMarker(true, message, ValidationMarker.MarkerType.WARNING_TYPE);
            }
        }
        return marker;
    }

    /**
     * Validates the input fields and updates the page message and completion state accordingly.
     */
    private void validateFields() {
        ValidationMarker marker = null;
        // Checks run in this order: with no NetUI project the inputs are disabled and nothing else
        // is checked; the subclass checks come next; the workspace path check comes last.
        if (!atLeastOneProjectWithNetUI()) {
            marker = getNoNetUIProjectsMarker();
            setFieldsEnabled(false);
            setMessage(marker, false);
        } else {
            String pageFlowName = getPageFlowName();
            String controllerName = getControllerName();
            IPath selectedContainerPath = getSelectedContainerPath();

            // A null or valid result, such as a warning, lets the path check run. That marker is
            // kept unless the path check fails and replaces it.
            marker = validateFields(pageFlowName, controllerName, selectedContainerPath);

            if (marker != null && !marker.isValid()) {
                setMessage(marker, false);
            } else {

                IWorkspace workspace = ResourcesPlugin.getWorkspace();

                // Check that the resulting resource path is a valid workspace path.
                if (selectedContainerPath != null) {
                    // Example: "/proj/src" + "shop" + "ShopController" gives
                    // "/proj/src/shop/ShopController", validated as a folder path. For a shared
                    // flow the empty page flow name adds no segment.
                    IPath resourcePath = selectedContainerPath.append(getPageFlowName());
                    resourcePath = resourcePath.append(getControllerName());

                    IStatus result = workspace.validatePath(resourcePath.toString(), IResource.FOLDER);
                    if (!result.isOK()) {
                        marker = new ValidationMarker(false, result.getMessage(), ValidationMarker.MarkerType.ERROR_TYPE);
                    }
                    // A null marker means nothing to report, so the page is complete.
                    boolean canComplete = marker != null ? marker.isValid() : true;
                    setMessage(marker, canComplete);
                } else {
                    marker = new ValidationMarker(false, _resourceLoader.resource("error.missingFolder"),
                            ValidationMarker.MarkerType.ERROR_TYPE);
                    setMessage(marker, false);
                }
            }
        }
    }

    /**
     * Checks whether any of the files expected to be generated already exists.
     *
     * @param selectedFolder The selected folder that the user selected as the destination for new resource generation.
     * @return an error marker for the first existing file, or null if none exists.
     */
    protected ValidationMarker validateExistingFiles(IFolder selectedFolder) {
        ValidationMarker marker = null;

        // check whether any output paths already exist
        List<IPath> outputPaths = _pathBuilder.getExpectedOutputFiles();
        // A null list means there is nothing to check. Getting the list runs a dry-run generation
        // each time.
        if (outputPaths != null) {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

            for (IPath nextPath : outputPaths) {
                // Output paths are full workspace paths. The check goes to the file system
                // location, so a file on disk counts even if the workspace does not list it yet.
                IFile nextFile = root.getFile(nextPath);

                File file = new File(nextFile.getLocationURI());

                if (file != null && file.exists()) {
                    String text = _resourceLoader.resource("error.fileExists", nextPath);
                    marker = new ValidationMarker(false, text, ValidationMarker.MarkerType.ERROR_TYPE);
                    // Only the first existing file is reported.
                    break;
                }
            }
        }
        return marker;
    }

    /**
     * Checks the field values, such as whether the selected container is valid.
     *
     * @param pageFlowName The name provided for the page flow
     * @param controllerName The name provided for the controller
     * @param selectedContainerPath The path associated with the selected container.
     * @return a marker describing the result of the checks, or null if there is nothing to report.
     */
    protected abstract ValidationMarker validateFields(String pageFlowName, String controllerName,
            IPath selectedContainerPath);

    /**
     * Provides the content for the TreeViewer that is used for choosing the location for the newly created page flow or
     * controller. Specifically elements contained in the currently open Workspace.
     */
    protected abstract static class AbstractPageFlowContainerModel extends ContainerContentProvider {

        /**
         * If set, the only project offered for selection, taken from the parent controller. If null, all qualifying
         * projects are offered.
         */
        private IProject _onlyAllowedProject = null;

        /**
         * With no parent controller every qualifying project is offered; otherwise only the parent
         * controller's project is offered.
         */
        protected AbstractPageFlowContainerModel(IPageFlowModel parentController) {
            if (parentController != null) {
                _onlyAllowedProject = parentController.getProject();
            }
        }

        protected IProject getAllowedProject() {
            return _onlyAllowedProject;
        }

        /**
         * Returns the open, NetUI-enabled projects with a web module in the given workspace, limited to the allowed
         * project if one is set.
         * 
         * @param element the element whose children are requested
         * @return an array of projects if the provided element is an instance of IWorkspace, an empty array
         *         otherwise.
         */
        @Override
        public Object[] getChildren(Object element) {
            // Only the workspace element gets children here. Every other element, including
            // projects, gets an empty array.
            if (element instanceof IWorkspace) {
                IProject[] allProjects = ((IWorkspace) element).getRoot().getProjects();
                ArrayList<IProject> openNetUIProjects = new ArrayList<IProject>();

                for (IProject nextProject : allProjects) {
                    // A project qualifies if it is open, NetUI-enabled and has a web module, and
                    // either no allowed project is set or it equals that project.
                    if (nextProject.isOpen() && NetuiProjectFacet.isProjectNetuiEnabled(nextProject)
                            && WebProjectManager.getWebProject(nextProject).containsWebModule() &&
                            (_onlyAllowedProject != null && nextProject.equals(_onlyAllowedProject) ||
                            _onlyAllowedProject == null)) {
                        openNetUIProjects.add(nextProject);
                    }
                }
                return openNetUIProjects.toArray();
            }
            return new Object[0];
        }

        // Returns the web application root of the given project.
        protected IPath getWebAppRoot(IProject project) {
            WebProject webProject = WebProjectManager.getWebProject(project);
            return webProject.getWebAppRoot();
        }

        /**
         * Determines if the input container is a valid controller container.
         * 
         * @param container The path of the currently-selected container.
         * @param pageFlowName The name of the page flow. Used to determine the name of what will be generated.
         * @param controllerName The proposed name of the top-level controller.
         * @return a marker describing the result of the check.
         */
        public abstract ValidationMarker isContainerValid(IPath container, String pageFlowName, String controllerName);
    }

}
