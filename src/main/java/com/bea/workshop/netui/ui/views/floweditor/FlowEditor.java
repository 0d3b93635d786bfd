package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.core.pageflow.model.PageFlowEventAdapter;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.views.AbstractPageFlowView;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectableNode;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.IClassFileEditorInput;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * FlowEditor is the View which will display several panels for information about nodes like
 * JSPs, Struts Actions, Exception Handlers.
 *
 */
public class FlowEditor extends AbstractPageFlowView
{
    public static final int    BORDER_WIDTH = 9;    // pixels
    public static final String VIEW_ID      = "com.bea.wlw.netui.ui.views.floweditor.FlowEditor"; //$NON-NLS-1$

    public static final String NEW_EXCEPTION_KEY = "ExceptionKey";
    private static final String FLOW_EDITOR_CONTEXT_ID = "com.bea.workshop.netui.ui.views.flowEditor.context";

    
    private Canvas        _main;
    
    UpstreamPane _up;
    DownstreamPane       _down;

    //
    // These are the main three panes for the FlowEditor.
    //
    private FocalNodePane      _focalNodePane;
    
    /**
     * Pane that shows the paths for the focal node.
     */
    private PathComposite      _flowPathNavigator;
    
    /**
     * Pane that lists the page flows of the project.
     */
    private PageFlowNavigatorPane _pageFlowNavigator;
    
    private FigureCanvas _navigationPaneSeparator;
    
    private FigureCanvas _upstreamCanvas;
    private FigureCanvas    _downstreamCanvas;
    
    private ScrolledComposite _scrolledComposite;
    private Composite _contentPane;    
    private HeaderPane _headerPane;
    private FlowEventHandler _eventHandler = new FlowEventHandler();
    private ISelectionListener _sourceSelectionListener = null;


    //
    // This is an empty list of links returned whenever there are no links
    //
    static final List< ? extends ILink> EMPTY_LINK_LIST     = new ArrayList<ILink>();

    //
    // This holds the selection state for all models and is indexed by the model
    //
    private Map<IPageFlowModel, SelectionInfo>  _selectionState = new WeakHashMap<IPageFlowModel, SelectionInfo>();

    //
    // The FlowEditor of each workbench window
    //
    private static Map<IWorkbenchWindow, FlowEditor>           _flowEditorMap            = new HashMap<IWorkbenchWindow, FlowEditor>();

    private SelectionManager                    _selectionManager         = new SelectionManager(this);
    
    private FlowEditorPartListener             _flowEditorPartListener   = new FlowEditorPartListener();
    private boolean _hasFocus = false;

    

    protected class NavigatorPaneState {
        private boolean _collapsed = false;
        
        protected boolean isCollapsed() { return _collapsed; }
        protected void setCollapsed(boolean c) { this._collapsed = c; }
    }
    
    protected NavigatorPaneState PageFlowNavigatorState = new NavigatorPaneState();
    protected NavigatorPaneState FlowPathNavigatorState = new NavigatorPaneState();
    

    //
    // This will keep the Overview Panel and the FlowEditor synchronized in terms of Selection
    //
    private OverviewSyncSelectionListener _overviewSelectionListener = new OverviewSyncSelectionListener();

    /**
     * Return the global FlowEditor for the active workbench.
     * 
     * @return the global FlowEditor for the active workbench.
     */
    public static FlowEditor get()
    {
        FlowEditor requested = FlowEditor.getFlowEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        // This is checked only with assertions enabled. Otherwise null is returned when the active
        // window has no FlowEditor.
        assert requested != null;
        return requested;
    }

    public static FlowEditor getFlowEditor(IWorkbenchWindow window)
    {
    	return _flowEditorMap.get(window);
    }

    public static boolean isOpen(IWorkbenchWindow window)
    {
    	return (getFlowEditor(window) != null);
    }
    
    public SelectionManager getSelectionManager() {
        return _selectionManager;
    }

    public Composite getMainComposite() {
        return _main;
    }

    public PathComposite getPathPane() {
        return _flowPathNavigator;
    }
    
    public static Dimension getMinimumSize() 
    {
        return new Dimension(665, 168);
    }
    
    /**
     * Called from the Overview to make the FlowEditor synchronized with whatever has just been selected on the
     * Overview.
     * 
     * @param pfmObj model object that has been selected in the Overview
     */
    public void synchronizeSelectionFromOverview(IPageFlowModelObject pfmObj) 
    {
        assert pfmObj != null;
        _overviewSelectionListener.selectModelObjectFromOverview(pfmObj);
    }


