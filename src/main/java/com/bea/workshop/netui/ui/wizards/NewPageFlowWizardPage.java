package com.bea.workshop.netui.ui.wizards;

import com.bea.workshop.common.ui.util.ValidationMarker;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.jdt.JavaUtil.ClassPathContainment;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.core.util.NetuiProjectFacet;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Wizard page that collects a name for a PageFlow Controller.  It also gives
 * the user the opportunity to select the target folder.  The containing
 * wizard/dialog should call <code>getControllerName</code> and
 * <code>getTargetPath</code>.
 *
 * Be aware that these methods return workspace relative paths. Get a File object
 * using the target project.
 */
public class NewPageFlowWizardPage extends AbstractNewPageFlowWizardPage
{
    // Messages for this class.
    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(NewPageFlowWizardPage.class);

    /**
     * The name that the user cannot choose as the name of a controller
     */
    private static final String RESERVED_CONTROLLER_CLASS_NAME = "PageFlowController";

    /**
     * The file name that the user cannot choose as the name of a controller's java file
     */
    private static final String RESERVED_CONTROLLER_FILE_NAME =
            RESERVED_CONTROLLER_CLASS_NAME + ".java";

    /**
     * Folder name under the web app root. It is accepted as a target only when it is on a source
     * path, and its subtree is hidden from the folder tree.
     */
    private static final String WEB_INF = "WEB-INF";

    /**
     * Appended to the plugin ID to form the full help context ID.
     */
    private static final String HELP_CONTEXT_ID = ".new_page_flow_wizard_context";

    public NewPageFlowWizardPage(String pageName, IPageFlowModel parentController)
    {
        // Page flows are not nested by default.
        this(pageName, parentController, false);
    }

    public NewPageFlowWizardPage(String pageName, IPageFlowModel parentController,
            boolean isNested)
    {
        // The parent controller goes to the container model, which both lists and validates the
        // target folders.
        super(pageName, _resourceLoader.resource("title"),
                _resourceLoader.resource("desc"),
                new PageFlowContainerModel(parentController), false, isNested,
                NetuiUIPlugin.getPluginID() + HELP_CONTEXT_ID);
    }

    /**
     * A utility method to select the container depending on the selection in the UI
     */
    protected IContainer getSelectedContainer(IStructuredSelection selection)
    {
        // Stays null unless a resource in an open, NetUI-enabled project is selected. Callers must
        // cope with having no initial container.
        IContainer containerToSelect = null;

        if (selection != null)
        {
            Object firstItem = selection.getFirstElement();
            if (firstItem instanceof IAdaptable)
            {
                // Adaptables that are not resources become an IResource here, or null, which then
                // fails the next check.
                firstItem = ((IAdaptable) firstItem).getAdapter(IResource.class);
            }

            // If a resource was selected, we need the containing project and folder.
            if (firstItem instanceof IResource)
            {
                IResource selectedResource = (IResource) firstItem;
                IContainer selectedContainer = null;
                IProject selectedProject = null;
                if (selectedResource.getType() == IResource.PROJECT)
                {
                    selectedContainer = (IContainer) selectedResource;
                    selectedProject = (IProject) selectedResource;
                }
                else if (selectedResource.getType() == IResource.FOLDER)
                {
                    selectedContainer = (IContainer) selectedResource;
                    selectedProject = selectedContainer.getProject();
                }
                else
                {
                    // For a file, its parent folder or project is the candidate.
                    selectedContainer = selectedResource.getParent();
                    selectedProject = selectedContainer.getProject();
                }

                if (selectedProject != null && selectedProject.isOpen())
                {
                    // Check to see if this is a NetUI project.  If it is not, then do not select
                    // an item.
                    if (NetuiProjectFacet.isProjectNetuiEnabled(selectedProject))
                    {
                        // If the selected folder is a java hierarchy then we'll select that.
                        Pair<ClassPathContainment, IPath> containmentPair =
                                ClasspathUtil.getContainerClasspathContainment(selectedContainer);

                        // Preference order is a folder inside a source path, then a folder at or
                        // under the web app root, then the project's preferred controller source
                        // path.
                        ClassPathContainment containment = containmentPair.getFirst();
                        // If the selected folder is above the source (or a source folder)
                        // then we do not select it.  Otherwise we do.
                        if (containment == ClassPathContainment.CHILDOF)
                        {
                            containerToSelect = selectedContainer;
                        }

                        // If the selected folder is within the web app root then select that
                        if (containerToSelect == null)
                        {
                            WebProject webProject =
                                    WebProjectManager.getWebProject(selectedProject);

                            // If this is either the webContainer or a descendant thereof,
                            //  then select it.
                            IContainer root = webProject.getWebAppRootContainer();
                            // A web project with no web app root skips straight to the default
                            // path.
                            if (root != null)
                            {
	                            IPath rootPath = root.getProjectRelativePath();
	                            IPath selectedPath = selectedContainer.getProjectRelativePath();
	
	                            // Project-relative prefix matching includes the root itself, e.g.
	                            // root "WebContent" matches both "WebContent" and
	                            // "WebContent/orders".
	                            if (rootPath.isPrefixOf(selectedPath))
	                            {
	                                containerToSelect = selectedContainer;
	                            }
                            }
                        }

                        // If that didn't match, then default to the NetUI JavaHierarchy
                        if (containerToSelect == null)
                        {
                            // Select the preferred default path.
                            containerToSelect = PathUtil.
                                            getProjectPreferredControllerSourcePath(
                                                    selectedProject, selectedContainer);
                        }
                    }
                }
            }
        }

        return containerToSelect;
    }

