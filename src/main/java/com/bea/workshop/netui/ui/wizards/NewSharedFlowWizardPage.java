package com.bea.workshop.netui.ui.wizards;

import com.bea.workshop.common.ui.util.ValidationMarker;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.core.util.NetuiProjectFacet;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This wizard page collects various pieces of information in order to
 * create a new shared flow.
 */
public class NewSharedFlowWizardPage extends AbstractNewPageFlowWizardPage
{
    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(NewSharedFlowWizardPage.class);

    /**
     * Compared against a single package segment directly below a source root.
     */
    private static final String GLOBAL_APP_PACKAGE = "global";

    // Reserved controller class name that a new shared flow may not use.
    private static final String RESERVED_CONTROLLER_CLASS_NAME = "SharedFlowController";

    // Reserved controller file name that a new shared flow may not use.
    private static final String RESERVED_CONTROLLER_FILE_NAME = "SharedFlowController.java";

    private static final String HELP_CONTEXT_ID = ".new_shared_flow_context";

    /**
     * Creates a new wizard page.
     *
     * @param pageName          a unique ID for this wizard page.
     * @param parentController  the parent page flow, if it exists and you want it to be selected by default (may be null).
     */
    public NewSharedFlowWizardPage(String pageName, IPageFlowModel parentController)
    {
        super(pageName, _resourceLoader.resource("title"),
                _resourceLoader.resource("msg"),
                new SharedFlowContainerModel(parentController), true,
                false, NetuiUIPlugin.getPluginID() + HELP_CONTEXT_ID);

        // The parent controller's own folder is preselected; a controller directly in the project
        // root falls back to the project's preferred controller source folder.
        if (parentController != null) { // set up a default parent if one was given.
            IContainer container = parentController.getFile().getParent();
            IFolder folder = null;
            if (container.getType() == IResource.FOLDER) {
                folder = (IFolder) container;
            }
            else {
                IProject controllerProject = parentController.getProject();
                folder = PathUtil.getProjectPreferredControllerSourcePath(controllerProject);
            }
            init(new StructuredSelection(folder));
        }
    }

    @Override
    protected IContainer getSelectedContainer(IStructuredSelection selection)
    {
        IContainer containerToSelect = null;
        if (selection != null) {
            Object firstItem = selection.getFirstElement();
            if (firstItem instanceof IAdaptable) {
                firstItem = ((IAdaptable) firstItem).getAdapter(IResource.class);
            }
            // An adaptable with no resource adapter yields null and falls through, leaving nothing
            // selected.
            if (firstItem instanceof IResource) {
                IResource selectedResource = (IResource) firstItem;
                IContainer selectedContainer = null;
                IProject selectedProject = null;
                if (selectedResource.getType() == IResource.PROJECT) {
                    selectedContainer = (IContainer) selectedResource;
                    selectedProject = (IProject) selectedResource;
                }
                else if (selectedResource.getType() == IResource.FOLDER) {
                    selectedContainer = (IContainer) selectedResource;
                    selectedProject = selectedContainer.getProject();
                }
                else {
                    selectedContainer = selectedResource.getParent();
                    selectedProject = selectedContainer.getProject();
                }
                // At this point the file should be in the current project selected in the package explorer
                if (selectedProject != null &&
                        selectedProject.isOpen() &&
                        NetuiProjectFacet.isProjectNetuiEnabled(selectedProject)) {

                    // Only open, NetUI-enabled projects give a preselected container; otherwise
                    // null is returned.
                    containerToSelect = PathUtil.getProjectPreferredControllerSourcePath(selectedProject, selectedContainer);
                }
            }
        }
        return containerToSelect;
    }

    @Override
    protected ValidationMarker validateControllerName(String controllerName)
    {
        ValidationMarker marker = super.validateControllerName(controllerName);
        // The reserved-name check runs only when the base validation found no error, and it may
        // replace a non-error marker; the match is case-sensitive and controllerName must not be
        // null.
        if (marker == null || !marker.isError()) {
            // The reserved shared flow controller names may not be used.
            if (controllerName.equals(RESERVED_CONTROLLER_CLASS_NAME) || controllerName.equals(RESERVED_CONTROLLER_FILE_NAME)) {
                String message = _resourceLoader.resource("error.controllerMustNotBeNameOfSharedFlowController");
                marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
            }
        }

        return marker;
    }

