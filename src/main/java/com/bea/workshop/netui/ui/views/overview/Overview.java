/*
 * createPartControl builds a GEF viewer below the toolbar, registers the view in a map keyed by
 * workbench window for the static lookups, and loads the display options from preferences. Each
 * new model arrives through resetModel, which moves the model listener to it, updates the toolbar
 * and rebuilds the graph. The listener rebuilds again after every finished model update and
 * re-enables the page flow views that editing actions disabled. Viewer selection flows to the
 * toolbar and to the workbench selection provider, while selection policies report primary
 * selections back through selectionOccurred and deselectionOccurred to drive neighbourhood
 * highlighting. Mouse clicks pick a context menu by the number of selected elements.
 */
package com.bea.workshop.netui.ui.views.overview;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.AbstractPageFlowView;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.overview.actions.JumpToFlowEditorAction;
import com.bea.workshop.netui.ui.views.overview.actions.OverviewContextSimulateDblClick;
import com.bea.workshop.netui.ui.views.overview.actions.OverviewPrintAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleGraphDirectionAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleGraphTracingAction;
import com.bea.workshop.netui.ui.views.overview.actions.ToggleShowLabelAction;
import com.bea.workshop.netui.ui.views.overview.actions.ZoomAction;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewEditPart;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewLabelLayoutManager;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewLabelLayoutManagerFactory;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewNodePart;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewPartFactory;
import com.bea.workshop.netui.ui.views.overview.parts.PageFlowModelPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The Overview view: the whole current page flow as a GEF graph, one node per action, page,
 * exception handler or other destination and one connection per link, below a toolbar
 * (OverviewToolbarPane). It follows the same page flow as the other page flow views and keeps its
 * display options (tracing, link labels, direction, zoom) in the plug-in's preferences.
 */
public class Overview extends AbstractPageFlowView
{
    public static final String VIEW_ID = "com.bea.wlw.netui.ui.views.overview.Overview"; //$NON-NLS-1$
    private static final String OVERVIEW_CONTEXT_ID = "com.bea.workshop.netui.ui.views.overview.context"; //$NON-NLS-1$
    private static final String LINK_LABEL_LAYER = "Overview Link Labels"; //$NON-NLS-1$
    /**
     * The fixed zoom entries of the canvas menu, largest first; the fit-to-window entry is added
     * after them.
     */
    private static final String[] ZOOM_LEVELS = {"200%", "150%", "100%", "75%", "50%"}; //$NON-NLS-1$

    /** The Overview of each workbench window. */
    private static Map<IWorkbenchWindow, Overview> _overviewMap = new HashMap<IWorkbenchWindow, Overview>();

    private Composite _main;
    private OverviewToolbarPane _toolbarPane;
    private ScrollingGraphicalViewer _viewer;
    /**
     * Assigned when the root part builds its layers during setRootEditPart, and null before that.
     */
    private FreeformLayer _linkLabelLayer;
    private OverviewPrintAction _printAction;
    private OverviewLabelLayoutManager _labelLayoutManager;
    /**
     * These three flags start from the preferences in createPartControl and change only through
     * their setters, which also push the change into the graph and the toolbar.
     */
    private boolean _tracingEnabled;
    private boolean _labelDisplayed;
    private boolean _layoutWestToEast;
    /**
     * The requested level, which may be the fit-to-window value rather than a percentage;
     * refreshGraph re-applies the zoom only in that case.
     */
    private String _currentZoomLevel;

    /** The parts shown as primary selections, whose neighbourhoods are highlighted. */
    private final Set<OverviewEditPart> _selectedParts = new LinkedHashSet<OverviewEditPart>();

    /** Rebuilds the graph once each model update has finished. */
    private final IModelListener _modelListener = new IModelListener()
    {
        public void modelChanged(ModelEvent event)
        {
            // Only the end of an update counts, so a batch of changes rebuilds the graph once.
            // Events that arrive with no model or after the canvas is disposed are dropped.
            if (event.getType() != ModelEvent.Type.ModelUpdateFinished || _model == null
                    || _viewer.getControl().isDisposed())
                return;

            // A closed project or a deleted file makes the view look for another page flow.
            if (_model.getProject().isAccessible() && _model.getFile().exists())
                refreshGraph();
            else
            {
                // The current project is cleared before the lookup, so the inaccessible project is
                // not kept as current.
                _currentProject = null;
                updateCurrentModel();
            }
            // Re-enables the views that an editing action such as AddMessageBundleAction disabled
            // before its request; this runs on every finished update that gets this far, whether
            // or not the graph was rebuilt.
            ViewStateUtility.enable(getSite().getWorkbenchWindow());
        }
    };