    /**
     * Validate the controller name. Returns a marker describing the problem,
     * or null if the name is valid.
     */
    protected ValidationMarker validateControllerName(String controllerName)
    {
        // Superclass checks run first. Only a null or non-error marker is examined further, so an
        // earlier error always wins.
        ValidationMarker marker = super.validateControllerName(controllerName);
        if (marker == null || !marker.isError())
        {
            // Controllers must not have the same name as the system class, PageFlowController
            if (controllerName.equals(RESERVED_CONTROLLER_CLASS_NAME) ||
                controllerName.equals(RESERVED_CONTROLLER_FILE_NAME))
            {
                // The match is case-sensitive, so "pageFlowController" is not rejected here. This
                // error replaces any warning from the superclass.
                marker = new ValidationMarker(false,
                        _resourceLoader.resource(
                                "error.controllerMustNotBeNameOfPageFlowController"),
                        ValidationMarker.MarkerType.ERROR_TYPE);
            }
        }
        return marker;
    }

    /**
     * Validate the page flow name, the container and the controller name.
     * Returns a marker describing the problem, or null if all are valid.
     */
    protected ValidationMarker validateFields(
            String pageFlowName, String controllerName, IPath selectedContainerPath)
    {
        // Try to validate the page flow name.
        ValidationMarker marker = validatePageFlow(pageFlowName, selectedContainerPath);
        // Each stage runs only while the marker is null or valid, so the first invalid marker ends
        // the chain. A valid warning can be replaced by a later non-null marker.
        if (marker == null || marker.isValid())
        {
            // Check to see if the selectedContainer is a valid place to create this page flow.
            ValidationMarker tempMarker =
                    _containerModel.isContainerValid(selectedContainerPath, pageFlowName, controllerName);
            // A null result keeps any earlier warning.
            if (tempMarker != null)
                marker = tempMarker;
        }

        if (marker == null || marker.isValid())
        {
            ValidationMarker tempMarker = validateControllerName(controllerName);
            if (tempMarker != null)
                marker = tempMarker;
        }

        if (marker == null || marker.isValid())
        {
            // Last validation is to check for existing conflicting files.
            IPath fullPath = selectedContainerPath.append(pageFlowName);
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            // The folder handle for the new page flow is built even if the folder does not exist
            // yet. validateExistingFiles receives it either way.
            IFolder folder = root.getFolder(fullPath);

            ValidationMarker tempMarker = validateExistingFiles(folder);
            if (tempMarker != null)
                marker = tempMarker;
        }

        return marker;
    }