    /**
     * This is called from the base class to validate what has been filled in and
     * adjust the wizard page based on the validation. This override introduces
     * the ability to determine if at least one project with NetUI exists.
     * If none exists, there will be a error displayed on the page.
     *
     * @param pageFlowName  the page flow name entered by the user.
     * @param controllerName  the controller name entered by the user.
     * @param selectedContainerPath  the selected container path in the tree.
     * @return  the ValidationMarker if an error occurred <code>null</code> otherwise.
     */
    @Override
    protected ValidationMarker validateFields(String pageFlowName, String controllerName, IPath selectedContainerPath)
    {
        ValidationMarker marker = null;
        // With no NetUI project, fields are disabled and only that marker is returned; no location
        // or name checks run.
        if (!atLeastOneProjectWithNetUI()) {
            marker = getNoNetUIProjectsMarker();
            setFieldsEnabled(false);
            setMessage(marker, false);
        }
        else {
            marker = _containerModel.isContainerValid(selectedContainerPath, pageFlowName, controllerName);
            // Each later check runs only while the marker so far is null or valid, so the first
            // real problem wins.
            if (marker == null || marker.isValid()) {
                // Make sure that the controller name is valid
                ValidationMarker tempMarker = validateControllerName(controllerName);
                // A null result keeps the earlier marker, which may be a valid non-null one.
                if (tempMarker != null) {
                    marker = tempMarker;
                }
            }

            // The new shared flow folder is the container path plus the page flow name, e.g.
            // "/web/src/foo" and "bar" give "/web/src/foo/bar".
            if (marker == null || marker.isValid()) {
                // Check to see if duplicate file names exist...
                IPath fullPath = selectedContainerPath.append(pageFlowName);
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                IFolder folder = root.getFolder(fullPath);
                ValidationMarker tempMarker = validateExistingFiles(folder);
                if (tempMarker != null) {
                    marker = tempMarker;
                }
            }
        }

        return marker;
    }

    private static class SharedFlowContainerModel extends AbstractPageFlowContainerModel
    {
        /**
         * Stays true when there is no parent controller, so the default-package check in
         * isContainerValid is skipped.
         */
        private boolean _defaultPackageIsValid = true;

        /**
         * Create the SharedFlowContainerModel.
         * @param parentController The Page Flow controller (or null)
         */
        public SharedFlowContainerModel(IPageFlowModel parentController)
        {
            super(parentController);

            if (parentController != null) {
                // The default package is only valid when the parent controller is in the default package.
                _defaultPackageIsValid = (ClassUtil.getPackageName((((IType)parentController.getArtifact()).getFullyQualifiedName())) == null);
            }
        }

