/*
 * Tracks the page flow model behind the active editor and publishes this view's selection to the
 * workbench. The part listener added in createPartControl reacts to editor activation,
 * deactivation and closing. It re-reads the active editor's file, switches the watched
 * PageFlowProject and calls updateCurrentModel. That method picks a new model, falls back to
 * another open editor or any NetUI project, and hands the previous model to the subclass's
 * resetModel. Selection events pass through the inner SelectionProvider to updateActionBars, which
 * rebuilds the delete handler and points the annotation editor source at the selected element's
 * AST node.
 */
package com.bea.workshop.netui.ui.views;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.ui.propeditor.driver.adapter.AbstractAnnotationEditorSource;
import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowProjectListener;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.core.util.NetuiProjectFacet;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.OpenLocalFileAction;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

/**
 * This class provides all of the basics for a view, but the bulk of the work is by no means done for you. It provides custom sort algorithm,
 * selection provider listeners, part listeners, focus listeners, method for updating model, method for updating action bars, methods for handling
 * selections, method for resetting model, etc.
 */
public abstract class AbstractPageFlowView extends ViewPart implements IPageFlowProjectListener
{
    private final boolean VERY_VERBOSE = true;

    /**
     * Registered as the site's selection provider in init; its getSelection asks the subclass each
     * time instead of storing a selection.
     */
    protected SelectionProvider _selectionProvider = new SelectionProvider();
    /**
     * Added to the workbench page in createPartControl and removed in dispose; it drives model
     * updates when parts are activated, deactivated or closed.
     */
    protected PageFlowViewPartListener _partListener = new PageFlowViewPartListener();
    /**
     * Project this view is registered with as an IPageFlowProjectListener; changed only through
     * updateProjectInfo so the listener registration stays paired with this field.
     */
    protected PageFlowProject _currentProject = null;
    /**
     * Last file seen in the active editor, or null when the active editor has no file input;
     * updateCurrentlyEditedFile compares it with the active editor to detect a switch.
     */
    protected IFile _currentlyEditedFile = null;

    /**
     * Page models that already carry the subclass's model listener; kept so no model gets the
     * listener twice and so removePageModelListeners can detach each one.
     */
    protected List<IPageModel> _listenedToPageModels = new ArrayList<IPageModel>();
    /**
     * Non-null while this view's context is active; set by setFocus and cleared by focusLost, so
     * repeated focus does not activate the context twice.
     */
    protected IContextActivation _contextActivation = null;

    /**
     * Single instance handed out by getAdapter; updatePropEditor changes the node it reports.
     */
    private PageFlowAnnotationEditorSource _annotationEditorSource = new PageFlowAnnotationEditorSource();

    /**
     * Callbacks waiting for a model update; invokeRunnables drops each one whose run returns true,
     * and one returning false stays for the next round.
     */
    protected List<IModelUpdateFinishedRunnable> _runnables = new ArrayList<IModelUpdateFinishedRunnable>();