    /**
     * Returns the Overview of the active workbench window.
     */
    public static Overview get()
    {
        // Valid only while the active window has an open Overview; with assertions off, a missing
        // view gives null here instead of failing.
        Overview requested = getOverview(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        assert requested != null;
        return requested;
    }

    public static Overview getOverview(IWorkbenchWindow window)
    {
        // Keyed by window, so a window has at most one entry; registering a second Overview in the
        // same window would replace the first.
        return _overviewMap.get(window);
    }

    public static boolean isOpen(IWorkbenchWindow window)
    {
        return getOverview(window) != null;
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        // Registered first, so that static lookups such as get() find this view once its control
        // exists.
        _overviewMap.put(getSite().getWorkbenchWindow(), this);

        PageFlowPreferenceInitializer prefs = PageFlowPreferenceInitializer.get();
        _tracingEnabled = prefs.isOverviewGraphTracingEnabled();
        _labelDisplayed = prefs.isOverviewLinkLabelOn();
        // The preference stores "vertical", so the flag is inverted: vertical true means a
        // north-to-south layout.
        _layoutWestToEast = !prefs.isOverviewGraphVertical();
        // The label layout manager depends on the direction, so setLayout creates a new one
        // whenever the direction changes.
        _labelLayoutManager = OverviewLabelLayoutManagerFactory.getOverviewLabelLayoutManager(_layoutWestToEast);

        _main = new Composite(parent, SWT.NONE);
        _main.setLayout(newZeroMarginGridLayout(1, true));
        // The toolbar is created before the viewer, so it sits above the viewer in the one-column
        // grid.
        _toolbarPane = new OverviewToolbarPane(this, _main);

        _viewer = new ScrollingGraphicalViewer();
        _viewer.createControl(_main).setLayoutData(new GridData(GridData.FILL_BOTH));
        _viewer.getControl().setBackground(ColorConstants.white);
        // The link labels get a layer of their own above the connections, among the printable
        // layers so that they are zoomed and printed with the graph.
        _viewer.setRootEditPart(new ScalableFreeformRootEditPart()
        {
            protected LayeredPane createPrintableLayers()
            {
                LayeredPane layers = super.createPrintableLayers();
                // The layer is stored in a field as a side effect, so that getLinkLabelLayer can
                // hand it out later.
                layers.add(_linkLabelLayer = new FreeformLayer(), LINK_LABEL_LAYER);
                return layers;
            }
        });
        _viewer.setEditPartFactory(new OverviewPartFactory(this));
        // A viewer needs an edit domain for its tools and event handling; the domain is reachable
        // only through the viewer.
        new EditDomain().addViewer(_viewer);
        _viewer.setKeyHandler(new GraphicalViewerKeyHandler(_viewer));
        _viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Goes through getSelection so that parts other than OverviewEditPart, such as the
                // root, are left out. The toolbar switches its element buttons on whether anything
                // is selected, and the workbench receives the model objects.
                IModelObject[] sels = getSelection();
                if (sels.length == 0)
                    _toolbarPane.deselectionOccurred();
                else
                    _toolbarPane.selectionOccurred();
                _selectionProvider.setSelection(new StructuredSelection(sels));
            }
        });
        _viewer.getControl().addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                // A double click delegates to OverviewContextSimulateDblClick, called with a null
                // IAction because no action proxy is involved.
                new OverviewContextSimulateDblClick().run(null);
            }

            public void mouseUp(MouseEvent e)
            {
                // Only button 3, the right button in SWT, opens a menu, and it opens when the
                // button is released.
                if (e.button != 3)
                    return;
                // The right button has already selected the part under the mouse.
                IModelObject[] sels = getSelection();
                // No selected element gives the canvas menu, one gives that element's own menu,
                // and two or more give the remove-only menu.
                Menu menu = sels.length == 0 ? getCanvasContextMenu()
                        : sels.length == 1 ? getPageFlowElementContextMenu((IPageFlowModelObject) sels[0])
                        : getMultiSelectContextMenu();
                // An element without a menu provider gives null, and no menu is shown.
                if (menu != null)
                    displayContextMenu(e.x, e.y, menu);
            }
        });

        _printAction = new OverviewPrintAction(this);
        String zoom = prefs.getOverviewZoomSetting();
        // The saved zoom is applied before the first model is loaded, so the first graph is built
        // at that zoom; a missing or empty preference falls back to 100%.
        new ZoomAction(this, zoom == null || zoom.length() == 0 ? "100%" : zoom).run(); //$NON-NLS-1$

        // The first page flow is loaded last, after the viewer, toolbar and zoom that its display
        // updates already exist.
        updateCurrentModel();
    }

    @Override
    public void setFocus()
    {
        super.setFocus();
        // The canvas takes the focus so that keyboard navigation of the graph works as soon as the
        // view is activated.
        _viewer.getControl().setFocus();
    }

    /**
     * Gives the keyboard focus back to the graph, after a toolbar button has taken it.
     */
    public void forceFocus()
    {
        // forceFocus puts the focus on the canvas itself, rather than letting it pass to a child
        // as setFocus may.
        _viewer.getControl().forceFocus();
    }

    /**
     * The print action reads the graphical viewer from this adapter.
     */
    @Override
    public Object getAdapter(Class clazz)
    {
        // The class objects are compared by identity; any other adapter request goes to the
        // superclass.
        if (clazz == GraphicalViewer.class)
            return _viewer;
        return super.getAdapter(clazz);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Clearing the set drops the parts of the disposed viewer. The view is removed from the
        // map by value, which finds its entry without needing the window.
        _selectedParts.clear();
        _overviewMap.values().remove(this);
    }

    @Override
    protected String getContextId()
    {
        return OVERVIEW_CONTEXT_ID;
    }

    @Override
    protected IModelListener getModelListener()
    {
        return _modelListener;
    }

    @Override
    protected void resetModel(IPageFlowModel oldModel)
    {
        // The listener moves with the model: it is removed from the old model first, so an old
        // model no longer triggers rebuilds of this view.
        if (oldModel != null)
            oldModel.removeListener(_modelListener);
        if (_model != null)
            _model.addListener(_modelListener);

        // A null model clears the project info and the toolbar's page flow list through
        // updateProjectInfo.
        updateProjectInfo(_model == null ? null : PageFlowManager.getPageFlowProject(_model.getProject()));
        _toolbarPane.setActivePageFlow(_model);
        // The graph is rebuilt last, once the listener and the toolbar follow the new model.
        refreshGraph();
    }

    @Override
    protected void updateProjectInfo(PageFlowProject project)
    {
        super.updateProjectInfo(project);
        _toolbarPane.setProjectPageFlows(project != null ? project.getPageFlowFiles() : null);
    }

    /**
     * Notification that the set of page flows in the given project may have changed.
     */
    public void pageFlowProjectChanged(PageFlowProject pfp)
    {
        // Nothing happens unless the view is interested in this project. Both the shown page flow
        // and the toolbar's list are refreshed, because the project's set of files may have
        // changed.
        if (interestedInPageFlowProject(pfp))
        {
            updateCurrentModel();
            _toolbarPane.setProjectPageFlows(pfp.getPageFlowFiles());
        }
    }

    /**
     * Rebuilds the whole graph from the current model (the part factory then clears the link
     * labels and refreshes the toolbar), keeping the selected elements that still exist and a
     * fit-to-window zoom.
     */
    private void refreshGraph()
    {
        // Selections are remembered as object ids rather than objects, so they can be found again
        // through getModelObjectById after the rebuild. They are kept only when the old contents
        // show the same model.
        List<String> selIds = new ArrayList<String>();
        if (_viewer.getContents() != null && _viewer.getContents().getModel() == _model)
        {
            for (IModelObject mo : getSelection())
            {
                // A disposed object's id is skipped, e.g. an action that the update just deleted.
                if (!mo.isDisposed())
                    selIds.add(((IPageFlowModelObject) mo).getObjectId());
            }
        }
        // Deselecting first lets the parts drop their highlights while their links are intact.
        _viewer.deselectAll();
        // setContents discards every part and builds new ones from the model through the part
        // factory.
        _viewer.setContents(_model);

        for (String id : selIds)
        {
            // If the model no longer holds the id, or its object has no part, the registry lookup
            // gives no EditPart and that selection is dropped.
            Object part = _viewer.getEditPartRegistry().get(_model.getModelObjectById(id));
            if (part instanceof EditPart)
                _viewer.appendSelection((EditPart) part);
        }

        // Fit-to-window depends on the size of the graph, so it is computed again for each new
        // graph; a percentage zoom carries over unchanged.
        if (ZoomAction.FIT_TO_WINDOW.equals(_currentZoomLevel))
        {
            // flush runs the pending layout first, so that FIT_ALL measures the new figures rather
            // than stale bounds.
            _viewer.flush();
            getZoomManager().setZoomAsText(ZoomManager.FIT_ALL);
        }
    }

    @Override
    public IModelObject[] getSelection()
    {
        // Keeps the viewer's selection order and skips parts that are not OverviewEditPart; before
        // the viewer exists the result is an empty array.
        List<IModelObject> sels = new ArrayList<IModelObject>();
        if (_viewer != null)
        {
            for (Object part : _viewer.getSelectedEditParts())
            {
                if (part instanceof OverviewEditPart)
                    sels.add(((OverviewEditPart) part).getPageFlowModelObject());
            }
        }
        return sels.toArray(new IModelObject[0]);
    }

    /**
     * Called by the selection policy when a part becomes the primary selection: its neighbourhood
     * is highlighted.
     */
    public void selectionOccurred(OverviewEditPart part)
    {
        // The set keeps insertion order and ignores a part that is selected twice.
        _selectedParts.add(part);
        part.highlightNeighborhood(true);
    }

    /**
     * Called by the selection policy when a part is deselected: its neighbourhood loses the
     * highlight, except where another selected part keeps it.
     */
    public void deselectionOccurred(OverviewEditPart part)
    {
        _selectedParts.remove(part);
        part.highlightNeighborhood(false);
    }

    /**
     * Whether the node is next to (linked to, or an end of) a selected part other than the given
     * one.
     */
    public boolean isNeighborOfSelectedPart(OverviewEditPart part, OverviewNodePart node)
    {
        // For each other selected part, the node counts as a neighbour when one of its connections
        // is that part (a selected link) or ends at it. E.g. with node A linked to node B by L and
        // B selected, asking about A returns true, because L is among A's source connections and
        // L's target is B.
        for (OverviewEditPart sel : _selectedParts)
        {
            // Skipping the given part lets a part that is being deselected ask whether some other
            // selection still covers the node.
            if (sel == part)
                continue;
            for (Object conn : node.getSourceConnections())
            {
                if (conn == sel || ((ConnectionEditPart) conn).getTarget() == sel)
                    return true;
            }
            for (Object conn : node.getTargetConnections())
            {
                if (conn == sel || ((ConnectionEditPart) conn).getSource() == sel)
                    return true;
            }
        }
        return false;
    }

    public ScrollingGraphicalViewer getViewer()
    {
        return _viewer;
    }

    public FigureCanvas getMainFigureCanvas()
    {
        return (FigureCanvas) _viewer.getControl();
    }

    public OverviewToolbarPane getToolbarPane()
    {
        return _toolbarPane;
    }

    /**
     * The part of the page flow model, or null when no page flow is shown.
     */
    public PageFlowModelPart getPageFlowModelPart()
    {
        return (PageFlowModelPart) _viewer.getContents();
    }

    public FreeformLayer getLinkLabelLayer()
    {
        return _linkLabelLayer;
    }

    public OverviewLabelLayoutManager getLabelLayoutManager()
    {
        return _labelLayoutManager;
    }

    public IAction getPrintAction()
    {
        return _printAction;
    }

    /**
     * The name proposed for an exported image: the page flow file's name without extension.
     */
    public String getDefaultImageFileName()
    {
        // E.g. a page flow at /proj/src/foo/FooController.java gives FooController.
        return _model.getFile().getFullPath().removeFileExtension().lastSegment();
    }

    /**
     * Disables or enables the whole view, toolbar and graph, while the model is being edited.
     */
    public void setEnabled(boolean enabled)
    {
        // Disabling the parent composite stops input to every child control, so the toolbar and
        // the canvas are both blocked.
        _main.setEnabled(enabled);
    }

    public boolean isTracingEnabled()
    {
        return _tracingEnabled;
    }

    public void setTracingEnabled(boolean tracingEnabled)
    {
        _tracingEnabled = tracingEnabled;
        // The model part is null when no page flow is shown; the flag is still stored and the
        // toolbar is still updated.
        if (getPageFlowModelPart() != null)
            getPageFlowModelPart().graphTracingPropertyUpdated(tracingEnabled);
        _toolbarPane.updateToolItems();
    }

    public boolean getLabelDisplayed()
    {
        return _labelDisplayed;
    }

    public void setLabelDisplayed(boolean labelDisplayed)
    {
        _labelDisplayed = labelDisplayed;
        if (getPageFlowModelPart() != null)
            getPageFlowModelPart().labelPropertyUpdated(labelDisplayed);
        _toolbarPane.updateToolItems();
    }

    public boolean isLayoutWestToEast()
    {
        return _layoutWestToEast;
    }

    /**
     * Lays the graph out again, west to east or north to south.
     */
    public void setLayout(boolean westToEast)
    {
        _layoutWestToEast = westToEast;
        // The new label layout manager is in place before the figure is invalidated, so anything
        // that asks getLabelLayoutManager during the relayout gets the new direction.
        _labelLayoutManager = OverviewLabelLayoutManagerFactory.getOverviewLabelLayoutManager(westToEast);
        if (getPageFlowModelPart() != null)
        {
            // invalidate followed by validate lays the graph out again right away rather than
            // waiting for the next update cycle.
            getPageFlowModelPart().getFigure().invalidate();
            getPageFlowModelPart().getFigure().validate();
        }
        _toolbarPane.updateToolItems();
    }

    private ZoomManager getZoomManager()
    {
        // The root part set in createPartControl is a ScalableFreeformRootEditPart, so this cast
        // holds.
        return ((ScalableFreeformRootEditPart) _viewer.getRootEditPart()).getZoomManager();
    }

    /**
     * The zoom now applied, as text ("150%").
     */
    public String getZoomLevel()
    {
        return getZoomManager().getZoomAsText();
    }

    /**
     * Records the zoom level just applied and shows it in the toolbar. Fit-to-window is applied
     * again whenever the graph is rebuilt.
     */
    public void setCurrentZoomLevel(String zoomLevel)
    {
        _currentZoomLevel = zoomLevel;
        // Fit-to-window is shown under its own name, because the zoom manager would report only
        // the resulting percentage; any other level is shown as the manager's text, e.g. 75%.
        _toolbarPane.setCurrentZoomLevel(ZoomAction.FIT_TO_WINDOW.equals(zoomLevel) ? zoomLevel : getZoomLevel());
    }

    /**
     * The centre of the graph canvas, relative to the canvas.
     */
    public Point getCenterPoint()
    {
        Rectangle r = getMainFigureCanvas().getClientArea();
        // Halves in integer arithmetic: a 301 by 200 client area at 0,0 gives the point 150,100.
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /**
     * Shows the menu at a location relative to the graph canvas.
     */
    public void displayContextMenu(int x, int y, Menu menu)
    {
        // Menus are placed in display coordinates, so the canvas-relative point is converted
        // first.
        menu.setLocation(getMainFigureCanvas().toDisplay(x, y));
        menu.setVisible(true);
    }

    /**
     * The menu of the empty canvas: new page flow or shared flow when no page flow is shown,
     * otherwise the zoom levels and the display toggles.
     */
    public Menu getCanvasContextMenu()
    {
        FigureCanvas canvas = getMainFigureCanvas();
        // With no page flow shown, the menu offers creation instead of view settings.
        if (_model == null)
            return PopupContentsSvc.get().getCanvasPopupContents(canvas);

        Menu menu = new Menu(canvas);
        for (String zoomLevel : ZOOM_LEVELS)
            addMenuItem(menu, SWT.PUSH, new ZoomAction(this, zoomLevel));
        // Fit-to-window comes after the percentages, under its own menu constant.
        addMenuItem(menu, SWT.PUSH, new ZoomAction(this, ZoomAction.FIT_TO_WINDOW_CONTEXT_MENU));
        new MenuItem(menu, SWT.SEPARATOR);
        addMenuItem(menu, SWT.CHECK, new ToggleGraphTracingAction(this)).setSelection(_tracingEnabled);
        addMenuItem(menu, SWT.CHECK, new ToggleShowLabelAction(this)).setSelection(_labelDisplayed);
        // The direction item is checked for the vertical layout, matching the inverted preference.
        addMenuItem(menu, SWT.CHECK, new ToggleGraphDirectionAction(this)).setSelection(!_layoutWestToEast);
        return menu;
    }

    /**
     * The menu of one selected element: its menu provider's menu, then the jump to the flow
     * editor. Null when the element has no menu provider.
     */
    public Menu getPageFlowElementContextMenu(IPageFlowModelObject pfmObj)
    {
        IMenuProvider menuProv = (IMenuProvider) pfmObj.getAdapter(IMenuProvider.class);
        if (menuProv == null)
            return null;

        // The rename driver is set before the provider builds the menu, so that a rename chosen
        // from it knows where the name is on screen.
        setRenameDriver(pfmObj);
        Menu menu = menuProv.getPopupContents(getMainFigureCanvas(), pfmObj, _model);
        new MenuItem(menu, SWT.SEPARATOR);
        addMenuItem(menu, SWT.PUSH, new JumpToFlowEditorAction(this));
        return menu;
    }

    /**
     * The menu of several selected elements: remove them.
     */
    public Menu getMultiSelectContextMenu()
    {
        Menu menu = new Menu(getMainFigureCanvas());
        // RemoveAction receives every selected object, and the item is added whether or not the
        // action is enabled.
        addMenuItem(menu, SWT.PUSH, new RemoveAction(getSelection()));
        return menu;
    }

    private static MenuItem addMenuItem(Menu menu, int style, Action action)
    {
        MenuItem mi = new MenuItem(menu, style);
        new WidgetSelectionAdapter(mi, action);
        return mi;
    }

    /**
     * Gives the element the place of its name on screen, where a rename from its menu edits it.
     */
    private void setRenameDriver(IPageFlowModelObject pfmObj)
    {
        Object part = _viewer.getEditPartRegistry().get(pfmObj);
        if (!(part instanceof GraphicalEditPart))
            return;

        IFigure fig = ((GraphicalEditPart) part).getFigure();
        // For a link, the visible label marks the name. A hidden label, e.g. with link labels
        // switched off, falls back to the connection's own bounds.
        Label linkLabel = fig instanceof OverviewLinkFigure ? ((OverviewLinkFigure) fig).getLinkLabel() : null;
        if (linkLabel != null && linkLabel.isVisible())
            fig = linkLabel;
        // A label gives only its text bounds; other figures give a copy of their bounds, because
        // translateToAbsolute changes the rectangle in place.
        org.eclipse.draw2d.geometry.Rectangle r = fig instanceof Label ? ((Label) fig).getTextBounds()
                : fig.getBounds().getCopy();
        // Converts to the canvas's coordinates, with zoom and scrolling applied.
        fig.translateToAbsolute(r);

        FigureCanvas canvas = getMainFigureCanvas();
        org.eclipse.swt.graphics.Point textLoc = canvas.toDisplay(r.x, r.y);
        org.eclipse.swt.graphics.Point canvasLoc = canvas.toDisplay(0, 0);
        Rectangle clientArea = canvas.getClientArea();
        // Both rectangles are in display coordinates: the area of the name and the visible area of
        // the canvas.
        pfmObj.setUserObject(RenameAction.RenameDriver.class, new RenameAction.RenameDriver(
                new Rectangle(textLoc.x, textLoc.y, r.width, r.height),
                new Rectangle(canvasLoc.x, canvasLoc.y, clientArea.width, clientArea.height)));
    }

    /**
     * Removes the selected elements that can be removed; used by the toolbar's delete button.
     */
    public class OverviewRemoveAction extends Action
    {
        public void run()
        {
            RemoveAction ra = new RemoveAction(getSelection());
            // Unlike the multi-select menu item, the toolbar button runs the removal only when the
            // action reports that it is enabled.
            if (ra.isEnabled())
                ra.run();
        }
    }
}