        /**
         * Used during validation to determine if the java file already exists in the
         * selected folder. The file name is compared without regard to case.
         * @param folder The folder that we are testing in.
         * @param fileName The simple class name that is in the folder.
         * @return
         * <code>true</code> if the java file exists. <code>false</code> otherwise.
         */
        private boolean javaFileExists(IFolder folder, String fileName)
        {
            boolean exists = false;

            // An empty name never counts as existing, and neither does any name in a folder that
            // does not exist.
            if (fileName.length() > 0) {
                if (folder.exists()) {
                    // The simple name gets the Java extension, e.g. "Foo" becomes "Foo.java".
                    String adjustedFile = new StringBuilder().append(fileName).append(".").
                            append("java").toString();
                    IFile file = folder.getFile(adjustedFile);

                    exists = (file != null && file.exists());
                    // Do some additional checking to see the file does not exist but could
                    // be on a non-windows filesystem where case is important
                    if (!exists) {
                        try {
                            // The members scan also catches a file differing only in case, e.g.
                            // "foo.java" for "Foo.java".
                            IResource[] children = folder.members();
                            for (IResource nextChild : children) {
                                if (nextChild.getName().equalsIgnoreCase(adjustedFile)) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                        catch (CoreException e) {
                            // A failed member listing is logged and the file is treated as absent.
                            LoggingService.logFatal(NetuiUIPlugin.getDefault(), e);
                        }
                    }
                }
            }

            return exists;
        }

        @Override
        public Object[] getChildren(Object element)
        {
            // The workspace level is left to the base model.
            if (element instanceof IWorkspace) {
                return super.getChildren(element);
            }

            if (element instanceof IContainer) {
                IContainer container = (IContainer) element;
                if (container.isAccessible()) {
                    try {
                        List<IContainer> children = new ArrayList<IContainer>();

                        List<IPath> rootPaths = JavaUtil.getFullSourcePaths(container);
                        Pair<JavaUtil.ClassPathContainment, IPath> containmentPair =
                                JavaUtil.isOnClasspathTree(container, rootPaths);
                        boolean containerIsOnClassPath = (containmentPair.getFirst() == JavaUtil.ClassPathContainment.CHILDOF);

                        // Only folders are returned, so files never show up as children in the
                        // location tree.
                        for (IResource nextResource : container.members()) {
                            if (nextResource.getType() == IResource.FOLDER) {
                                IFolder nextFolder = (IFolder) nextResource;
                                // Sub-folders of a container on the classpath are included as well.
                                if (containerIsOnClassPath && !container.isDerived()) {
                                    children.add(nextFolder);
                                }
                                else {
                                    // Otherwise a sub-folder is listed only when it is not derived
                                    // and isOnClasspathTree reports any relation other than NONE
                                    // for it.
                                    containmentPair = JavaUtil.isOnClasspathTree(nextFolder, rootPaths);
                                    JavaUtil.ClassPathContainment containment = containmentPair.getFirst();
                                    boolean create = !nextFolder.isDerived();
                                    if(create && containment != JavaUtil.ClassPathContainment.NONE){
                                        children.add(nextFolder);
                                    }
                                }
                            }
                        }
                        return children.toArray();
                    }
                    catch (CoreException ce) {
                        LoggingService.logException(NetuiUIPlugin.getDefault(), ce);
                    }
                }
            }

            return new Object[0];
        }

        private boolean hasSharedFlow(IContainer selection)
        {
            boolean hasSharedFlow = false;
            IType sharedFlowType = PageFlowManager.getSharedFlowType(selection);
            if (sharedFlowType != null) {
                // Has a shared flow.
                hasSharedFlow = true;
            }
            return hasSharedFlow;
        }

        @Override
        public ValidationMarker isContainerValid(IPath selectedPath, String pageFlowName, String controllerName)
        {
            // Checks run in a fixed order and the first failing one sets the marker; null means
            // the location passed every check.
            ValidationMarker marker = null;

            if (selectedPath == null || selectedPath.isEmpty() ||
                    selectedPath.segmentCount() == 0) {
                // No location selected yet; report it as a message rather than an error.
                String message = _resourceLoader.resource("error.selectLocation");
                // A MESSAGE_TYPE marker, not an error, because nothing has been chosen yet.
                marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.MESSAGE_TYPE);
            }
            else {
                // The first segment of the workspace path is the project name, e.g. "/web/src/foo"
                // gives "web".
                String projectName = selectedPath.segment(0);

                // If an allowed project is set, the shared flow must reside in that project.
                IProject onlyAllowedProject = getAllowedProject();

                if (projectName == null) {
                    String message = _resourceLoader.resource("error.selectLocation");
                    marker = new ValidationMarker(false, message,
                            ValidationMarker.MarkerType.ERROR_TYPE);
                }
                else {
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    if (project != null && project.exists()) {
                        if (onlyAllowedProject != null && !project.equals(onlyAllowedProject)) {
                            String message =
                                    _resourceLoader.resource("error.referencedSharedFlowMustResideInSameProject", onlyAllowedProject.getName());
                            marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                        }
                        else {

                            IPath webAppRootPath = getWebAppRoot(project);
                            IPath relativePath = selectedPath.removeFirstSegments(1);

                            String message = null;
                            if (webAppRootPath == null) {
                                message = _resourceLoader.resource("error.projectNotWebProject",
                                        project.getName());
                                marker = new ValidationMarker(false, message,
                                        ValidationMarker.MarkerType.ERROR_TYPE);
                            }
                            else if (relativePath.isEmpty()) {
                                message = _resourceLoader.resource("not-on-classpath-msg", selectedPath);
                                marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                            }
                            else {
                                IFolder folder = project.getFolder(relativePath);

                                IJavaProject javaProject = JavaCore.create(project);

                                // The folder must be on the Java classpath.
                                if (!javaProject.isOnClasspath(folder)) {
                                    message = _resourceLoader.resource("not-on-classpath-msg", selectedPath);
                                    marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                                else  if (isGlobalAppPackage(folder, project)) {
                                    message = _resourceLoader.resource("global-app-folder-msg", selectedPath);
                                    marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                                else if (hasSharedFlow(folder)) {
                                    message =
                                            _resourceLoader.resource("error.duplicateSharedFlow",
                                                    selectedPath);
                                    marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                                else if (folder.isDerived()) {
                                    message = _resourceLoader.resource("error.derivedFolder", selectedPath);
                                    marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                                else if (javaFileExists(folder, controllerName)) {
                                    message =
                                            _resourceLoader.resource("error.duplicateFileName", controllerName, selectedPath);
                                    marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                }
                                else if (!_defaultPackageIsValid) {
                                    List<IPath> sourceRoots = JavaUtil.getFullSourcePaths(folder);

                                    Pair<JavaUtil.ClassPathContainment, IPath> containment =
                                            JavaUtil.isOnClasspathTree(folder, sourceRoots);
                                    // Any result other than CHILDOF leaves the marker null here.
                                    if (containment.getFirst() == JavaUtil.ClassPathContainment.CHILDOF) {
                                        IPath packPath = containment.getSecond();

                                        if (packPath.equals(selectedPath)) {
                                            // The selected folder is a source root, i.e. the default package.
                                            message = _resourceLoader.resource("error.controllerNotInDefaultPackage",
                                                    selectedPath);
                                            marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        String message = _resourceLoader.resource("error.projectDoesNotExist", projectName);
                        marker = new ValidationMarker(false, message, ValidationMarker.MarkerType.ERROR_TYPE);
                    }
                }
            }

            return marker;
        }

        private boolean isGlobalAppPackage(IContainer selection, IProject project)
        {
            boolean hasGlobalApp = false;
            if (selection.getType() == IFolder.FOLDER) {
                IPath sourceRelativePath =
                        PathUtil.getJavaSourceRelativePath(project,(IFolder) selection);
                // Only a folder exactly one segment below a source root named "global" matches:
                // "src/global" does, "src/global/x" does not; the comparison is case-sensitive.
                if (sourceRelativePath != null && sourceRelativePath.segmentCount() == 1 &&
                        sourceRelativePath.segment(0).equals(GLOBAL_APP_PACKAGE)) {
                    hasGlobalApp = true;
                }
            }
            return hasGlobalApp;
        }
    }
}