    private void addComponents()
    {

    	//
    	// Create the scrolled composite and expand both vertical and horizontal
    	//
        _scrolledComposite = new ScrolledComposite(_main, SWT.H_SCROLL);
        _scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        _scrolledComposite.setExpandHorizontal(true);
        _scrolledComposite.setExpandVertical(true);    
        _scrolledComposite.setAlwaysShowScrollBars(true);
        
        
        //
        // Create the overall content pane
        //
        _contentPane = new Composite(_scrolledComposite, SWT.NONE);
        _contentPane.setLayout(FlowEditor.newZeroMarginGridLayout(1, true));
        _scrolledComposite.setContent(_contentPane);


        //
        // Create the navigation panes.
        //
        addNavigationPane();
        
        
        Canvas bottom = new Canvas(_contentPane, SWT.NONE);

        //
        // Setup a LayoutData
        //
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 0;
        gd.horizontalIndent = 0;
        gd.horizontalSpan = 1;
        bottom.setLayoutData(gd);
        
        //
        // The bottom is now seven columns
        //
        bottom.setLayout(FlowEditor.newZeroMarginGridLayout(7, true));
        
        //
        // Create the header
        //
        _headerPane = new HeaderPane(this, bottom);
        
        
        
        //
        // Create the seperator line
        //
        Canvas separator = new Canvas(bottom, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 7;
        gd.heightHint = 1;
        separator.setLayoutData(gd);
        
        
        //
        // Add the paint listener so that we can make the line the correct color
        //
        separator.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e)
            {
                GC gc = e.gc;
                // The GC colors are saved and restored, so the 1-pixel line does not change the
                // colors other painting sees.
                Color curBg = gc.getBackground();
                Color curFg = gc.getForeground();
                Rectangle r1 = separator.getBounds();
                gc.setForeground(FlowEditorConstants.ARROW_FILL_COLOR);
                gc.setLineWidth(1);
                gc.drawLine(0, 0, r1.width, 0);
                gc.setBackground(curBg);
                gc.setForeground(curFg);
            }
        });
        
        
        
        //
        // This is the composite that contains the canvas so that there can be a minimum size placed on the
        // figure canvas
        //
        //  TODO: See if there is a better way to do this w/o having the slider
        Composite upstreamComposite = new Composite(bottom, SWT.NONE);

        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        upstreamComposite.setLayoutData(gd);
        upstreamComposite.setLayout(FlowEditor.newZeroMarginGridLayout(2, false));
        
        
        //
        // Create the slider (ScrolledCompositer with no visible scroll bars)
        //
        ScrolledComposite slider = new ScrolledComposite(upstreamComposite, SWT.V_SCROLL);
        
        // This is a zero-width scrolled composite whose only use is its vertical scroll bar, which
        // UpstreamPane receives below.
        slider.setSize(0, 10);
        slider.setAlwaysShowScrollBars(true);
        slider.setMinSize(0, 10);
        Label l = new Label(slider, SWT.NONE);
        l.setBounds(0, 0, 0, 0);
        l.setBackground(ColorConstants.white);
        
        slider.setContent(l);
        
        gd = new GridData(GridData.FILL_VERTICAL);
        gd.verticalIndent = 0;
        gd.horizontalIndent = 0;
        // With a width hint and minimum width of 0, the slider takes no horizontal space in the
        // upstream column.
        gd.widthHint = 0;
        gd.minimumWidth = 0;        // The critical part
        slider.setLayoutData(gd);
        


        //
        // Now create the canvas for figures
        //
        _upstreamCanvas = new NetuiFigureCanvas(upstreamComposite);

        _upstreamCanvas.getViewport().setContentsTracksHeight(true);
        _upstreamCanvas.getViewport().setContentsTracksWidth(true);

        gd = new GridData(GridData.FILL_BOTH);
        _upstreamCanvas.setLayoutData(gd);

        _upstreamCanvas.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_UPSTREAM);
        
        _up = new UpstreamPane(this, _upstreamCanvas, slider.getVerticalBar());

        _focalNodePane = new FocalNodePane(this, bottom);

        _downstreamCanvas = new NetuiFigureCanvas(bottom);
        _downstreamCanvas.getViewport().setContentsTracksHeight(true);
        _downstreamCanvas.getViewport().setContentsTracksWidth(true);

        _downstreamCanvas.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_DOWNSTREAM);
        
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        _downstreamCanvas.setLayoutData(gd);

        _down = new DownstreamPane(this, _downstreamCanvas);

        _headerPane.setUpstreamPane(_up);
        _headerPane.setDownstreamPane(_down);
       
        
        //
        // Ensure that we never resize smaller than the minimum content size
        //
        _scrolledComposite.setMinSize(650, 100);
    }
    
    private void addNavigationPane() {
        // A navigator is created only while it is expanded. The separator is added only when at
        // least one navigator is shown.
        if (needsNaviationPane()) {
            if (!PageFlowNavigatorState.isCollapsed()) {
                _pageFlowNavigator = new PageFlowNavigatorPane(this, _contentPane);
            }
 
            if (!FlowPathNavigatorState.isCollapsed()) {
                _flowPathNavigator = new PathComposite(this, _contentPane);
            }
        
            createNavigationPaneSeparator(_contentPane);
        }
    }
    
    private void createNavigationPaneSeparator(Composite parent) {
        _navigationPaneSeparator = new FigureCanvas(parent, SWT.H_SCROLL);
        _navigationPaneSeparator.setBackground(FlowEditorConstants.NAV_PANE_SEPARATOR_COLOR);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        _navigationPaneSeparator.setLayoutData(gd);
        
        Figure content = new Figure();
        content.setLayoutManager(new XYLayout());
        _navigationPaneSeparator.setContents(content);
        
        Figure ff = new Figure();
        // With XYLayout, a width of -1 takes the figure's preferred width. The height is fixed at
        // 1 pixel.
        content.add(ff, new org.eclipse.draw2d.geometry.Rectangle(0,0,-1, 1));
    }
    
    private boolean needsNaviationPane() {
        return !PageFlowNavigatorState.isCollapsed() || !FlowPathNavigatorState.isCollapsed();
    }
    
    public Color getBackground() {
        return _main.getBackground();
    }
    
    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        
        //
        // Add this editor to the flow editor map
        //
        _flowEditorMap.put(getSite().getWorkbenchWindow(), this);

        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        
        help.setHelp(parent, NetuiUIPlugin.getPluginID() + ".page_flow_editor_context");
        
        _main = new Canvas(parent, SWT.NONE);
        
        _main.setLayout(newZeroMarginGridLayout(1, true));

        _main.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_MAIN);

        addComponents();
        updateCurrentModel();

        // The listener is kept in a field so dispose can remove it from the page.
        getSite().getPage().addPostSelectionListener(_sourceSelectionListener = new ISelectionListener()
        {
            public void selectionChanged(IWorkbenchPart part, ISelection selection)
            {
                FlowEditor.this.setSelectionFromEditor(part, selection);
            }
        });

        getSite().getPage().addPartListener(_flowEditorPartListener);
        
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(_overviewSelectionListener);
    }

    public void setFocus()
    {
        super.setFocus();

        _main.setFocus();
        _main.redraw();

        _hasFocus = true;
    }
    
    protected String getContextId()
    {
        return FLOW_EDITOR_CONTEXT_ID;
    }


    /**
     * Figure out the area of the displayed part/section of the original scrolledComposite.
     * 
     * @return the real location of the displayed part
     */
    Rectangle getClientArea()
    {
        // The client area is relative to the scrolled composite. It is converted to display
        // coordinates so it can be compared with bounds from other controls.
        Rectangle r = _scrolledComposite.getClientArea();
        Point dp = _scrolledComposite.toDisplay(r.x, r.y);
       
        return new Rectangle(dp.x, dp.y, r.width, r.height);
    }
    
    
    /**
     * bounds must be in display coordinates, the same space getClientArea returns. Example: with
     * the client area at x=100 and width 400, bounds at x=50 and width 100 give diff=50, and the
     * origin moves left by 50, never below 0. Bounds at x=450 and width 100 end at 550, so the
     * origin moves right by 50.
     */
    public void scrollToFitRectangle(Rectangle bounds)
    {
        Rectangle clientArea = getClientArea();
        int clientAreaEndX = clientArea.x + clientArea.width;;
        int boundsEndX = bounds.x + bounds.width;;
        
        Point origin = _scrolledComposite.getOrigin();
        
        
        //
        // Check for internal containment
        //
        if ((bounds.x > clientArea.x) && (boundsEndX < clientAreaEndX)) {
            return;
        }

        
        //
        // Check for left containment
        //
        int diff = clientArea.x - bounds.x;

        if (diff > 0) {
            _scrolledComposite.setOrigin(Math.max(0, origin.x - diff), origin.y);
        }
        
        //
        // Check for right containment
        //
        else {
            diff = boundsEndX - clientAreaEndX;
            
            _scrolledComposite.setOrigin(origin.x + diff, origin.y);
        }
    }
    
    public boolean hasFocus()
    {
        return _hasFocus; 
    }

    //
    // Finds the 'begin' action for this model.
    //
    // A 'begin' action with a blank form class is preferred; otherwise the first 'begin' action found is used
    //
    IAction getBeginAction()
    {
        //
        // If the model is null, bail out
        //
        if (_model == null) {
            return null;
        }

        IAction begAction = null;
        for (IAction act : _model.getActions()) {
            // Actions are matched by the exact name "begin". For example, with two begin actions
            // where only the second has an empty form class, the second is returned.
            if (act.getName().equals("begin")) {
                
                //
                // If this begin action has no form class, use it right away
                //
                if (StringUtil.isEmpty(act.getFormClass())) {
                    return act;
                }
                
                //
                // If not, then set the begin action, first match wins
                //
                if (begAction == null) {
                    begAction = act;
                }
            }
        }
        
        return begAction;
    }
    

    
    @Override
    protected void resetModel(IPageFlowModel oldModel)
    {
        if (oldModel != null) {
            oldModel.removeListener(_eventHandler);
            _selectionManager.reset();
        }

        if (_model != null) {
            _model.addListener(_eventHandler);
            
            // If the model is not yet updated or not valid, the focal node cannot be chosen now.
            // The first ModelUpdateFinished event chooses it instead.
            if (!(_model.hasBeenUpdated() && _model.isValidState())) {
                _eventHandler._listenForFirstUpdate = true;
            }
            
            setFlowEditorSelection();
            
            
            //
            // If a JSP is being edited, synchronize with that page
            //
            if ((oldModel == null) && (_currentlyEditedFile != null)) {
                String ext = _currentlyEditedFile.getProjectRelativePath().getFileExtension();
                if (JSPCorePlugin.isJSPExtension(ext)) {
                    setSynchWithSourceToPage(_currentlyEditedFile.getName());
                }
            }
        } else {
            setFocalNode((IPageFlowModelObject)null);
        }

        updateProjectInfo(_model == null ? null : PageFlowManager.getPageFlowProject(_model.getProject()));
 
        // The navigator exists only while its pane is expanded. This check guards every use of
        // _pageFlowNavigator.
        if (!PageFlowNavigatorState.isCollapsed()) {
            _pageFlowNavigator.setActivePageFlow(_model);
        }
    }
    
    
    /**
     * Sets the initial focal node in the FlowEditor based upon any prior state or selection info.  Called in various cases
     * like when we switch perspectives and the FlowEditor needs to become re-synchronized
     */
    private void setFlowEditorSelection() 
    {
        SelectionInfo selectionInfo = _selectionState.get(_model);
        IPageFlowModelObject initialFocalNode = getInitialNode();
        
        if (selectionInfo != null) {
            IPageFlowModelObject wouldBeFocalNode = null;
            IPageFlowModelObject selectedNode = null;

            // A saved focal id counts only if it still resolves to a live object in the current
            // model. Otherwise the initial node is used.
            if (selectionInfo._focalNodeId != null) {
                wouldBeFocalNode = _model.getModelObjectById(selectionInfo._focalNodeId);
                
                if (wouldBeFocalNode != null && ! wouldBeFocalNode.isDisposed()) {
                    initialFocalNode = wouldBeFocalNode;
                }
            }
        }
        
        setFocalNode(initialFocalNode);
    }

    /**
     * Sets a new focal node.
     * 
     * @param pfmObj new model object for the focal node
     */
    public void setFocalNode(IPageFlowModelObject pfmObj)
    {
        setFocalNode(pfmObj, false);
    }

    /**
     * Internally sets a new focal node - this is the central point for setting the focal node.
     *   - Clear the selection and tell the header about the new focal node
     *   - Set new nodes for center, upstream, downstream
     *   - Update the path navigator if it is shown
     *   - Restore the previous selection if requested
     *     
     * @param pfmObj new model object for the focal node, may be null
     * @param reselect whether the current selection should be restored afterwards
     */
    public void setFocalNode(IPageFlowModelObject pfmObj, boolean reselect)
    {
    	// The selection ids must be read before clearSelection below discards them. They are ids,
    	// not objects, so they can still be resolved after the panes are refilled.
    	Pair<String, String> curSelEls = reselect ? _selectionManager.getCurrentSelectionModelObjectIds() : null;
    	
        clearSelection(); 
        removePageModelListeners();

        _headerPane.newFocalNode(pfmObj);

        //
        // Handle Null model object value
        //
        if (pfmObj == null) {
            _focalNodePane.setFocalNode(null);
            _up.setLinks(EMPTY_LINK_LIST);
            _down.setLinks(EMPTY_LINK_LIST);
        }
        
        //
        // Fill in any info now
        //
        else {
            _focalNodePane.setFocalNode(pfmObj);
            
            if (pfmObj instanceof ILinkDestination) {
                _up.setLinks(((ILinkDestination)pfmObj).getIncomingLinks());
            }
            else{
                _up.setLinks(EMPTY_LINK_LIST);
            }
            
            _down.setLinks(getDownstreamLinks(pfmObj));
        }
        
        //
        // Update the NavigationPane
        //
        if (!FlowPathNavigatorState.isCollapsed()) {
            _flowPathNavigator.setPathsFor(pfmObj);
        }
        
        // Reselecting is skipped when the focal node is null, because there are no panes with
        // elements to select.
        if (pfmObj != null && curSelEls != null) {
        	_selectionManager.setSelectedElement(curSelEls);
        }
    }

    /**
     * Return a list of outgoing links for this pfm object
     * 
     * @param pfmObj input object
     * @return list with no outgoing links (if none) or the list of outgoing links for a given ILinkOrigin
     */
    public List< ? extends ILink> getDownstreamLinks(IPageFlowModelObject pfmObj)
    {
        return (pfmObj instanceof ILinkOrigin) ? ((ILinkOrigin)pfmObj).getOutgoingLinks(): EMPTY_LINK_LIST;
    }


    /*
     * @see com.bea.workshop.common.model.IModelViewer#getSelection()
     */
    public IModelObject[] getSelection()
    {
        ISelectable curSelection = _selectionManager.getCurrentSelection();
        
        if (curSelection == null) {
            return new IModelObject[0];
        }
        
        return new IModelObject[] { curSelection.getModelObject() };
    }
    
    @Override
    protected void clearSelection()
    {
        _selectionManager.clearSelection();
        super.clearSelection();
    }
    
    @Override
    protected ISourceReference<? extends ASTNode> getAssociatedSourceReference(IModelObject modelObject)
    {
        // Only these three kinds take their source from the link. The current selection must be a
        // node whose link's model object is an ISourceReference; the asserts check this only when
        // assertions are enabled.
        if (!( modelObject instanceof IReturnAction || modelObject instanceof INavigateTo || modelObject instanceof IUnspecifiedPathDestination )) {
            return null;
        }
        
        ISelectable curSelection = _selectionManager.getCurrentSelection();
        assert ( curSelection instanceof ISelectableNode);
        ISelectableNode selNode = (ISelectableNode)curSelection;
        assert ( selNode.getModelObject() == modelObject);
        IPageFlowModelObject associatedLink = selNode.getSelectableLink().getModelObject();
        assert ( associatedLink instanceof ISourceReference);
        return (ISourceReference<? extends ASTNode>)associatedLink;
    }
    
    @Override
    protected void saveSelection()
    {
        if (_model != null) {
            _selectionState.put(_model, new SelectionInfo());
        }
    }

    @Override
    protected IModelListener getModelListener() {
        return  _eventHandler;
    }
    
    @Override
    protected void updateProjectInfo(PageFlowProject project)
    {
        super.updateProjectInfo(project);
        
        if (!PageFlowNavigatorState.isCollapsed()) {
            
            assert _pageFlowNavigator != null;
            // A null project gives the navigator a null list of page flows.
            _pageFlowNavigator.setProjectPageFlows(project != null ? project.getPageFlowFiles() : null);
        }
    }

    @Override
    protected void focusLost()
    {
        _hasFocus = false;
        super.focusLost();
        _selectionManager.viewHasLostFocus();
    }

    @Override
    protected void focusGained()
    {
        _hasFocus = true;
        _selectionManager.viewHasGainedFocus();
    }

    /**
     *  Notification of a changed PageFlowProject
     */
    public void pageFlowProjectChanged(PageFlowProject pfp)
    {
        if (!PageFlowNavigatorState.isCollapsed()) {
            assert _pageFlowNavigator != null;
            // The project is applied only when this view is interested in it and the page-flow
            // navigator is expanded.
            if (interestedInPageFlowProject(pfp)) {
                updateCurrentModel();
                _pageFlowNavigator.setProjectPageFlows(pfp.getPageFlowFiles());
            }
        }
    }
    

    public IPageFlowModelObject getFocalNode()
    {
        return _focalNodePane.getFocalNode();
    }

    /**
     * Figure out the node that should be the focalNode for this model, returns null if none exists.
     * This needs to ensure that it picks a valid state that is a real action that got parsed correctly.
     * 
     * @return a IPageFlowModelObject that is the intially focus Model Object, null if none exists.
     */
    private IPageFlowModelObject getInitialNode()
    {
        //
        // If the model is invalid return null
        //
        if (_model == null) {
            return null;
        }
        
        //
        //  Always start with the 'begin' action
        //
        IAction focalAction = getBeginAction();
        
        //
        // If a 'begin' action wasn't found, get all Actions
        //
        if (focalAction == null) {
            List<IAction> actions = _model.getActions();
            
            //
            // Loop through them all looking for an existing, non-shared, non-external Action to use
            //
            for (IAction action : actions) {
                // The first action that exists, is not external and is not shared wins. If none
                // qualifies, the first action in the list is used.
                if (action.artifactExists() && !action.isExternal() && !(action.isShared() )) {
                    focalAction = action;
                    break;
                }
                
                if (focalAction == null) {
                    focalAction = action;
                }
            }
        }
        
        //
        // Return the action if it was found!
        //
        if (focalAction != null) {
            return focalAction;
        }
        
        
        //
        // If no action was found, try for valid page
        //
        List<IPageReference> pages = _model.getPageReferences();
        IPageReference focalPage = null;
        
        // Pages are tried only when the model has no actions. The first existing, non-external
        // page wins, and otherwise the first page. With no actions and no pages the result is
        // null.
        for (IPageReference page : pages) {
          if (page.artifactExists() && !page.isExternal()) {
              return page;
          }
        
          if (focalPage == null) {
              focalPage = page;
          }
        }
        
        return focalPage;
    }
    
    /**
     * Called when the drop target gets the event for the data that was dragged
     *
     * @param event event holding all clue data needed to get details about what was dragged
     * @return non-null if there was object data associated with the drag
     */
    IPageFlowModelObject getDraggedModelObject(DropTargetEvent event)
    {
        String id = (String)event.data;
        // event.data must be a model object id, and it is resolved in the active window's
        // FlowEditor model.
        return FlowEditor.get().getModel().getModelObjectById(id);
    }

    
    /**
     * Check to see if this page flow is being modelled and even parsed as part of a Shared flow
     * 
     * @return whether or not is a valid shared flow
     */
    boolean isSharedFlow() {
        return (_model != null && _model.getController() != null && _model.getController().isSharedFlow());
    }

    @Override
    public void dispose()
    {
        // The superclass is disposed first, then listeners, panes and this window's registry
        // entry.
        super.dispose();
        
        _hasFocus = false;
        
        removePageModelListeners();
        
        IWorkbenchPartSite site = getSite();
        if(site != null) {
	        IWorkbenchPage page = site.getPage();
	        
	        if (page != null) {
	            if (_sourceSelectionListener != null) {
	                page.removePostSelectionListener(_sourceSelectionListener);
	            }
	        }
        }
        
        if(_headerPane != null) {
        	_headerPane.dispose();
        }
        
        _selectionState.clear();
        _selectionManager.dispose();
        
        // Iteration stops right after the remove. Continuing over the HashMap's entry set after
        // removing an entry would throw ConcurrentModificationException.
        for (Map.Entry<IWorkbenchWindow, FlowEditor> entry : _flowEditorMap.entrySet()) {
        	if(entry.getValue() == this) {
        		_flowEditorMap.remove(entry.getKey());
        		break;
        	}
        }
        
        if (_flowEditorPartListener != null) {
            getSite().getPage().removePartListener(_flowEditorPartListener);
        }
        
        // This removes the listener from whichever window is active at dispose time, which is the
        // same lookup createPartControl used when adding it.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().removeSelectionListener(_overviewSelectionListener);
    }
    
    public List<IPageFlowModelObject> getUpstreamNodes() 
    {
        IPageFlowModelObject focalNode = getFocalNode();
        List<IPageFlowModelObject> upstreamNodes = new ArrayList<IPageFlowModelObject>();
        if (focalNode instanceof ILinkDestination) {
            List<? extends ILink> upLinks = ((ILinkDestination)focalNode).getIncomingLinks();
            
            for (ILink link : upLinks) {
                upstreamNodes.add(link.getOrigin());
            }
        }
        
        return upstreamNodes;
    }
    
    public List<IPageFlowModelObject> getDownstreamNodes() 
    {
        IPageFlowModelObject focalNode = getFocalNode();
        
        List<IPageFlowModelObject> downstreamNodes = new ArrayList<IPageFlowModelObject>();
        
        List<? extends ILink> downLinks = FlowEditor.get().getDownstreamLinks(focalNode);
        
        for (ILink link : downLinks) {
            downstreamNodes.add(link.getDestination());
        }
        
        return downstreamNodes;
    }
    
    void collapsedStateChanged(final NavigatorPaneState pane) {

        pane.setCollapsed(!pane.isCollapsed());
       
        if (pane.isCollapsed()) {
            // The work is queued with asyncExec, so it runs after the current event returns rather
            // than inside it.
            _main.getDisplay().asyncExec(new Runnable() {
                public void run ()
                {
                    // The selection is kept as ids across the dispose and layout, then applied
                    // again by id.
                    final Pair<String, String> curSelEls = _selectionManager.getCurrentSelectionModelObjectIds();
                    
                    SelectionManager.get().clearSelection();
                    if (pane == PageFlowNavigatorState) {
                        _pageFlowNavigator._figureCanvas.dispose();
                        // Once the page-flow navigator is gone, the path navigator becomes the top
                        // pane, so its colors are reset.
                        if (!FlowPathNavigatorState._collapsed) {
                            _flowPathNavigator.setColorsForTopNavigationPane();
                        }
                    } else {
                        _flowPathNavigator._figureCanvas.dispose();
                    }
                    
                    _headerPane.collapsedStateChanged(pane);
                    _contentPane.layout(true);
                    
                    _selectionManager.setSelectedElement(curSelEls);
                }
            });

            return;
        } else {
            //
            // Completely rebuild the parts for the FlowEditor
            //
            _main.getDisplay().asyncExec(new Runnable() {
                public void run ()
                {
                    // Every child of _main is disposed and rebuilt here, so the selection is saved
                    // first and restored by id afterwards.
                    saveSelection();
                    
                    final Pair<String, String> curSelEls = _selectionManager.getCurrentSelectionModelObjectIds();
                    _selectionManager.clearSelection();
                    
                    for (Control c : _main.getChildren()) {
                        c.dispose();
                    }
                    
                    //
                    // Dispose the Header
                    //
                    _headerPane.dispose();
                    
                    addComponents();
                    
                    //
                    // Fake that the model is null so that the model is cleared
                    //
                    _model = null;
                    _main.layout(true);

                    updateCurrentModel();

                    _selectionManager.setSelectedElement(curSelEls);
                }
            });

            return;
        }

    }
    

    //
    //  Getters provided just for clarity. To get the independent panes.  This avoids putting a lot of
    //  recursive calls where you are traversing the containment tree.
    //

    public UpstreamPane getUpstreamPane() {
        return _up;
    }

    public DownstreamPane getDownstreamPane() {
        return _down;
    }
    

    public FocalNodePane getCenterPane() {
        return _focalNodePane;
    }

    //
    // Passes a source selection (a page or a position in Java source) on to the focal node pane.
    //
    private void setSelectionFromEditor(IWorkbenchPart part, ISelection selection) {

          if (_model == null) {
              // Without a model there is nothing to match, so the focal pane is told there is no
              // source position.
              _focalNodePane.sourceSelectionHasChanged(-1);
              return;
          }

          int offset = -1;
          
          if (part instanceof IEditorPart) {
              IEditorInput ei = ((IEditorPart) part).getEditorInput();
              if (ei instanceof IPathEditorInput) {
                  IPathEditorInput pei = (IPathEditorInput) ei;
                  IPath path = pei.getPath();
                  if (path == null) {
                      _focalNodePane.sourceSelectionHasChanged((IPageFlowModelObject)null);
                      return;
                  }

                  // Only the last path segment, the file name, is matched against page extensions.
                  // A match follows that page by name instead of by offset.
                  String str = path.segment(path.segmentCount() - 1);
                  for (String jspExt : JSPCorePlugin.ALL_PAGE_EXTENSIONS) {
                      if (str.endsWith(jspExt)) {
                          setSynchWithSourceToPage(str);
                          return;
                      }
                  }
              }
              
              IJavaElement currentEditorElement = null;
              if (selection instanceof ITextSelection) {
                  offset = ((ITextSelection) selection).getOffset();

                  currentEditorElement = getElementAt(ei, offset);
              }
              // An offset is kept only when it falls inside a method or type. Any other position,
              // or a selection that is not text, is reported as -1, meaning no source location.
              if (currentEditorElement instanceof IMethod) {
              } else if (currentEditorElement instanceof IType) {
              } else {
                  offset = -1;
              }
              
              _focalNodePane.sourceSelectionHasChanged(offset);
          }
      }
    
    
    private void setSynchWithSourceToPage(final String pageName) {
        if (_model.hasBeenUpdated()) {
            _focalNodePane.sourceSelectionHasChanged(_model.getPageReference(pageName));
            
        } else {
            // The model has no page references yet. This one-shot listener selects the page after
            // the first finished update and then removes itself.
            _model.addListener(new PageFlowEventAdapter() {
                public void modelUpdateFinished(ModelEvent evt) {
                    
                    if (_model != null) {
                        _model.removeListener(this);
                    } else {
                        IComponentModel model = evt.getModel();
                        assert model != null;
                        model.removeListener(this);
                    }
                    
                    if (_model != null) {
                        _focalNodePane.sourceSelectionHasChanged(_model.getPageReference(pageName));
                    }
                }
            });
        }
    }
    
    private IJavaElement getElementAt(IEditorInput input, int offset)
    {
        if (input instanceof IClassFileEditorInput) {
            try {
                return ((IClassFileEditorInput) input).getClassFile().getElementAt(
                        offset);
            } catch (JavaModelException ex) {
                LoggingService.logException(NetuiPlugin.getDefault(), ex);
            }
            return null;
        }
        IWorkingCopyManager manager = JavaPlugin.getDefault()
                .getWorkingCopyManager();
        ICompilationUnit unit = manager.getWorkingCopy(input);
        if (unit != null) {
            try {
                // A working copy that is not consistent is not queried, and the result is null.
                // Java model errors are logged and also give null.
                if (!unit.isConsistent()) {

                } else {
                    return unit.getElementAt(offset);
                }
            } catch (JavaModelException ex) {
                LoggingService.logException(NetuiPlugin.getDefault(), ex);
            }
        }
        return null;
    }

    
    /**
     * After an editor is closed we need to check and see if there are any other open editors.  If that is not the
     * case then we should nullify the state in the Flow Editor - otherwise the state might not reflect what
     * is actually open.
     */
    private void checkForOpenedDocuments() 
    {
        if (getFileBeingEdited() == null) {
            // The part listener can fire after the focal pane's control is disposed, so that case
            // is skipped.
            if(!_focalNodePane.getFocalNodePane().isDisposed()) {
                _focalNodePane.sourceSelectionHasChanged((IPageFlowModelObject)null);
            }
        }
    }
    


    protected class FlowEditorPartListener implements IPartListener2 
    {

        public void partActivated(IWorkbenchPartReference partRef)
        {
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef)
        {
        }
        
        public void partClosed(IWorkbenchPartReference partRef)
        {
            // Closing or deactivating a part may leave no file being edited. In that case the
            // source link in the focal pane is cleared.
            checkForOpenedDocuments();
        }

        public void partDeactivated(IWorkbenchPartReference partRef)
        {
            checkForOpenedDocuments();
        }
        
        public void partHidden(IWorkbenchPartReference partRef)
        {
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
    }


    private class FlowEventHandler implements IModelListener
    {
        private boolean _listenForFirstUpdate   = false;
        private boolean _controllerModified     = false;
        boolean         _hasFocalNodeBeenDeleted  = false;
        IPageFlowModelObject    _potentialNewFocalNode    = null;
        
        //
        // Name and type of a removed focal node, used to find it again once the model is rebuilt
        //
        RemovedFocalNodeInfo _previousFocalNodeInfo = null;

        public void modelChanged(ModelEvent pfe)
        {
            if (_model == null) {
                return;
            }

            IPageFlowModelObject focalNode = getFocalNode();
            // Removed, Added and Updated events only set flags. The focal node is changed once,
            // when ModelUpdateFinished arrives, so a rebuild that removes and re-adds many objects
            // causes a single refresh.
            IModelObject source = pfe.getSource();

            if (pfe.getType().equals(ModelEvent.Type.Removed)) {
                if (source instanceof IPageFlowModelObject) {
                    _selectionManager.unregister((IPageFlowModelObject)source);
                    _selectionManager.checkForDeletedSelection(source);
                }
                if (source == focalNode) {
                    _hasFocalNodeBeenDeleted = true;
                    
                    //
                    // Store relationship info so that once the model is rebuilt, we can recreate the focal node
                    //
                    if (source instanceof IAction) {
                        // Only the name and kind are kept, not the object. The removed instance is
                        // disposed, and getRemovedFocalNode looks it up again by name in the
                        // rebuilt model.
                        _previousFocalNodeInfo = new RemovedFocalNodeInfo(((IAction)source).getName(), IAction.class);
                    }
                    else if (source instanceof IExceptionHandler) {
                        _previousFocalNodeInfo = new RemovedFocalNodeInfo(((IExceptionHandler)source).getName(), IExceptionHandler.class);
                    }
                    
                    //
                    // Unknown object
                    //
                    else {
                        _previousFocalNodeInfo = null;
                    }
                }
            } else if (pfe.getType().equals(ModelEvent.Type.Added)) {
                // check to see if newly added thing of the focal node's kind
                // should replace the current focal node
                if ((focalNode != null) &&
                        (focalNode.getClass().isAssignableFrom(source.getClass()))) {
                    assert (source instanceof IPageFlowModelObject);
                    _potentialNewFocalNode = (IPageFlowModelObject)source;
                }
            } else if (pfe.getType().equals(ModelEvent.Type.Updated)) {
                if (source == _model.getController()) {
                    _controllerModified = true;
                }
            } else if (pfe.getType().equals(ModelEvent.Type.ValidState)) {
                if (ObjectUtil.areEqual(pfe.getModel(), _model)) {
                	_listenForFirstUpdate = true;
                }
            } else if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished)) {
                if (_model.isValidState() && _model.getProject().isAccessible()) {
                    // when the model is initially updated and we don't have a focal node,
                    // we need to set one.  The flownode focalnode is null at construction,
                    // but by the time a model update finished, we should have a focalnode
                    // to display (assuming the model is in a valid state)
                    //
                    if (_listenForFirstUpdate) {
                        setFocalNode(getInitialNode());
                        // This flag is cleared only here and is not reset by clearState. A model
                        // that stays invalid keeps waiting, and its first valid update picks the
                        // initial node.
                        _listenForFirstUpdate = false;
                    } else if (_hasFocalNodeBeenDeleted) {
                        if (_potentialNewFocalNode != null) {
                            _previousFocalNodeInfo = null;
                            setFocalNode(_potentialNewFocalNode);
                        } else {
                            setFocalNode((IPageFlowModelObject)null);
                        }
                    } else {
                        if (focalNode != null) {
                            //
                        	// Reset the same focal node and restore the current selection
                            //
                            setFocalNode(focalNode, true);
                            _previousFocalNodeInfo = null;
                        } else {
                            clearSelection();

                            // _previousFocalNodeInfo survives clearState. A focal node lost during
                            // an invalid update can therefore be found again by name after a later
                            // valid update.
                            if (_previousFocalNodeInfo != null) {
                                IPageFlowModelObject prevFocalNode = getRemovedFocalNode(_previousFocalNodeInfo);
                                if (prevFocalNode != null) {
                                    setFocalNode(prevFocalNode);
                                    _previousFocalNodeInfo = null;
                                } else {
                                    // The old node has not come back yet. The info is kept for the
                                    // next update, and only the quick-jump pane is refreshed.
                                    _focalNodePane.updateQuickJumpPane();
                                }
                            }
                        }
                    }

                    if (_controllerModified) {
                        updateProjectInfo(PageFlowManager.getPageFlowProject(_model.getProject()));
                        if (!PageFlowNavigatorState.isCollapsed()) {
                            _pageFlowNavigator.setActivePageFlow(_model);
                        }
                    }
                    
                    invokeRunnables();
                    // _listenForFirstUpdate and _previousFocalNodeInfo are left alone here,
                    // because they must outlive this one update.
                    clearState();
                } else {
                    clearSelection();
                    clearState();
                    // If the model is invalid but its file still exists, the view shows no focal
                    // node and keeps the model. If the project or file is gone, the project is
                    // dropped and the model is looked up again.
                    if ((_model.getProject().isAccessible()) && (_model.getFile().exists())) {
                        setFocalNode((IPageFlowModelObject)null); 
                    } else {
                        _currentProject = null;
                        updateCurrentModel();
                    }
                }
                ViewStateUtility.enable(getSite().getWorkbenchWindow());
            }
        }

        
        private void clearState() {
            _hasFocalNodeBeenDeleted = false;
            _potentialNewFocalNode    = null;
            _controllerModified       = false;
        }
        
        
        private IPageFlowModelObject getRemovedFocalNode(RemovedFocalNodeInfo prevFocalNodeInfo) {
            assert prevFocalNodeInfo != null;
            
            // Lookup is done only against a model that is updated and valid. Any other state
            // returns null, and the caller keeps the info for a later try.
            if ((_model == null) || !(_model.hasBeenUpdated()) || !(_model.isValidState())) {
                return null;
            }
            
            if (prevFocalNodeInfo._type == IAction.class) {
                for (IAction act : _model.getActions()) {
                    // Shared, inherited and external actions are skipped, so only an action
                    // declared in this flow under the same name is restored.
                    if (act.getName().equals(prevFocalNodeInfo._name) && !act.isShared() && !act.isInherited() && !act.isExternal()) {
                        return act;
                    }
                }
                return null;
            }
            else if (prevFocalNodeInfo._type == IExceptionHandler.class) {
                for (IExceptionHandler eh : _model.getExceptionHandlers()) {
                    if (eh.getName().equals(prevFocalNodeInfo._name) && !eh.isInherited()) {
                        return eh;
                    }
                }
                return null;
            }
            
            assert false;
            return null;
        }

    }

    private class SelectionInfo
    {
        private final String _focalNodeId;
        private final String _selectedElementId;

        /**
         * The focal node is read when this object is built. Ids are stored instead of objects so
         * they can be resolved against a rebuilt model. A disposed selection leaves
         * _selectedElementId null.
         */
        private SelectionInfo()
        {
            final IPageFlowModelObject focalNode = getFocalNode();

            if (focalNode == null) {
                _focalNodeId = null;
                _selectedElementId = null;
            } else {
                _focalNodeId = focalNode.getObjectId();
            
                ISelectable selection = _selectionManager.getCurrentSelection();
                
                _selectedElementId = (selection == null || selection.getModelObject().isDisposed()) ? null : selection.getModelObject().getObjectId();
            }
        }
    }

    private class OverviewSyncSelectionListener implements ISelectionListener 
    {
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            if (part instanceof Overview) {
                if (selection instanceof StructuredSelection) {
                    StructuredSelection ss = (StructuredSelection)selection;
                    
                    if (ss.size() > 0) {
                        // Only the last element of a multiple selection in the Overview is
                        // followed.
                        Object lastSel = ss.toArray()[ss.size() - 1];
                        if (lastSel instanceof IPageFlowModelObject) {
                            selectModelObjectFromOverview((IPageFlowModelObject)lastSel);
                        }
                    }
                }
            }
        }
        
        private void selectModelObjectFromOverview(IPageFlowModelObject pfmObj) 
        {
            // The focal node itself is only selected. Changing the focal node here would rebuild
            // the panes for no reason.
            if (pfmObj.equals(getFocalNode())) {
                _selectionManager.setSelectedElement(pfmObj);
            }
            else if (pfmObj instanceof ILink) {
                linkSelected((ILink)pfmObj);
            }
            else {
                nodeSelected(pfmObj);
            }
        }
        
        private void linkSelected(ILink link) 
        {
            IPageFlowModelObject focalNode = getFocalNode();
            // The focal node stays when the link starts or ends at it. Otherwise the link's origin
            // becomes the focal node, so the link is visible.
            if (!link.getOrigin().equals(focalNode) && !link.getDestination().equals(focalNode)) {
                setFocalNode(link.getOrigin());
            }
            
            _selectionManager.setSelectedElement(link);
        }
        
        private void nodeSelected(IPageFlowModelObject pfmObj) 
        {
            ILink link = null;
            
            //
            // Get the links that could be focused upon
            //
            if (!(pfmObj instanceof ILinkOrigin)) {
                assert (pfmObj instanceof ILinkDestination);
                // The view prefers a link coming from the current focal node, so the focal node
                // stays and only the node and link are selected.
                for (ILink tryLink : ((ILinkDestination)pfmObj).getIncomingLinks()) {
                    //
                    // link can be selected and focused upon!
                    //
                    if (tryLink.getOrigin().equals(getFocalNode())) {
                        link = tryLink;
                        break;
                    }
                }
            }

            if (link != null) {
                _selectionManager.setSelectedElement(new Pair<String, String>(pfmObj.getObjectId(), link.getObjectId()));
            }
            else {
                //
                // If the new node is a LinkOrigin then set it as the focal node and select it
                //
                if (pfmObj instanceof ILinkOrigin) {
                    setFocalNode(pfmObj);
                }
                
                //
                // If it's not a LinkOrigin, then it better be a LinkDestination, so pick the first link and from that, its origin
                //
                else {
                    // A node that is not a link origin is reached through its first incoming link.
                    // That link's origin becomes the focal node, so the node must have at least
                    // one incoming link.
                    assert (pfmObj instanceof ILinkDestination);
                    List<? extends ILink> incomingLinks = ((ILinkDestination)pfmObj).getIncomingLinks();
                    assert (incomingLinks != null && incomingLinks.size() > 0);
                    
                    ILink assocLink = incomingLinks.get(0);
                    setFocalNode(assocLink.getOrigin());
                    _selectionManager.setSelectedElement(new Pair<String, String>(pfmObj.getObjectId(), assocLink.getObjectId()));
                }
            }
        }
    }
    
    private class RemovedFocalNodeInfo {
        private final String _name;
        private final Class _type;
        
        private RemovedFocalNodeInfo(String name, Class type) 
        {
            assert (name != null && type != null);
            _name = name;
            _type = type;
        }
    }
}
