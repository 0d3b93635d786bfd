/*
 * Shows the current page flow model as a tree in a workbench view, with a toolbar to create or
 * pick page flows and to run or debug the current one on a server. createPartControl builds the
 * toolbar and tree, records the view in a static per-window map, and wires up drag, context menu
 * and mouse listeners. resetModel and modelChanged keep the tree in step with the model: Added
 * events are queued, and each ModelUpdateFinished event refreshes the tree, keeps its expansion,
 * drops deleted objects from the selection and selects one of the queued new objects. Mouse and
 * drag handlers map tree items back to model objects to drive selection, popup menus, double-click
 * actions, tooltips and drag data, and dispose removes the listeners and the window entry.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.DebugOnServerAction;
import com.bea.workshop.netui.ui.actions.NewPageFlowAction;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.actions.RunOnServerAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.services.NetuiLabelProvider;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.AbstractPageFlowView;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class PageFlowExplorer extends AbstractPageFlowView implements IModelListener
{
  /**
   * Smallest screen x allowed for the rename rectangle; setRenameDriver and getSingleSelectionMenu
   * raise the item's display x to at least this, so an item at display x 3 is stored with x 11.
   */
  private static final int BORDER_WDITH = 11;

  private static final ResourceLoader _resourceLoader = new ResourceLoader(PageFlowExplorer.class);
  private static final String PAGE_FLOW_NAME_SEPARATOR = " - ";

  public static final String VIEW_ID = "com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer";

  private static final String PAGE_FLOW_EXPLORER_CONTEXT_ID = "com.bea.workshop.netui.ui.views.pageFlowExplorer.context";

  private TreeViewer _viewer;
  /**
   * Expanded elements per model: saved in resetModel when a model is swapped out and restored when
   * it is shown again. Weak keys let a model that is no longer referenced elsewhere drop out of
   * the map.
   */
  private Map<IPageFlowModel, Object[]> _expandedStateMap = new WeakHashMap<IPageFlowModel, Object[]>();
  /**
   * Sources of Added events since the last update batch; selectNewlyAddedObject consumes and
   * clears them when ModelUpdateFinished arrives.
   */
  private List<IModelObject> _addedModelObjects = new ArrayList<IModelObject>();
  private ToolItem _newPageFlowButton;
  private ToolItem _runOnServerButton;
  private ToolItem _debugOnServerButton;
  private RunOnServerButtonSelectionListener _runOnServerButtonListener = new RunOnServerButtonSelectionListener();
  private DebugOnSeverButtonSelectionListener _debugOnServerButtonListener = new DebugOnSeverButtonSelectionListener();

  /**
   * Sorted page flow files of the current project that fill the new-page-flow drop-down; null when
   * there is no project.
   */
  private Collection<IFile> _pageFlowFiles = null;
  /**
   * Control models this view subscribed to through addControlModelListener, kept so all can be
   * unsubscribed on model reset and on dispose.
   */
  private List<IControlModel> _listenedToControlModels = new ArrayList<IControlModel>();
  /**
   * At most one explorer per workbench window; filled in createPartControl and cleared in dispose,
   * and static so the lookups below need no instance.
   */
  private static Map<IWorkbenchWindow, PageFlowExplorer> _pageFlowExolprerMap = new HashMap<IWorkbenchWindow, PageFlowExplorer>();


  public static boolean isOpen(IWorkbenchWindow window)
  {
    return getExplorer(window) != null;
  }


  /**
   * Looks up the explorer of the active window and asserts one is open; with assertions disabled
   * it can return null.
   */
  public static PageFlowExplorer get()
  {
    final PageFlowExplorer requested = getExplorer(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    assert requested != null;
    return requested;
  }


  public static PageFlowExplorer getExplorer(IWorkbenchWindow window)
  {
    return _pageFlowExolprerMap.get(window);
  }

  
  /** @return The tree viewer. */
  public TreeViewer getViewer()
  {
    return _viewer;
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#getSelection() */
  @Override
  public IModelObject[] getSelection()
  {
    // Maps the selected tree items to model objects and drops items that map to none, so the
    // result can be shorter than the tree selection, or empty.
    final TreeItem[] items = _viewer.getTree().getSelection();

    final List<IModelObject> selMos = new ArrayList<IModelObject>();
    for (TreeItem item : items)
    {
      final IModelObject mo = getModelObjectAssociatedWithTreeItem(item);
      if (mo != null)
        selMos.add(mo);
    }

    return selMos.toArray(new IModelObject[0]);
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#clearSelection() */
  @Override
  protected void clearSelection()
  {
    _viewer.getTree().setSelection(new TreeItem[0]);
    super.clearSelection();
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#getModelListener() */
  @Override
  protected IModelListener getModelListener()
  {
    return this;
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#resetModel(com.bea.workshop.netui.core.pageflow.model.IPageFlowModel) */
  @Override
  protected void resetModel(IPageFlowModel oldModel)
  {
    if (oldModel != null)
    {
      // Expansion is saved before the input changes, because setInput rebuilds the tree and loses
      // it.
      _expandedStateMap.put(oldModel, _viewer.getExpandedElements());
      oldModel.removeListener(this);
      removePageModelListeners();
      removeControlModelListeners();
    }

    // A model that is not in a valid state is still listened to but shown as an empty tree;
    // modelChanged sets it as input once a later update finishes in a valid state.
    Object input = (_model == null || !_model.isValidState()) ? null : _model;
    _viewer.setInput(input);

    if (_model != null)
    {
      _model.addListener(this);
      // A model shown before gets its saved expansion back; a new one only has the first level
      // under its root opened.
      final Object[] expandedEls = _expandedStateMap.get(_model);
      if (expandedEls != null)
        _viewer.setExpandedElements(expandedEls);
      else
        expandRootNode();
    }

    updateProjectInfo(_model == null ? null : PageFlowManager.getPageFlowProject(_model.getProject()));

    // The run and debug actions are rebuilt for the new model so the buttons' enabled state
    // matches it.
    _runOnServerButtonListener.reset();
    _debugOnServerButtonListener.reset();
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#createPartControl(org.eclipse.swt.widgets.Composite) */
  @Override
  public void createPartControl(Composite parent)
  {
    super.createPartControl(parent);

    IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
    help.setHelp(parent, NetuiUIPlugin.getPluginID() + ".page_flow_explorer_view_context");

    // Registered here so isOpen and getExplorer return this view for its window until dispose
    // removes it.
    _pageFlowExolprerMap.put(getSite().getWorkbenchWindow(), this);

    Composite main = new Composite(parent, SWT.NONE);
    GridLayout gl = newZeroMarginGridLayout(1, true);
    main.setLayout(gl);

    buildPageFlowNavigationPane(main);
    buildTreeViewer(main);

    // Only copies are offered from the tree; what is dragged and its data are decided by
    // _dragSourceListener.
    Transfer[] types = new Transfer[] {
      ModelObjectTransfer.getInstance()
    };
    int operations = DND.DROP_COPY;
    DragSource source = new DragSource(_viewer.getControl(), operations);
    source.setTransfer(types);
    source.addDragListener(_dragSourceListener);

    // The "additions" separators give menu contributions registered under the outline id a place
    // in this context menu.
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    menuMgr.add(new Separator("additions"));
    menuMgr.add(new Separator("additions-end"));
    Menu menu = menuMgr.createContextMenu(_viewer.getTree());

    _viewer.getTree().setMenu(menu);
    getSite().registerContextMenu("com.bea.workshop.netui.pageflow.model.outline", menuMgr, _viewer);
    
    updateCurrentModel();    
  }


  private void buildPageFlowNavigationPane(Composite main)
  {
    Composite pageFlowNavigatorPane = new Composite(main, SWT.NONE);
    GridLayout gl = newZeroMarginGridLayout(1, true);
    gl.horizontalSpacing = 4;
    gl.marginLeft = 4;
    gl.marginRight = 4;
    gl.marginTop = 2;
    gl.marginBottom = 2;
    pageFlowNavigatorPane.setLayout(gl);
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    pageFlowNavigatorPane.setLayoutData(gd);

    ToolBar tb = new ToolBar(pageFlowNavigatorPane, SWT.FLAT);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.END;
    tb.setLayoutData(gd);

    _newPageFlowButton = new ToolItem(tb, SWT.DROP_DOWN);
    _newPageFlowButton.setImage(IconSvc.get().getImage("pfm16/pageflow-16_wiz.gif"));
    _newPageFlowButton.setToolTipText(_resourceLoader.resource("new-page-flow-tool-tip"));
    _newPageFlowButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e)
      {
        // A click on the arrow shows a menu of the project's page flows just below the button,
        // passing the current model's file name in the same format; a click on the button itself
        // runs NewPageFlowAction for the current model.
        if (e.detail == SWT.ARROW)
        {
          ExplorerPageFlowNameFormatter formatter = new ExplorerPageFlowNameFormatter();
          Menu menu = PopupContentsSvc.get().getNewSelectPageFlowMenu(_viewer.getControl().getShell(),
                                                                      _model, _pageFlowFiles, formatter,
                                                                      getModel() != null ? formatter.format(getModel().getFile()) : "");
          Rectangle rect = _newPageFlowButton.getBounds();
          // The button's bottom-left corner is in toolbar coordinates and is converted to display
          // coordinates for the menu.
          Point pt = new Point(rect.x, rect.y + rect.height);
          pt = tb.toDisplay(pt);
          menu.setLocation(pt.x, pt.y);
          menu.setVisible(true);
        }
        else
        {
          NewPageFlowAction act = new NewPageFlowAction(true, false);
          act.setModel(_model);
          act.run();
        }
      }
    });

    _runOnServerButton = new ToolItem(tb, SWT.PUSH);
    _runOnServerButton.setImage(IconSvc.get().getImage("run-on-server.gif"));
    _runOnServerButton.setToolTipText(_resourceLoader.resource("run-on-server-tool-tip"));
    _runOnServerButton.addSelectionListener(_runOnServerButtonListener);

    _debugOnServerButton = new ToolItem(tb, SWT.PUSH);
    _debugOnServerButton.setImage(IconSvc.get().getImage("debug-on-server.png"));
    _debugOnServerButton.setToolTipText(_resourceLoader.resource("debug-on-server-tool-tip"));
    _debugOnServerButton.addSelectionListener(_debugOnServerButtonListener);

    _newPageFlowButton.setEnabled(true);
    // Run and debug start disabled; the listeners' reset() enables them according to the action
    // built for the current model.
    _runOnServerButton.setEnabled(false);
    _debugOnServerButton.setEnabled(false);
  }


  private void buildTreeViewer(Composite main)
  {
    _viewer = new TreeViewer(main);

    GridData gd = new GridData();
    gd.grabExcessVerticalSpace = true;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    _viewer.getTree().setLayoutData(gd);

    _viewer.setContentProvider(new PageFlowExplorerContentProvider(this));
    _viewer.setLabelProvider(new NetuiLabelProvider());

    // The mouse listeners drive selection, context menus, double-click actions and tooltips for
    // the tree.
    _viewer.getTree().addMouseListener(_mouseListener);
    _viewer.getTree().addMouseMoveListener(_mouseMoveListener);
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#updateProjectInfo(com.bea.workshop.netui.core.pageflow.model.PageFlowProject) */
  @Override
  protected void updateProjectInfo(PageFlowProject project)
  {
    super.updateProjectInfo(project);

    // No project clears the page flow list, which leaves the drop-down without project entries.
    if (project == null)
      _pageFlowFiles = null;
    else
      _pageFlowFiles = sortPageFlows(project.getPageFlowFiles());
  }


  /**
   * Notification that the set of page flows in the given project may have changed.
   */
  public void pageFlowProjectChanged(PageFlowProject pfp)
  {
    // Ignores projects this view is not interested in; otherwise reloads the current model and
    // re-sorts the project's page flow list.
    if (interestedInPageFlowProject(pfp))
    {
      updateCurrentModel();    
      _pageFlowFiles = sortPageFlows(pfp.getPageFlowFiles());
    }
  }


  private void expandRootNode()
  {
    // Opens one level under the model's parent as given by the content provider; if it has no
    // parent nothing is expanded.
    Object root = ((PageFlowExplorerContentProvider) _viewer.getContentProvider()).getParent(_model);
    if (root != null)
      _viewer.expandToLevel(root, 1);
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.common.model.IModelListener#modelChanged(com.bea.workshop.common.model.ModelEvent) */
  public void modelChanged(ModelEvent event)
  {
    // Events can still arrive after the tree widget is disposed; they are ignored.
    if (_viewer.getControl().isDisposed())
      return;

    if (event.getType() == ModelEvent.Type.Added)
    {
      // Only the source is recorded here; it is selected later, after ModelUpdateFinished, once
      // the refreshed tree holds its item.
      _addedModelObjects.add(event.getSource());
    }
    else
    {
      if (event.getType() == ModelEvent.Type.ModelUpdateFinished)
      {
        // If the project is closed or the file was deleted, the current project is dropped and the
        // model reloaded instead of refreshing the tree.
        if (_model.getProject().isAccessible() && _model.getFile().exists())
        {
          if (_model.isValidState())
          {
            if (_viewer.getInput() == null)
            {
              _viewer.setInput(_model);
              expandRootNode();
            }
            // Done before the refresh, while the tree items still hold the old objects, so deleted
            // ones can be found and dropped.
            removeDeletedItemsFromSelection();

            // A refresh can collapse nodes, so the expanded elements are captured before it and
            // restored after it.
            final Object[] expEls = _viewer.getExpandedElements();
            _viewer.refresh();
            _viewer.setExpandedElements(expEls);
            selectNewlyAddedObject();
            invokeRunnables();
          }
          else
          {
            // An invalid model empties the tree but stays listened to, so a later valid update
            // sets the input again.
            _viewer.setInput(null);
            _viewer.refresh();
          }

          _runOnServerButtonListener.reset();
          _debugOnServerButtonListener.reset();
        }
        else
        {
          _currentProject = null;
          updateCurrentModel();
        }

        // Re-enables the view state for this window in every ModelUpdateFinished branch.
        ViewStateUtility.enable(getSite().getWorkbenchWindow());
      }
    }
  }


  /**
   * Remove any objects in the current selection that have been directly deleted.
   */
  private void removeDeletedItemsFromSelection()
  {
    // Keeps items with no model object and items whose object is still contained in the model; the
    // selection provider gets only the kept model objects, so a selection of a node without an
    // object plus one deleted object leaves that node selected in the tree and an empty provider
    // selection.
    final TreeItem[] items = _viewer.getTree().getSelection();

    final List<TreeItem> selItemList = new ArrayList<TreeItem>();
    final List<IModelObject> mos = new ArrayList<IModelObject>();
    for (TreeItem item : items)
    {
      final IModelObject mo = getModelObjectAssociatedWithTreeItem(item);
      if (mo == null)
        selItemList.add(item);
      else if (mo.isContainedInModel())
      {
        mos.add(mo);
        selItemList.add(item);
      }
    }

    _viewer.getTree().setSelection(selItemList.toArray(new TreeItem[0]));
    _selectionProvider.setSelection(new StructuredSelection(mos.toArray(new IModelObject[0])));
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection) */
  public void selectionChanged(IWorkbenchPart part, ISelection sel)
  {
    // Any workbench selection change refreshes the whole tree.
    _viewer.refresh();
  }


  private void selectNewlyAddedObject()
  {
    IModelObject selectedObj = null;
    // Picks the first link origin and stops there; without one, the first link destination;
    // otherwise the first added object. For added objects [X, D, O], where D is a destination and
    // O an origin, the pick goes X, then D, then O and the loop ends.
    for (IModelObject addedObj : _addedModelObjects)
    {
      if (selectedObj == null)
      {
        selectedObj = addedObj;
      }
      else if (!(selectedObj instanceof ILinkOrigin))
      {
        // Try to pick links before destinations
        if (addedObj instanceof ILinkOrigin)
          selectedObj = addedObj;
        else if (addedObj instanceof ILinkDestination && !(selectedObj instanceof ILinkDestination))
          selectedObj = addedObj;
      }

      if (selectedObj instanceof ILinkOrigin)
        break;
    }

    if (selectedObj != null)
    {
      TreeItem ti = selectTreeItemForModelObject(selectedObj);
      // The selection provider is only updated when a tree item was found for the object.
      if (ti != null)
        _selectionProvider.setSelection(new StructuredSelection(selectedObj));
    }

    // Cleared whatever was chosen, so the next update batch starts empty.
    _addedModelObjects.clear();
  }


  /**
   * Expands the object's parent one level so its child items exist, then searches depth-first from
   * the first top-level item, which the tree must have. It logs and returns null when the parent
   * or the item is not found.
   */
  public TreeItem selectTreeItemForModelObject(IModelObject selectedObj)
  {
    PageFlowExplorerContentProvider cp = (PageFlowExplorerContentProvider) _viewer.getContentProvider();
    Object parent = cp.getParent(selectedObj);
    if (parent != null)
    {
      _viewer.expandToLevel(parent, 1);
      TreeItem ti = getTreeItemAssociatedWithModelObject(selectedObj, _viewer.getTree().getItem(0));
      if (ti != null)
      {
        // An item already in the selection is left alone so an existing multi-selection is kept.
        if (!isTreeItemSelected(ti))
          _viewer.getTree().setSelection(new TreeItem[] {ti});

        return ti;
      }

      LoggingService.logDebug(NetuiUIPlugin.getDefault(), "Could not find tree node associated with " + selectedObj);
    }
    else
      LoggingService.logDebug(NetuiUIPlugin.getDefault(), "Cannot find parent node for " + selectedObj);

    return null;
  }


  private boolean isTreeItemSelected(TreeItem ti)
  {
    for (TreeItem selTi : _viewer.getTree().getSelection())
      if (selTi == ti)
        return true;

    return false;
  }


  /**
   * Depth-first search from parent comparing model objects by identity; it returns the first match
   * and only sees items that have already been created in the tree.
   */
  public TreeItem getTreeItemAssociatedWithModelObject(IModelObject modelObj, TreeItem parent)
  {
    if (modelObj == null)
      return null;

    IModelObject compareObj = getModelObjectAssociatedWithTreeItem(parent);
    if (compareObj == modelObj)
      return parent;

    for (TreeItem ti : parent.getItems())
    {
      TreeItem child = getTreeItemAssociatedWithModelObject(modelObj, ti);
      if (child != null)
        return child;
    }

    return null;
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.part.ViewPart#setFocus() */
  @Override
  public void setFocus()
  {
    super.setFocus();
    _viewer.getControl().setFocus();
    // Gaining focus also refreshes the tree.
    _viewer.refresh();
  }


  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.AbstractPageFlowView#getContextId() */
  @Override
  protected String getContextId()
  {
    return PAGE_FLOW_EXPLORER_CONTEXT_ID;
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#dispose() */
  @Override
  public void dispose()
  {
    super.dispose();
    removePageModelListeners();
    removeControlModelListeners();

    _addedModelObjects.clear();
    _expandedStateMap.clear();

    // Finds this view's entry by value and stops right after removing it, since continuing to
    // iterate after removing through the map would throw ConcurrentModificationException.
    for (Map.Entry<IWorkbenchWindow, PageFlowExplorer> entry : _pageFlowExolprerMap.entrySet())
      if (entry.getValue() == this)
      {
        _pageFlowExolprerMap.remove(entry.getKey());
        break;
      }
  }


  /**
   * Get the model object associated with the given tree item
   *
   * @param selectedTreeItem the tree item to search for
   * @return - the IModelObject associated with the given tree item
   */
  public IModelObject getModelObjectAssociatedWithTreeItem(TreeItem selectedTreeItem)
  {
    IModelObject obj = null;
    // Disposed items map to null; other item data that matches none of the cases below also maps
    // to null.
    if (selectedTreeItem.isDisposed())
      return null;
    Object treeItemData = selectedTreeItem.getData();
    if (treeItemData instanceof IPageFlowModelObject)
      obj = (IPageFlowModelObject) treeItemData;
    else
      if (treeItemData instanceof ModelObjectWrapperNode)
        obj = ((ModelObjectWrapperNode) treeItemData).getModelObject();
      else
        if (treeItemData instanceof ModelObjectCategoryNode)
        {
          IModelObject modelObj = ((ModelObjectCategoryNode) treeItemData).getModelObject();
          // A category node counts only when its object is a page flow model object or a
          // backing-file control reference; the model node itself maps to its controller.
          if (modelObj instanceof IPageFlowModelObject || modelObj instanceof IBackingFileControlReference)
            obj = modelObj;
        }
        else
          if (treeItemData instanceof IPageFlowModel)
            obj = ((IPageFlowModel) treeItemData).getController();

    return obj;
  }


  /**
   * Drops the file name from the forward path and returns the last folder: "/orders/checkout/Flow"
   * gives "/orders/checkout" and then "checkout". A path with no slash, or whose only slash is the
   * first character such as "/Flow", gives the default-pageflow resource.
   */
  public static String getUnqualifiedPageFlowName(IProject project, IFile ifile)
  {
    assert project != null;

    String ftFwdPath = PathUtil.getForwardPathForFile(project, ifile);
    int lastSlash = ftFwdPath.lastIndexOf('/');
    if (lastSlash == -1)
      return _resourceLoader.resource("default-pageflow");

    String qualifiedPageFlow = ftFwdPath.substring(0, lastSlash);
    if (StringUtil.isEmpty(qualifiedPageFlow))
      return _resourceLoader.resource("default-pageflow");

    int previousSlash = qualifiedPageFlow.lastIndexOf('/');
    if (previousSlash == -1)
      return qualifiedPageFlow;

    return qualifiedPageFlow.substring(previousSlash + 1);
  }


  public void setRenameDriver(IModelObject obj, TreeItem selectedTreeItem)
  {
    // Stores two display-space rectangles on the object under the RenameDriver key: the item's
    // bounds with x raised to at least BORDER_WDITH, and the tree's bounds.
    Rectangle r = selectedTreeItem.getBounds();
    Tree tree = _viewer.getTree();
    Point shellP = tree.toDisplay(r.x, r.y);
    shellP.x = Math.max(shellP.x, BORDER_WDITH);
    Rectangle treeBounds = tree.getBounds();
    Point displayPoint = tree.toDisplay(treeBounds.x, treeBounds.y);
    obj.setUserObject(RenameAction.RenameDriver.class,
                      new RenameAction.RenameDriver(new Rectangle(shellP.x, shellP.y, r.width, r.height), new Rectangle(displayPoint.x, displayPoint.y, treeBounds.width, treeBounds.height)));
  }


  public void renderContextMenu(IModelObject[] selections, TreeItem selectedTreeItem)
  {
    // Several selected objects get the remove menu, one gets its own menu, and none gets no menu;
    // a menu is shown at the item's top-left corner.
    Menu menu = null;
    if (selections.length > 1)
      menu = getMultipleSelectionMenu(selections);
    else
      if (selections.length == 1)
        menu = getSingleSelectionMenu(selections[0], selectedTreeItem);

    if (menu != null)
    {
      Rectangle r = selectedTreeItem.getBounds();
      renderMenu(menu, r.x, r.y);
    }
  }


  private Menu getSingleSelectionMenu(IModelObject obj, TreeItem selectedTreeItem)
  {
    // A null or disposed object gets no menu.
    if (obj == null || obj.isDisposed())
      return null;

    setRenameDriver(obj, selectedTreeItem);
    Rectangle r = selectedTreeItem.getBounds();
    Tree tree = _viewer.getTree();
    Point shellP = tree.toDisplay(r.x, r.y);
    shellP.x = Math.max(shellP.x, BORDER_WDITH);
    Rectangle treeBounds = tree.getBounds();
    Point displayPoint = tree.toDisplay(treeBounds.x, treeBounds.y);
    obj.setUserObject(RenameAction.RenameDriver.class,
                      new RenameAction.RenameDriver(new Rectangle(shellP.x, shellP.y, r.width, r.height), new Rectangle(displayPoint.x, displayPoint.y, treeBounds.width, treeBounds.height)));

    // For a control method, the object of the parent category node is stored on it under the
    // IControlReference key.
    if (obj instanceof IControlMethod)
    {
      final TreeItem parent = selectedTreeItem.getParentItem();
      if (parent.getData() instanceof ModelObjectCategoryNode)
        obj.setUserObject(IControlReference.class, ((ModelObjectCategoryNode) parent.getData()).getModelObject());
    }

    // The menu comes from the object's IMenuProvider adapter; without one there is no menu.
    final IMenuProvider menuProv = (IMenuProvider) obj.getAdapter(IMenuProvider.class);
    return menuProv == null ? null : menuProv.getPopupContents(tree, obj, _model);
  }


  private Menu getMultipleSelectionMenu(IModelObject[] selections)
  {
    // One push item whose selection runs RemoveAction on every selected object.
    Menu popupMenu = new Menu(_viewer.getTree());
    MenuItem mi = new MenuItem(popupMenu, SWT.PUSH);
    RemoveAction ra = new RemoveAction(selections);
    new WidgetSelectionAdapter(mi, ra);
    return popupMenu;
  }


  /**
   * Shows the given menu at the given tree-relative location, restoring the tree's own menu once it is hidden.
   */
  public void renderMenu(Menu menu, int relX, int relY)
  {
    // The popup becomes the tree's menu while it is shown and the previous menu is put back when
    // it hides, unless the tree was disposed meanwhile; relX and relY are tree-relative and
    // converted to display coordinates.
    final Tree tree = _viewer.getTree();
    final Menu curMenu = tree.getMenu();
    tree.setMenu(menu);
    menu.addMenuListener(new MenuAdapter() {
      public void menuHidden(MenuEvent e)
      {
        if (!tree.isDisposed())
          tree.setMenu(curMenu);
      }
    });
    Point p = tree.toDisplay(relX, relY);
    menu.setLocation(p);
    menu.setVisible(true);
  }


  public void addControlModelListener(IControlModel model)
  {
    // Null and already subscribed models are ignored, so each control model gets at most one
    // listener from this view.
    if (model != null && !_listenedToControlModels.contains(model))
    {
      _listenedToControlModels.add(model);
      model.addListener(this);
    }
  }


  private void removeControlModelListeners()
  {
    // Unsubscribes every recorded model and then forgets them all.
    for (IControlModel model : _listenedToControlModels)
      model.removeListener(this);
    _listenedToControlModels.clear();
  }


  private final MouseMoveListener _mouseMoveListener = new MouseMoveListener() {
    private TreeItem _curTreeItem = null;

    public void mouseMove(MouseEvent e)
    {
      // The tooltip changes only when the hovered item changes; over empty space, or an item with
      // no data, it is cleared.
      TreeItem ti = _viewer.getTree().getItem(new Point(e.x, e.y));
      if (ti == _curTreeItem)
        return;

      String toolTip = null;
      if (ti != null && ti.getData() != null)
      {
        _curTreeItem = ti;
        toolTip = ((NetuiLabelProvider) _viewer.getLabelProvider()).getToolTip(ti.getData());
      }
      else
      {
        _curTreeItem = null;
      }

      _viewer.getTree().setToolTipText(toolTip);
    }
  };

  private final MouseAdapter _mouseListener = new MouseAdapter()
  {
    public void mouseDoubleClick(MouseEvent e)
    {
      TreeItem selectedTreeItem = getSelectedTreeItem(e);
      if (selectedTreeItem == null)
        return;

      // An item with a model object runs the double-click action of its IMenuProvider, if both
      // exist.
      IModelObject obj = getModelObjectAssociatedWithTreeItem(selectedTreeItem);
      if (obj != null)
      {
        final IMenuProvider menuProv = (IMenuProvider) obj.getAdapter(IMenuProvider.class);
        if (menuProv == null)
          return;

        final IAction dblClick = menuProv.getDoubleClickAction(obj);
        if (dblClick != null)
          dblClick.run();
      }
      else
      {
        // Nodes without a model object toggle their expansion state
        _viewer.setExpandedState(selectedTreeItem.getData(), !_viewer.getExpandedState(selectedTreeItem.getData()));
      }
    }


    public void mouseUp(MouseEvent e)
    {
      Tree tree = _viewer.getTree();
      // A click on empty space does nothing except that, with no model loaded, a right click shows
      // the canvas menu.
      TreeItem selectedTreeItem = getSelectedTreeItem(e);
      if (selectedTreeItem == null)
      {
        if (_model == null && e.button == 3)
        {
          Menu menu = PopupContentsSvc.get().getCanvasPopupContents(tree);
          renderMenu(menu, e.x, e.y);
        }

        return;
      }

      IModelObject[] selections = getSelection();
      // No mapped objects puts the tree item itself into the selection provider, one object puts
      // that object, and several give an empty selection.
      switch (selections.length)
      {
        case 0:
          _selectionProvider.setSelection(new StructuredSelection(selectedTreeItem));
          break;
        case 1:
          _selectionProvider.setSelection(new StructuredSelection(selections[0]));
          break;
        default:
          _selectionProvider.setSelection(new StructuredSelection(new Object[0]));
      }

      // Button 3 is the right mouse button, which opens the context menu for the item.
      if (e.button == 3)
        renderContextMenu(selections, selectedTreeItem);
    }


    private TreeItem getSelectedTreeItem(MouseEvent e)
    {
      Tree tree = _viewer.getTree();
      return tree.getItem(new Point(e.x, e.y));
    }
  };

  private final DragSourceListener _dragSourceListener = new DragSourceListener()
  {
    public void dragStart(DragSourceEvent event)
    {
      // The drag is refused unless the unwrapped object is an action, exception handler, file
      // destination or control method. Page flow objects are also stored as the shared transfer's
      // current object; control methods only set the transfer type.
      IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
      event.doit = false;
      Object draggedObj = getDraggedObject(selection);
      if (isDraggableType(draggedObj))
      {
        event.doit = true;
        if (draggedObj instanceof IPageFlowModelObject)
        {
          ModelObjectTransfer.getInstance().setModelObjectTransferType(ModelObjectTransfer.ModelObjectTransferType.PageFlowModelObjectId);
          ModelObjectTransfer.getInstance().setCurrentTransfer((IPageFlowModelObject) draggedObj);
        }
        else
        {
          ModelObjectTransfer.getInstance().setModelObjectTransferType(ModelObjectTransfer.ModelObjectTransferType.ControlMethod);
        }
      }
    }


    // Set the data to be what is requested for the drop site
    public void dragSetData(DragSourceEvent event)
    {
      IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
      Object o = getDraggedObject(selection);
      // A control method is sent together with the control reference of its wrapper's parent
      // category node; anything else is sent as its object id.
      if (o instanceof IControlMethod)
      {
        Object sel = selection.getFirstElement();
        assert sel instanceof ModelObjectWrapperNode;
        Object parent = ((ModelObjectWrapperNode) sel).getParent();
        assert parent instanceof ModelObjectCategoryNode;
        IModelObject controlRef = ((ModelObjectCategoryNode) parent).getModelObject();
        assert controlRef instanceof IControlReference;
        event.data = new ModelObjectTransfer.ControlMethodInfo((IControlMethod) o, (IControlReference) controlRef);
      }
      else
      {
        assert o instanceof IPageFlowModelObject;
        event.data = IdUtil.getObjectId((IPageFlowModelObject) o);
      }
    }


    // Set the transfer object to null since the transfer is finished, either with a cancel, or drop
    public void dragFinished(DragSourceEvent event)
    {
      ModelObjectTransfer.getInstance().setCurrentTransfer(null);
      ModelObjectTransfer.getInstance().setModelObjectTransferType(ModelObjectTransfer.ModelObjectTransferType.None);
    }


    private Object getDraggedObject(IStructuredSelection selection)
    {
      // Unwraps the first selected element; a wrapper under a BackingFileControlTreeNode stays a
      // wrapper, which is none of the draggable types, so its drag is refused.
      Object o = selection.getFirstElement();
      if (o instanceof ModelObjectWrapperNode)
      {
        final ModelObjectWrapperNode mown = (ModelObjectWrapperNode) o;
        if (!(mown.getParent() instanceof BackingFileControlTreeNode))
          o = mown.getModelObject();
      }
      else
        if (o instanceof ModelObjectCategoryNode)
          o = ((ModelObjectCategoryNode) o).getModelObject();

      return o;
    }


    private boolean isDraggableType(Object draggedObj)
    {
      return (draggedObj instanceof com.bea.workshop.netui.core.pageflow.model.IAction ||
              draggedObj instanceof IExceptionHandler ||
              draggedObj instanceof IFileDestination ||
              draggedObj instanceof IControlMethod);
    }

  };


  /**
   * Holds a run action rebuilt by reset() for the current model; the button's enabled state
   * mirrors the action, so a click is only expected while the action is enabled, as asserted.
   */
  private class RunOnServerButtonSelectionListener extends SelectionAdapter
  {
    private RunOnServerAction _runOnServer;


    /**
     * Needs the toolbar button to exist; it is called from resetModel and after each finished
     * model update.
     */
    private void reset()
    {
      _runOnServer = new RunOnServerAction(_model);
      _runOnServerButton.setEnabled(_runOnServer.isEnabled());
    }


    public void widgetSelected(SelectionEvent e)
    {
      assert _runOnServer != null && _runOnServer.isEnabled();
      _runOnServer.run();
    }
  }


  /**
   * Same as the run listener, for debugging the current model on a server.
   */
  private class DebugOnSeverButtonSelectionListener extends SelectionAdapter
  {
    private DebugOnServerAction _debugOnServer;


    private void reset()
    {
      _debugOnServer = new DebugOnServerAction(_model);
      _debugOnServerButton.setEnabled(_debugOnServer.isEnabled());
    }


    public void widgetSelected(SelectionEvent e)
    {
      assert _debugOnServer != null && _debugOnServer.isEnabled();
      _debugOnServer.run();
    }
  }


  private class ExplorerPageFlowNameFormatter implements INetuiLabelProvider.IPageFlowNameFormatter
  {
    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.services.INetuiLabelProvider.IPageFlowNameFormatter#format(org.eclipse.core.resources.IFile) */
    public String format(IFile ifile)
    {
      // Builds "<last folder> - <label text up to its last slash>/", so folder "checkout" with
      // label text "orders/checkout/C" gives "checkout - orders/checkout/"; with no current
      // project it returns an empty string.
      if (_currentProject == null)
        return "";
      
      String pfName = PageFlowExplorer.getUnqualifiedPageFlowName(_currentProject.getProject(), ifile);
      String strippedController = ((NetuiLabelProvider) _viewer.getLabelProvider()).getText(ifile);
      int lastIndex = strippedController.lastIndexOf('/');
      if (lastIndex != -1)
        strippedController = strippedController.substring(0, lastIndex);
      return pfName + PAGE_FLOW_NAME_SEPARATOR + strippedController + "/";
    }
  }
}