    /**
     * Added to this view's own provider in init, so every selection this view fires also rebuilds
     * its global action handlers.
     */
    protected ISelectionChangedListener _selectionChangedListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event)
        {
            // Update contents of the property view.
            updateActionBars();
        }
    };
    protected IPageFlowModel _model = null;               // Model for currently shown pageflow - might not match _currentlyEditedFile
    /**
     * Workspace listener present only while _model is null, so that a project being added or
     * opened can supply a model later; updateCurrentModel installs and removes it.
     */
    private NewProjectListener _newProjectListener = null;

    protected AbstractPageFlowView()
    {
    }

    public IPageFlowModel getModel()
    {
        return _model;
    }

    public void createPartControl(Composite parent)
    {
        // Without this registration the view's model never follows editor activation, deactivation
        // or closing.
        getSite().getPage().addPartListener(_partListener);
    }

    public void init(IViewSite site) throws PartInitException
    {
        super.init(site);
        // The workbench reads this view's selection through the provider, which fires events only
        // while this view is the active part.
        site.setSelectionProvider(_selectionProvider);
        _selectionProvider.addSelectionChangedListener(_selectionChangedListener);
    }

    public void dispose()
    {
        super.dispose();
        if (_selectionProvider != null)
        {
            _selectionProvider.removeSelectionChangedListener(_selectionChangedListener);
            // Also drops listeners that other code added through the provider, so none of them is
            // called after the view is gone.
            _selectionProvider._listeners.clear();
        }

        if (_partListener != null)
        {
            getSite().getPage().removePartListener(_partListener);
        }

        // Detaches the subclass's listener from the shown model only; page model listeners added
        // by addListenerForPageModel are detached only through removePageModelListeners.
        if (_model != null)
            _model.removeListener(getModelListener());

        if (_currentProject != null)
            _currentProject.removeListener(this);

        if (_newProjectListener != null)
        {
            // Keeps the workspace from calling back into a disposed view.
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(_newProjectListener);
            _newProjectListener = null;
        }

        _runnables.clear();
        _currentProject = null;
        _model = null;
    }

    public void setFocus()
    {
        // Activates the subclass's context once per focus gain; a null context id means the view
        // has none. The activation is kept so focusLost can deactivate it.
        IContextService cs = (IContextService) PlatformUI.getWorkbench().getAdapter(IContextService.class);
        if (cs != null)
        {
            String context = getContextId();
            if (context != null && _contextActivation == null)
            {
                _contextActivation = cs.activateContext(context);
            }        
        }
    }

    /**
     * Adds the listener only for a page whose artifact exists and has a model, and only once per
     * model, even when several references point at the same page.
     */
    public void addListenerForPageModel(IPageReference pageRef)
    {
        IPageModel pageModel = pageRef.getPageModel();

        if (pageRef.artifactExists() && pageModel != null)
        {
            IModelListener modelListener = getModelListener();

            if (!_listenedToPageModels.contains(pageModel))
            {
                pageModel.addListener(modelListener);
                _listenedToPageModels.add(pageModel);
            }
        }
    }

    /**
     * Detaches the listener from each page model collected by addListenerForPageModel and forgets
     * them all, so the next add starts from an empty list.
     */
    public void removePageModelListeners()
    {
        IModelListener modelListener = getModelListener();

        for (IPageModel pageModel : _listenedToPageModels)
        {
            assert pageModel != null;
            pageModel.removeListener(modelListener);
        }
        _listenedToPageModels.clear();
    }

    public void addModelUpdateFinishedRunnable(IModelUpdateFinishedRunnable runnable)
    {
        // Null runnables are rejected here so invokeRunnables can call run on each entry without a
        // null check.
        if (runnable == null)
            throw new IllegalArgumentException("Runnable is null");
        _runnables.add(runnable);
    }

    public void removeModelUpdateFinishedRunnable(IModelUpdateFinishedRunnable runnable)
    {
        if (runnable == null)
            throw new IllegalArgumentException("Runnable is null");
        _runnables.remove(runnable);
    }

    /**
     * Property editors asking for IAnnotationEditorSource get the per-view source kept current by
     * updatePropEditor; other types go to ViewPart.
     */
    public Object getAdapter(Class clazz)
    {
        if (clazz == IAnnotationEditorSource.class)
        {
            return _annotationEditorSource;
        }
        return super.getAdapter(clazz);
    }

    /**
     * Empty IPageFlowProjectListener callback for the project this view listens to; subclasses
     * override it to react to shared flow changes.
     */
    public void sharedFlowFilesChanged(Collection<IFile> oldSharedFlowFiles, Collection<IFile> currentSharedFlowFiles)
    {
        // For overriding
    }

    public SelectionProvider getSelectionProvider()
    {
        return _selectionProvider;
    }

    /**
     * Returns a new list sorted by full workspace path, ignoring case; a null collection gives an
     * empty list, and the argument is not reordered. For example a path under /P/b sorts after one
     * under /p/a, since P and p compare equal and b follows a.
     */
    public static List<IFile> sortPageFlows(Collection<IFile> pageFlows)
    {
        List<IFile> pageFlowList = new ArrayList<IFile>();

        if (pageFlows != null)
        {
            pageFlowList.addAll(pageFlows);
            Collections.sort(pageFlowList, new Comparator<IFile>() {
                public int compare(IFile file1, IFile file2)
                {
                    assert file1 != null && file2 != null;

                    String file1ToStr = file1.getFullPath().toOSString();
                    String file2ToStr = file2.getFullPath().toOSString();

                    return file1ToStr.compareToIgnoreCase(file2ToStr);
                }
            });
        }

        return pageFlowList;
    }

    public PageFlowProject getCurrentProject()
    {
        return _currentProject;
    }

    /**
     * Listener put on the shown model and on page models; it is requested again when detaching.
     */
    protected abstract IModelListener getModelListener();

    /**
     * Elements currently selected in the view; null and empty both mean no selection to the
     * provider, the delete handler and the property editor.
     */
    protected abstract IModelObject[] getSelection();

    /**
     * Called by updateCurrentModel after _model has been replaced, and whenever the result is
     * null, with the model shown before; the subclass rebuilds its display from _model.
     */
    protected abstract void resetModel(IPageFlowModel oldModel);

    /**
     * Id of the context activated when the view gains focus; null activates nothing.
     */
    protected abstract String getContextId();

    protected void clearSelection()
    {
        // Fires an empty selection, which also rebuilds the action bars; nothing is fired unless
        // this view is the active part.
        _selectionProvider.setSelection(new StructuredSelection(new Object[0]));
    }

    protected void invokeRunnables()
    {
        // The iterator's remove lets finished runnables be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<IModelUpdateFinishedRunnable> it = _runnables.iterator();

        while (it.hasNext())
        {
            IModelUpdateFinishedRunnable runnable = it.next();
            if (runnable.run())
            {
                it.remove();
            }
        }
    }

    /**
     * Updates the fields used to hold onto information about projects.
     */
    protected void updateProjectInfo(PageFlowProject project)
    {
        // A call with the current project does nothing, which also keeps the listener from being
        // added twice.
        if (project != _currentProject)
        {
            // Stops listening to the old project first, so only one project notifies this view at
            // a time.
            if (_currentProject != null)
                _currentProject.removeListener(this);

            {
                _currentProject = project;
                
                if (_currentProject != null)
                    _currentProject.addListener(this);
            }
        }
    }

    protected void updateActionBars()
    {
        IActionBars bars = getViewSite().getActionBars();

        // Clearing first drops the handlers of an earlier selection; a handler missing from the
        // new map stays unset.
        bars.clearGlobalActionHandlers();

        Map<String, Action> viewActionHandlers = getViewSpecificActionHandlers();

        for (Map.Entry<String, Action> entry : viewActionHandlers.entrySet())
        {
            bars.setGlobalActionHandler(entry.getKey(), entry.getValue());
        }
        // Makes the cleared and newly set handlers visible to menus and toolbars.
        bars.updateActionBars();

        // update the prop editor after the action bars have been updated
        updatePropEditor(getSelection());
    }

    /**
     * Maps the global delete id to a RemoveAction for the current selection, or to null when
     * nothing is selected or the action is disabled, which leaves delete without a handler.
     */
    protected Map<String, Action> getViewSpecificActionHandlers()
    {
        Map<String, Action> actionHandlers = new HashMap<String, Action>();

        IModelObject[] selectedElements = getSelection();

        RemoveAction ra = null;
        if (selectedElements != null && selectedElements.length > 0)
        {
            ra = new RemoveAction(selectedElements);
            if (!ra.isEnabled())
                ra = null;
        }
        actionHandlers.put(ActionFactory.DELETE.getId(), ra);
        return actionHandlers;
    }

    protected void updatePropEditor(IModelObject[] selEls)
    {
        // With no model or controller this returns without touching the annotation source, so the
        // previous node stays shown. Otherwise only a single selected element with a source
        // reference sets a node; zero or several elements clear it.
        IPageFlowModel model = getModel();
        if (model == null)
        {
            return;
        }
        IController controller = model.getController();
        if (controller == null)
        {
            return;
        }

        ASTNode astNode = null;
        ICompilationUnit fileCompUnit = null;
        if (selEls != null && selEls.length == 1)
        {
            // Elements that are not source references themselves may map to one through
            // getAssociatedSourceReference, which by default gives none.
            ISourceReference<? extends ASTNode> srcRef = null;
            if (selEls[0] instanceof ISourceReference)
            {
                srcRef = (ISourceReference) selEls[0];
            }
            else
            {
                srcRef = getAssociatedSourceReference(selEls[0]);
            }
            if (srcRef != null)
            {
                astNode = srcRef.getASTNode();

                IType declType;
                // if we are dealing with an inherited object, use the controller's type for the declaration type.
                if ((srcRef instanceof IInheritable) && (((IInheritable) srcRef).isInherited()))
                {
                    declType = controller.getDeclaringType();
                }
                else
                {
                    declType = srcRef.getDeclaringType();
                }
                
                // The compilation unit comes from the declaring type, so a missing type leaves
                // fileCompUnit null and the source is cleared below.
                if (declType != null)
                    fileCompUnit = declType.getCompilationUnit();
            }
        }
        if (astNode == null)
        {
            _annotationEditorSource.setSource(null, null);
        }
        else
        {
            assert astNode != null;

            // The cast requires the root of the node's tree to be a CompilationUnit.
            CompilationUnit unit = (CompilationUnit) astNode.getRoot();
            if (unit == null || fileCompUnit == null)
            {
                _annotationEditorSource.setSource(null, null);
            }
            else
            {
                _annotationEditorSource.setSource(fileCompUnit, astNode);
            }
        }
    }
    
    /**
     * Default gives no source reference, so selected elements that are not ISourceReference leave
     * the property editor empty unless a subclass maps them.
     */
    protected ISourceReference<? extends ASTNode> getAssociatedSourceReference(IModelObject modelObject)
    {
        return null;
    }

    /**
     * Hook called by resetIfNecessary just before the model may be replaced, while the old model
     * is still shown.
     */
    protected void saveSelection()
    {
        // for overriding
    }

    /**
     * GridLayout with every margin and spacing set to zero, so nested composites add no gaps.
     */
    protected static GridLayout newZeroMarginGridLayout(int numCols, boolean makeColumnsEqualWidth)
    {
        GridLayout gl = new GridLayout(numCols, makeColumnsEqualWidth);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginTop = 0;
        return gl;
    }

    /**
     * Updates the current model information if a new one exists.
     */
    protected final void updateCurrentModel()
    {
        LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### CHECKING FOR UPDATED PAGE FLOW MODEL FOR <" + getClass().getName() + ">");

        // Kept to tell whether the model changed and to pass the previous model to resetModel.
        IPageFlowModel oldModel = _model;

        // Also refreshes _currentlyEditedFile. An unchanged, absent file keeps the model;
        // otherwise the file's extension decides whether a lookup is tried.
        boolean editedFileUpdated = updateCurrentlyEditedFile();
        if (!editedFileUpdated && _currentlyEditedFile == null)
        {
            LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL NOT CHANGED BECAUSE <editedFileUpdated=" + editedFileUpdated + "> and <(_currentlyEditedFile != null)=" + (_currentlyEditedFile != null) + ">");
            _model = oldModel;
        }
        else
        {
            // Java files count only when described as a page flow; any other non-empty extension
            // goes straight to PageFlowManager. A null file or one without an extension keeps the
            // old model.
            if (_currentlyEditedFile != null && !StringUtil.isEmpty(_currentlyEditedFile.getFileExtension()))
            {
                // If we find out it's a Java file, check to see if it's a page
                // flow class. Otherwise it can be anything, so we just try to
                // get a page flow model for it.
                if (_currentlyEditedFile.getFileExtension().equals("java"))
                {
                    if (PageFlowDescriber.isPageFlow(_currentlyEditedFile))
                    {
                        LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### TRYING TO GET A MODEL FOR JAVA PAGE FLOW FILE <" + _currentlyEditedFile.getFullPath().toPortableString() + ">");
                        _model = PageFlowManager.getPageFlowModel(_currentlyEditedFile);
                        LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### THE MODEL <" + _model + "> WAS EXTRACTED FOR THE JAVA PAGE FLOW FILE <" + _currentlyEditedFile.getFullPath().toPortableString() + ">");
                    }
                    else
                    {
                        LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL NOT CHANGED BECAUSE THE JAVA FILE <" + _currentlyEditedFile.getFullPath().toPortableString() + "> WAS NOT DESCRIBED AS A PAGE FLOW FILE");
                        _model = oldModel;
                    }
                }
                else
                {
                    LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### TRYING TO GET A MODEL FOR A NON-JAVA FILE <" + _currentlyEditedFile.getFullPath().toPortableString() + ">; THE EXPECTED EXTENSION WAS <" + "java" + ">");
                    _model = PageFlowManager.getPageFlowModel(_currentlyEditedFile);
                    LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### THE MODEL <" + _model + "> WAS EXTRACTED FOR THE NON-JAVA FILE <" + _currentlyEditedFile.getFullPath().toPortableString() + ">");
                }
            }
            else
            {
                if (_currentlyEditedFile != null && StringUtil.isEmpty(_currentlyEditedFile.getFileExtension()))
                {
                    LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL NOT UPDATED BECAUSE THE FILE EXTENSION WAS EMPTY ON <" + _currentlyEditedFile.getFullPath().toPortableString() + ">");
                }
                else
                {
                    LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL NOT UPDATED BECAUSE CURRENTLY EDITED FILE WAS NULL");
                }

                
                _model = oldModel;
            }

            // A lookup that finds nothing does not blank the view; the old model stays and is then
            // checked for being stale below.
            if (_model == null)
            {
                LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL NOT UPDATED BECAUSE A NEW MODEL WAS NOT FOUND FOR <" + (_currentlyEditedFile != null ? _currentlyEditedFile.getFullPath().toPortableString() : "null" ) + ">");
                _model = oldModel;
            }
        }

        // Reached when nothing new was found. A null model, or one whose file no longer exists, is
        // replaced by a fallback from the open editors or, failing that, from the workspace
        // projects.
        if (_model == oldModel)
        {
            if (_model == null
                    || (_model.getFile() != null && !_model.getFile()
                            .exists()))
            {
                LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### GOING TO RESET MODEL TO INACTIVE PAGE FLOW");
                _model = getInctivatePageFlowModel();
                LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL RESET TO INACTIVE PAGE FLOW <" + _model + ">");
            }
        }

        // Model is in a closed or non-existent project
        if (_model != null && !_model.getProject().isAccessible())
        {
            LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL CLEARED BECAUSE MODEL PROJECT <" + _model.getProject().getName() + "> WAS NOT ACCESSIBLE");
            _model = null;
        }

        // Default reset model
        if ((oldModel != _model) || _model == null)
        {
            LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### GOING TO RESET MODEL");
            resetModel(oldModel);
            LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### MODEL RESET TO PAGE FLOW <" + _model + ">");
        }

        if (_model == null)
        {
            if (_newProjectListener == null)
            {
                // Created only once; later null results keep the same listener instead of adding
                // another.
                _newProjectListener = new NewProjectListener();

                // Listen for projects being added or opened so that a model can be found later.
                ResourcesPlugin.getWorkspace().
                        addResourceChangeListener(_newProjectListener, IResourceChangeEvent.POST_CHANGE);
            }
        }
        else
        {
            // remove the listener here, so that we ONLY have it installed when model == null
            if (_newProjectListener != null)
            {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(_newProjectListener);
                _newProjectListener = null;
            }
        }

        LoggingService.logDebug(NetuiUIPlugin.getDefault(), "#### DONE CHECKING FOR UPDATED PAGE FLOW MODEL FOR <" + getClass().getName() + ">");
    }

    /**
     * Returns the <code>IFile</code> object of the file in the active editor.
     * 
     * @return currently edited file.
     */
    public IFile getFileBeingEdited()
    {
        // Only editors with a workspace file input count; other inputs, or no active editor, give
        // null.
        IFile newIFile = null;
        IWorkbenchPage wp = getSite().getPage();
        IEditorPart activeEditor = wp.getActiveEditor();

        if (activeEditor != null)
        {
            IEditorInput input = activeEditor.getEditorInput();

            if (input instanceof IFileEditorInput)
                newIFile = ((IFileEditorInput) input).getFile();
        }

        return newIFile;
    }

    protected void focusLost()
    {
        IContextService cs =
            (IContextService) PlatformUI.getWorkbench().getAdapter(IContextService.class);
        if (cs != null && _contextActivation != null)
        {
            cs.deactivateContext(_contextActivation);
            _contextActivation = null;
        }

    }

    protected void focusGained()
    {
    }

    private List<IFile> getAllFilesBeingEdited()
    {
        // Collects the files of every open editor on the page, but returns an empty list when no
        // editor is active. An editor whose input cannot be obtained is logged and skipped.
        List<IFile> filesBeingEdited = new ArrayList<IFile>();
        IWorkbenchPage wp = getSite().getPage();
        IEditorPart activeEditor = wp.getActiveEditor();

        if (activeEditor != null)
        {
            IEditorReference[] ers = wp.getEditorReferences();

            for (IEditorReference er : ers)
            {
                try
                {
                    IEditorInput iei = er.getEditorInput();
                    if (iei instanceof IFileEditorInput)
                    {
                        filesBeingEdited.add(((IFileEditorInput) iei).getFile());
                    }
                }
                catch (PartInitException x)
                {
                    LoggingService.logException(NetuiUIPlugin.getDefault(), x);
                }
            }
        }

        return filesBeingEdited;
    }

    private boolean updateCurrentlyEditedFile()
    {
        IFile newIFile = getFileBeingEdited();
        // Field and return change together, so callers use the return to decide whether the
        // project and model need recomputing.
        boolean isNewFile = !ObjectUtil.areEqual(newIFile, _currentlyEditedFile);

        if (isNewFile)
            _currentlyEditedFile = newIFile;

        return isNewFile;
    }

    private IPageFlowModel getInctivatePageFlowModel()
    {
        // Scans the open editors from the last reference back and takes the first model whose file
        // exists or is absent. Only when none qualifies is a model taken from the projects.
        List<IFile> editedFiles = getAllFilesBeingEdited();

        for (int i = editedFiles.size() - 1; i >= 0; i--)
        {
            IFile testFile = editedFiles.get(i);
            IPageFlowModel model = PageFlowManager.getPageFlowModel(testFile);

            if (model != null
                    && (model.getFile() == null || model.getFile().exists()))
            {
                return model;
            }
        }

        final IPageFlowModel model = getInactivePageFlowModelFromProjects();
        if (model != null)
        {
            // Deferred so the open happens after updateCurrentModel has stored the result; the
            // _model check skips it if the view has moved to another model meanwhile, and a file
            // already in the active editor is not opened again.
            Display d = Display.getDefault();
            if (d != null)
                d.asyncExec(new Runnable() {
                    public void run()
                    {
                        if (_model == model)
                        {
                            // Open the model's file if it isn't the one being edited
                            IFile modelFile = model.getFile();
                            assert modelFile != null;
                            if (!modelFile.equals(getFileBeingEdited()))
                                new OpenLocalFileAction(modelFile).run();
                        }
                    }
                });
        }
        return model;
    }

    private IPageFlowModel getInactivePageFlowModelFromProjects()
    {
        // Walks accessible NetUI-enabled projects in workspace order. A project whose chosen file
        // gives no usable model is skipped and the next one tried; null means no project had one.
        IProject[] projects =
            ResourcesPlugin.getWorkspace().getRoot().getProjects();

        for (IProject proj : projects)
        {
            if (proj.isAccessible() && NetuiProjectFacet.isProjectNetuiEnabled(proj))
            {
                PageFlowProject pfProj =
                    PageFlowManager.getPageFlowProject(proj);
                Collection<IFile> pageFlows = pfProj.getPageFlowFiles();
                IFile chosenIFile = null;
                // The first page flow file is the default choice. Example: with a/Flow.java then
                // Root.java, where Root.java is in the default package and not a shared flow,
                // a/Flow.java is picked first, then replaced by Root.java, and the scan stops.
                for (IFile pfIFile : pageFlows)
                {
                    if (chosenIFile == null)
                    {
                        chosenIFile = pfIFile;
                    }

                    // Prefer a non-shared flow Java file in the default package.
                    ICompilationUnit compUnit =
                        (ICompilationUnit) JavaCore.create(pfIFile);
                    IPackageFragment pack =
                        (IPackageFragment) compUnit.getParent();

                    // An empty package name marks the default package.
                    if (pack.getElementName().length() == 0
                            && !PageFlowDescriber.isSharedFlow(pfIFile))
                    {
                        chosenIFile = pfIFile;
                        break;
                    }
                }
                if (chosenIFile != null)
                {
                    IPageFlowModel model =
                        PageFlowManager.getPageFlowModel(chosenIFile);

                    if (model != null
                            && (model.getFile() == null || model.getFile().exists()))
                    {
                        return model;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Exposes the subclass's selection to the workbench and forwards events to listeners
     * registered here, including this view's own action-bar listener.
     */
    public class SelectionProvider implements ISelectionProvider
    {
        /**
         * Adding a listener equal to one already present keeps a single copy.
         */
        protected ListenerList _listeners = new ListenerList();

        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            if (listener != null)
                _listeners.add(listener);
        }

        public ISelection getSelection()
        {
            // Built fresh on each call; a null or empty array yields the shared empty selection.
            IModelObject[] selectedElements = AbstractPageFlowView.this.getSelection();
            if (selectedElements != null && selectedElements.length != 0)
            {
                return new StructuredSelection(selectedElements);
            }
            else
            {
                return StructuredSelection.EMPTY;
            }
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            if (listener != null)
                _listeners.remove(listener);
        }

        /**
         * The given selection is never stored, only broadcast, and only while this view is the
         * active part of the active window, so a background view does not push selections into the
         * workbench.
         */
        public void setSelection(ISelection selection)
        {
            IWorkbenchWindow wbWin = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (wbWin != null)
            {
                IWorkbenchPage wbPage = wbWin.getActivePage();
                if (wbPage != null && wbPage.getActivePart() == AbstractPageFlowView.this)
                {
                    SelectionChangedEvent event =
                        new SelectionChangedEvent(this, selection);
                    fireSelectionChanged(event);
                }
            }
        }

        public void fireSelectionChanged(final SelectionChangedEvent event)
        {
            // Platform.run handles a SafeRunnable, and takes care of logging and status
            for (Object listener : _listeners.getListeners())
            {
                final ISelectionChangedListener l = (ISelectionChangedListener) listener;
                Platform.run(new SafeRunnable()
                {
                    public void run()
                    {
                        l.selectionChanged(event);
                    }
                });
            }
        }
    }

    /**
     * Receives events for every part on the page, editors and views alike, and uses them to keep
     * the model in step with the active editor.
     */
    protected class PageFlowViewPartListener implements IPartListener2
    {
        public void partActivated(IWorkbenchPartReference partRef)
        {
            // Any part activation re-checks the active editor; only a changed file leads to the
            // project check and model update.
            if (updateCurrentlyEditedFile())
            {
                checkForNewProject();

                // Update the current model if we need to.
                updateCurrentModel();
            }

            // focusGained is a hook and runs only when this view itself is activated.
            if (partRef.getPart(false) == AbstractPageFlowView.this)
                focusGained();
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef)
        {
        }

        public void partClosed(IWorkbenchPartReference partRef)
        {
            // The check runs later on the UI thread, after this notification returns; focusLost
            // runs at once if the closed part is this view.
            Display d = Display.getDefault();
            
            if (d != null)
                d.asyncExec(new Runnable() {
                    public void run()
                    {
                        resetIfNecessary();
                    }
                });

            if (partRef.getPart(false) == AbstractPageFlowView.this)
                focusLost();
        }

        public void partDeactivated(IWorkbenchPartReference partRef)
        {
            // Same deferred check as on close, since deactivating an editor may change the active
            // editor.
            Display d = Display.getDefault();
            
            if (d != null)
                d.asyncExec(new Runnable()
                {
                    public void run()
                    {
                        resetIfNecessary();
                    }
                });

            if (partRef.getPart(false) == AbstractPageFlowView.this)
                focusLost();
        }

        public void partHidden(IWorkbenchPartReference partRef)
        {
            if (partRef.getPart(false) == AbstractPageFlowView.this)
                focusLost();
        }

        public void partInputChanged(IWorkbenchPartReference partRef)
        {
        }

        public void partOpened(IWorkbenchPartReference partRef)
        {
        }

        public void partVisible(IWorkbenchPartReference partRef)
        {
        }

        /**
         * Same flow as partActivated plus saveSelection, which runs before the model can change.
         */
        private void resetIfNecessary()
        {
            // If I'm closing the IDE, or this view was closed (its site then has no page), don't
            // worry about getting a new model.
            if (PlatformUI.getWorkbench().isClosing() || getSite().getPage() == null)
            {
                return;
            }

            if (updateCurrentlyEditedFile())
            {
                saveSelection();

                checkForNewProject();
                updateCurrentModel();
            }
        }

        /**
         * A new project may have closed or re-opened, so we need to check.
         */
        public void checkForNewProject()
        {
            // Switches project only when there is no model or the current project became
            // inaccessible; the new project comes from the edited file, or is null when none is
            // edited.
            if (_model == null
                    || (_currentProject != null && !_currentProject.getProject().isAccessible()))
            {
                updateProjectInfo(_currentlyEditedFile == null ? null
                        : PageFlowManager.getPageFlowProject(_currentlyEditedFile.getProject()));
            }
        }
    }

    /**
     * True only when a file is being edited and it lives in the given project.
     */
    protected boolean interestedInPageFlowProject(PageFlowProject pfp)
    {
        return (_currentlyEditedFile != null && ObjectUtil.areEqual(_currentlyEditedFile.getProject(), pfp.getProject()));
    }

    /**
     * Looks only at the first affected child of the workspace root. If it is a project that was
     * added or changed its open state, the model lookup is re-run on the UI thread, as resource
     * events can arrive on other threads.
     */
    protected class NewProjectListener implements IResourceChangeListener
    {
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResourceDelta delta = event.getDelta();

            if (delta == null)
            {
                return;
            }

            IResourceDelta[] children = delta.getAffectedChildren();

            // The OPEN flag marks a project being opened or closed, so a close also triggers a
            // lookup, which then finds nothing new.
            if (children.length > 0
                    && children[0].getResource() instanceof IProject
                    && (children[0].getKind() == IResourceDelta.ADDED || (children[0].getFlags() & IResourceDelta.OPEN) != 0))
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        // Skipped when this view was closed meanwhile (its site then has no page).
                        if (getSite().getPage() != null)
                            updateCurrentModel();
                    }
                };

                Display.getDefault().asyncExec(r);
            }
        }
    }

    /**
     * Holds the Java unit and AST node chosen by updatePropEditor and tells property editors when
     * they change. Undo and redo delegates are null, and init and release do nothing.
     */
    private class PageFlowAnnotationEditorSource extends AbstractAnnotationEditorSource
    {
        private ICompilationUnit _javaSource;
        private ASTNode _astNode;

        /**
         * Fields change at once but listeners are notified later on the UI thread, so they read
         * the values current when the event runs; two quick calls give two events that both see
         * the second values.
         */
        public void setSource(ICompilationUnit javaSource, ASTNode node)
        {
            _astNode = node;
            _javaSource = javaSource;
            // javaSource can be null, but we still want to send the event.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    fireNodeSelectionChanged();
                }
            });
        }

        public ICompilationUnit getJavaSource()
        {
            return _javaSource;
        }

        public ASTNode getCurrentNode()
        {
            return _astNode;
        }

        public void release()
        {
        }

        public IAction getUndoDelegate()
        {
            return null;
        }

        public IAction getRedoDelegate()
        {
            return null;
        }

        public void init(IWorkbenchPart part)
        {
        }
    }
}