    /**
     * Validate the page flow name.  This is largely the same as for Java classes
     */
    private ValidationMarker validatePageFlow(String pageFlowName, IPath selectedContainerPath)
    {
        // The checks run in order: empty, length, identifier, sibling clash, then the case
        // warning. Only the first failure among them is reported.
        ValidationMarker marker = null;
        // Try to validate the page flow name.
        if (pageFlowName.length() == 0)
        {
            // An empty name is a plain message, not an error, so a blank field prompts the user
            // instead of flagging a problem.
            marker = new ValidationMarker(false,
                            _resourceLoader.resource("error.missingPageFlowName"),
                            ValidationMarker.MarkerType.MESSAGE_TYPE);
        }
        else if (pageFlowName.length() > 63)
        {
            // Names longer than 63 characters are rejected before the identifier check runs.
            marker = new ValidationMarker(false,
                    _resourceLoader.resource("error.pageFlowNameTooLong"),
                    ValidationMarker.MarkerType.ERROR_TYPE);
        }
        else
        {
            StringBuffer message = new StringBuffer();

            // When the name is not a Java identifier, the helper writes the reason into message.
            if (! StringUtil.validateJavaIdentifier(pageFlowName, message))
            {
                marker = new ValidationMarker(false, message.toString(),
                        ValidationMarker.MarkerType.ERROR_TYPE);
            }
            else
            {
                // If the container is a folder rather than a project, check its children.
                if (selectedContainerPath.segmentCount() > 1)
                {
                    // Check that a similar folder does not exist.
                    IFolder selectedFolder =
                            ResourcesPlugin.getWorkspace().getRoot().getFolder(selectedContainerPath);
                    // This check runs only for an existing folder, meaning the project name plus
                    // at least one more segment.
                    if (selectedFolder.exists())
                    {
                        try
                        {
                            IResource[] children = selectedFolder.members();
                            for (IResource nextChild : children)
                            {
                                // The comparison ignores case, so "orders" clashes with an
                                // existing "Orders" file or folder. The loop does not stop, but
                                // every match sets the same error.
                                if (nextChild.getName().equalsIgnoreCase(pageFlowName))
                                {
                                    marker = new ValidationMarker(false,
                                            _resourceLoader.resource(
                                                "error.duplicateFolder",
                                                selectedContainerPath.toPortableString(),
                                                pageFlowName),
                                            ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                            }
                        }
                        catch (CoreException ce)
                        {
                            // A listing failure is logged and treated as no clash.
                            LoggingService.logFatal(NetuiUIPlugin.getDefault(), ce);
                        }
                    }
                }
            }
        }

        // Lowercase page flow names are preferred.  If we got here, and the page flow name
        //  does not start with a lowercase character then we warn the user.
        if (marker == null && Character.isUpperCase(pageFlowName.charAt(0)))
        {
            // A null marker here means every earlier check passed, so the name is non-empty and
            // charAt(0) cannot fail.
            String message = _resourceLoader.
                    resource("warning.discouragedPageFlowName");

            // The warning is marked valid, so validateFields still runs the later checks.
            marker = new ValidationMarker(true, message,
                    ValidationMarker.MarkerType.WARNING_TYPE);
        }

        return marker;
    }

    // **** Inner class that extends AbstractPageFlowContainerModel

    private static class PageFlowContainerModel extends AbstractPageFlowContainerModel
    {
        public PageFlowContainerModel(IPageFlowModel parentController)
        {
            super(parentController);
        }

        /**
         * Return true if there is already a similarly named Page Flow in this container.
         *
         * @param container to check.
         * @param pageFlowName the name of the page flow controller.
         * @return true if there is already a similarly named Page Flow in this container.
         */
        private boolean hasPageFlow(IContainer container, String pageFlowName)
        {
            // Only folders are checked, so a project container always yields false.
            boolean hasPageFlow = false;

            if (container.getType() == IResource.FOLDER)
            {
                IFolder folder = (IFolder) container;
                IFolder pageFlowFolder = folder.getFolder(pageFlowName);
                // A non-null flow type for the child folder means a page flow already lives there.
                if (PageFlowManager.getFlowType(pageFlowFolder) != null)
                    hasPageFlow = true;
            }

            return hasPageFlow;
        }

        public Object[] getChildren(Object element)
        {
            // The workspace level is left to the superclass. Only projects and folders are
            // filtered here.
            if (element instanceof IWorkspace)
            {
                return super.getChildren(element);
            }

            if (element instanceof IContainer)
            {
                IContainer container = (IContainer) element;

                // Only construct the list of containers if the project
                //  is opened and available.
                if (container.isAccessible())
                {
                    // Closed or missing containers fall through to an empty array.
                    try
                    {
                        List<IContainer> children = new ArrayList<IContainer>();
                        IResource[] members = container.members();
                        for (IResource nextResource : members)
                        {
                            if (nextResource.getType() == IResource.FOLDER)
                            {
                                IFolder nextFolder = (IFolder) nextResource;

                                // Ignore project-level folders that begin with '.'.
                                if (element instanceof IProject &&
                                    nextFolder.getName().indexOf('.') == 0)
                                    continue;

                                // Put in the ParentOf and ChildOf containers.
                                Pair<ClassPathContainment, IPath> containmentPair =
                                        ClasspathUtil.getContainerClasspathContainment(nextFolder);

                                // Folders on or above a source path are listed as they are unless
                                // derived. All other folders are listed only by their position
                                // relative to the web app root.
                                ClassPathContainment containment = containmentPair.getFirst();

                                // Derived folders are checked against the web app root instead.
                                if ((containment == ClassPathContainment.CHILDOF ||
                                    containment == ClassPathContainment.PARENTOF) &&
                                    !nextFolder.isDerived())
                                {
                                    // Put these in as valid for selection.
                                    children.add(nextFolder);
                                }
                                else
                                {
                                    // Both paths are project-relative, e.g. root "WebContent"
                                    // gives "WebContent/WEB-INF".
                                    IPath webAppRootPath = getWebAppRoot(nextFolder.getProject());
                                    IPath webINFPath = webAppRootPath.append(new Path(WEB_INF));
                                    // With root "a/WebContent", the folders "a", "a/WebContent"
                                    // and "a/WebContent/pages" are listed, but
                                    // "a/WebContent/WEB-INF/lib" is not.
                                    IPath containerPath = nextFolder.getProjectRelativePath();

                                    // Allow parents of the web app root and folders within it,
                                    //  except WEB-INF and its descendants.
                                    if (containerPath.isPrefixOf(webAppRootPath) ||
                                        (webAppRootPath.isPrefixOf(containerPath) && !webINFPath.isPrefixOf(containerPath))
                                        )
                                        children.add(nextFolder);
                                }
                            }
                        }

                        // Only folders are returned, so files never appear in the tree.
                        return children.toArray();
                    }
                    catch (CoreException ce)
                    {
                        LoggingService.logException(NetuiUIPlugin.getDefault(), ce);
                        // With assertions enabled a listing failure stops here. Otherwise it falls
                        // through to the empty array.
                        assert false;
                    }
                }
            }

            return new Object [0];
        }

        private String getFirstInvalidSegment(IPath path)
        {
            // Walks the segments from the front and returns the first one that is not a Java
            // identifier. A null or empty path yields null, e.g. "com/1acme/web" gives "1acme".
            String invalidSegment = null;

            if (path != null && !path.isEmpty())
            {
                IPath nextPath = path.removeFirstSegments(1);
                String firstSegment = path.segment(0);

                if (!JavaUtil.isIdentifier(firstSegment))
                    invalidSegment = firstSegment;
                else
                    invalidSegment = getFirstInvalidSegment(nextPath);
            }

            return invalidSegment;
        }

        /**
         * The container is only valid if it's within a source folder, or within
         * the web app root but outside WEB-INF.
         *
         * @param selectedPath IPath of the folder/package to check
         * @param pageFlowName Name of the page flow.
         * @param controllerName The name of the controller.
         * @return A validation marker describing the problem, or null if the container is valid.
         */
        public ValidationMarker isContainerValid(
                IPath selectedPath, String pageFlowName, String controllerName)
        {
            // Null means the container is valid.
            ValidationMarker marker = null;

            // Validate the container.
            // If the selected path is not defined, then don't complain.  Just mark it as invalid.
            if (selectedPath == null || selectedPath.isEmpty() || selectedPath.segmentCount() == 0)
            {
                // A missing location is a message, not an error.
                marker = new ValidationMarker(false,
                        _resourceLoader.resource("location-msg"),
                        ValidationMarker.MarkerType.MESSAGE_TYPE);
            }
            else
            {
                // The first segment is the project name.
                String projectName = selectedPath.segment(0);

                if (projectName == null)
                {
                    // Nothing selected, display a message
                    marker = new ValidationMarker(false,
                                    _resourceLoader.resource("location-msg"),
                                    ValidationMarker.MarkerType.ERROR_TYPE);
                }
                else
                {
                    // Each check below sets the marker and breaks out of this block, so only the
                    // first failure is reported and the order of the checks decides which error
                    // the user sees.
                    validation: {
                        IProject selectedProject =
                                ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    
                        IProject onlyAllowedProject = getAllowedProject();
                        // getProject returns only a handle, so exists() is what confirms the
                        // project.
                        if (selectedProject == null || !selectedProject.exists())
                        {
                            marker = new ValidationMarker(false, _resourceLoader.resource(
                                                                "error.projectDoesNotExist",
                                                                projectName),
                                                            ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }

                        // For references, the referenced flow must reside in the
                        //  same project.
                        if (onlyAllowedProject != null && !onlyAllowedProject.equals(selectedProject))
                        {
                            String message =
                                    _resourceLoader.
                                        resource("error.referencedPageFlowMustResideInSameProject",
                                                onlyAllowedProject.getName());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);

                            break validation;
                        }

                        // Check to see if this is a Web project here.
                        IPath webAppRootPath = getWebAppRoot(selectedProject);
                        // A null web app root means the project is not a web project.
                        if (webAppRootPath == null)
                        {
                            String message = _resourceLoader.
                                        resource("error.projectNotWebProject",
                                                selectedProject.getName());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);

                            break validation;
                        }

                        IPath webINFPath = webAppRootPath.append(new Path(WEB_INF));
                        // Strip the project name to get the project-relative folder path.
                        IPath containerPath = selectedPath.removeFirstSegments(1);

                        // If it is empty, then it can neither be:
                        //  1. A source folder
                        //  2. The Web App Root.
                        if (containerPath.isEmpty())
                        {
                            String message = _resourceLoader.
                                        resource("error.folderNotInWebApp",
                                                selectedPath,
                                                webAppRootPath.toPortableString());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }

                        IFolder folder = selectedProject.getFolder(containerPath);
                        Pair<ClassPathContainment, IPath> containmentPair =
                                ClasspathUtil.getContainerClasspathContainment(folder);

                        ClassPathContainment containment = containmentPair.getFirst();

                        // If WEB-INF is a selected item, it must be a source folder
                        //  otherwise it must be within the webApp folder.
                        if (webINFPath.isPrefixOf(containerPath) &&
                                containment != ClassPathContainment.CHILDOF)
                        {
                            // WEB-INF and everything below it pass only as children of a source
                            // path.
                            String message = _resourceLoader.
                                        resource("web-inf-folder-must-be-source-folder",
                                                selectedPath,
                                                webINFPath.toPortableString());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }
                        // We must be a child of the app root.
                        else if (containment != ClassPathContainment.CHILDOF &&
                                !webAppRootPath.isPrefixOf(containerPath))
                        {
                            // A folder inside a source path passes anywhere in the project. Any
                            // other folder must be at or under the web app root.
                            String message = _resourceLoader.
                                        resource("error.folderNotInWebApp",
                                                selectedPath,
                                                webAppRootPath.toPortableString());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }
                        // A folder that is a prefix of WEB-INF is *not* a valid place,
                        //  unless it is the web app root itself.
                        else if (containerPath.isPrefixOf(webINFPath) &&
                                !containerPath.makeAbsolute().equals(webAppRootPath.makeAbsolute()))
                        {
                            // Comparing absolute forms ignores a leading-slash difference. With
                            // root "a/WebContent", a source-path folder "a" is rejected, but
                            // "a/WebContent" itself passes.
                            String message = _resourceLoader.
                                    resource("error.folderNotInWebApp",
                                            selectedPath,
                                            webAppRootPath.toPortableString());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }

                        // Disallow a page flow that already exists in this folder.
                        if (hasPageFlow(folder, pageFlowName))
                        {
                            String message = _resourceLoader.
                                        resource("error.duplicatePageFlowFolder",
                                                selectedPath,
                                                pageFlowName);

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }

                        // Derived folders are not valid targets.
                        if (folder.isDerived())
                        {
                            String message = _resourceLoader.
                                    resource("error.derivedFolder",selectedPath);

                            marker = new ValidationMarker(false, message,
                                    ValidationMarker.MarkerType.ERROR_TYPE);
                            break validation;
                        }

                        // This test needs to be done for both the source folder
                        //  and the non-source folder case.
                        List<IPath> srcRoots = JavaUtil.getNonDerivedSourcePaths(selectedProject);
                        // At least one non-derived source path is required even when the target
                        // lies under the web app root.
                        if (srcRoots.isEmpty())
                        {
                            String message = _resourceLoader.
                                        resource("error.noSourceRoot", selectedProject.getName());

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);

                            break validation;
                        }

                        // Every segment of the package path must be a Java identifier.
                        IPath pathToCheck = JavaUtil.getRelativeClasspathPath(folder);
                        // Null means the folder is not under a source path. Its path relative to
                        // the web app root is checked instead, and every segment must be a Java
                        // identifier.
                        if (pathToCheck == null)
                        {
                            // For non-source folders, then get the path relative to the
                            //  webapp context, which is a valid place for the controller.
                            WebProject webProject = WebProjectManager.getWebProject(selectedProject);
                            pathToCheck = webProject.getRelativePathFromWebAppRoot(folder);
                        }

                        assert pathToCheck != null;
                        String invalidSegment = getFirstInvalidSegment(pathToCheck);
                        if (invalidSegment != null)
                        {
                            String message = _resourceLoader.
                                        resource("error.invalidSegmentInPath", invalidSegment);

                            marker = new ValidationMarker(false, message,
                                ValidationMarker.MarkerType.ERROR_TYPE);

                            break validation;
                        }
                    }
                }
            }

            return marker;
        }
    }
}
