/*
 * Shows the outgoing links of the flow editor's focal node as rows in a draw2d pane, and lets the
 * user add or retarget those links through a context menu or drag and drop. Each row is a
 * DownstreamFigure: a LinkContainer holding the link's name and arrow, then a label for the
 * destination node. newLinksSet computes the shared _linkWidth and _maxLabelWidth, which every row
 * reads while it lays itself out, so it must run before rows are built or rebuilt. During a drag,
 * DownstreamDropHandler checks on each enter and over event whether the focal node may take the
 * dragged item, hit-tests the pointer against a destination label or the pane, and stores a
 * DropHandlerAction. That action is either ReconnectLinkDropAction or NewDownstreamNodeDropAction,
 * and drop() runs it.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.util.FontUtil;
import com.bea.workshop.common.ui.util.SquiggleLabelPainter;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.IDialogDismissalListener;
import com.bea.workshop.netui.ui.actions.NewActionAction;
import com.bea.workshop.netui.ui.actions.NewExceptionHandlerAction;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.actions.NewPageFlowAction;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.dialogs.OverloadedActionDialog;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.ActionOutputMismatchListener;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.netui.ui.views.floweditor.actions.AddDownstreamExternalNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.AddDownstreamNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.LinkToExistingNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.NewExitAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.NewReturnToAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.ReconnectLinkAction;
import com.bea.workshop.netui.ui.views.floweditor.event.NewElementEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.NewPageEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.ReconnectLinkModelListener;
import com.bea.workshop.netui.ui.views.floweditor.event.RenameModelListener;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DownstreamPane extends ConnectionsPane
{
  /**
   * Supplies the titles and messages of the info dialogs shown when dropped files are rejected,
   * looked up by keys such as "invalid-dnd-title".
   */
  private static final ResourceLoader _resourceLoader = new ResourceLoader(DownstreamPane.class);
  /**
   * One row of the pane for a single link; on every accepted width change it discards its children
   * and lays itself out again from the link.
   */
  private class DownstreamFigure extends Figure implements ConnectionsPane.RepositionablePane
  {
    private DownstreamFigure(ILink dl)
    {
      assert dl != null;
      // Must be assigned before buildComponents below, because both buildComponents and
      // setLinkInfo read the link from this field.
      _downstreamLinkModelObject = dl;
      
      setMinimumSize(new Dimension(FlowEditorConstants.MIN_WIDTH, 25));
      setOpaque(false);
      setLayoutManager(new XYLayout());
      
      // Lays out at no less than MIN_WIDTH even when the pane is still narrower, e.g. before its
      // first layout gives it real bounds.
      buildComponents(Math.max(FlowEditorConstants.MIN_WIDTH, DownstreamPane.this.getBounds().width));
    }
    
    /**
     * Lays out the link and destination label through setLinkInfo, then adds a "more downstream"
     * icon at the right edge when the destination itself leads further.
     */
    private void buildComponents(int w)
    {
      IPageFlowModelObject downstreamNode = _downstreamLinkModelObject.getDestination();
      setLinkInfo(downstreamNode, w);
      
      boolean moreDownstream = false;
      // Forward origins count as leading further when they have forwards, file destinations when
      // they have outgoing links; any other destination type never shows the icon.
      if(downstreamNode instanceof IForwardOrigin)
      {
        moreDownstream = ((IForwardOrigin)downstreamNode).getForwards().size() > 0;
      }
      else if(downstreamNode instanceof IFileDestination)
      {
        moreDownstream = ((IFileDestination)downstreamNode).getOutgoingLinks().size() > 0;
        // Page references also ask the editor to listen to that page's model, once for every time
        // the row is built.
        if(downstreamNode instanceof IPageReference)
          _editor.addListenerForPageModel((IPageReference)downstreamNode);
      }
      
      if(moreDownstream)
      {
        // Centres the icon vertically in the label strip at the bottom of the row; e.g. with
        // _linkHeight 40, _selectableLabelHeight 20 and icon height 16, y = 40 - 20 + 2 = 22.
        int y = _linkHeight - _selectableLabelHeight + 
                (_selectableLabelHeight - FlowEditorConstants.UPSTREAM_ICON_DIMENSION.height) / 2;
        ImageFigure l = new ImageFigure(IconSvc.get().getImage("moredn_misc.gif"));
        // Places the icon so its right edge sits 2 pixels inside the row width w.
        org.eclipse.draw2d.geometry.Rectangle r = new org.eclipse.draw2d.geometry.Rectangle(w - (FlowEditorConstants.UPSTREAM_ICON_DIMENSION.width + 2),
                                                                                            y, 
                                                          FlowEditorConstants.UPSTREAM_ICON_DIMENSION.width, 
                                                          FlowEditorConstants.UPSTREAM_ICON_DIMENSION.height);
        add(l, r);
      }
    }
    
    /**
     * Widths at or below MIN_WIDTH are ignored, so the row keeps its last layout. Otherwise every
     * child is removed and rebuilt, which creates a new label and registers it with the selection
     * manager again.
     */
    public void setWidth(int w)
    {
      if(w <= FlowEditorConstants.MIN_WIDTH) return;
      removeAll();
      buildComponents(w);
      repaint();
    }
    
    /**
     * Builds the destination label, puts the LinkContainer at x 2 with width _linkWidth + 6, and
     * puts the label right after it at x 6 + _linkWidth + 4.
     */
    private void setLinkInfo(IPageFlowModelObject dNode, int w)
    {
      int nextX = 6;

      // if it is a Page, Action, Exception Handler, or External Page Flow, then
      // we need to make the label clickable.
      if (dNode instanceof IPageReference || 
          dNode instanceof IAction ||
          dNode instanceof IExceptionHandler||          
          dNode instanceof IExternalPageFlow)
      {
          // Pages, actions, exception handlers and external page flows get a navigable label;
          // every other destination gets a plain selectable one. Both variants report this pane's
          // type.
          _label = new NavigableNodeLabel(dNode, _swtContainer)
          {
            public SelectablePaneType getSelectablePaneType()
            {
              return SelectablePaneType.DownstreamPane;
            }
          };
      }
      else
      {
          _label = new SelectableNodeLabel(dNode, _swtContainer)
          {
            public SelectablePaneType getSelectablePaneType()
            {
              return SelectablePaneType.DownstreamPane;
            }
          };
      }
      _label.setIconAlignment(PositionConstants.LEFT);
      setToolTipText(dNode, _label);

      // The LinkContainer hands its selection adapter to _label, so the label has to exist before
      // this line.
      LinkContainer lc = new LinkContainer(_downstreamLinkModelObject, _label);
      org.eclipse.draw2d.geometry.Rectangle r = 
        new org.eclipse.draw2d.geometry.Rectangle(2, 0, _linkWidth + 6, _linkHeight);
      this.add(lc, r);
      
      // Label width is text width plus icon width plus 4, capped at the widest label found by
      // newLinksSet; e.g. 90 px of text with a 16 px icon gives 110, cut to 100 if _maxLabelWidth
      // is 100. A row built before newLinksSet has ever run gets a zero-width label, because
      // _maxLabelWidth is still 0.
      int width = Math.min(FigureUtilities.getTextWidth(_label.getText(), _swtContainer.getFont())
                           + _label.getIcon().getImageData().width + 4,
                           _maxLabelWidth); 

      // With the default _linkWidth of 64 the label starts at x 6 + 64 + 4 = 74.
      nextX += _linkWidth + 4;
      // The label is aligned to the bottom of the row, sharing its baseline strip with the
      // more-downstream icon.
      r = new org.eclipse.draw2d.geometry.Rectangle(nextX, _linkHeight - _selectableLabelHeight, width, _selectableLabelHeight);
      this.add(_label, r);
      _editor.getSelectionManager().register(_label);
    }
    
    /**
     * Both fields are read directly by the drop handler, which hit-tests _label and inspects the
     * link to decide how a drop onto this row is handled.
     */
    private SelectableNodeLabel _label;
    private ILink _downstreamLinkModelObject;
  }
  
  
  /**
   * Makes the SWT canvas a drop target for move and copy operations carrying either model objects
   * or files. Every drag event goes to the shared _dropHandler, which is already set here because
   * field initializers run before this constructor body.
   */
  public DownstreamPane(FlowEditor editor, FigureCanvas fc)
  {
    super(editor, fc);
    int operations = DND.DROP_MOVE | DND.DROP_COPY;
    Transfer[] types = new Transfer[] { ModelObjectTransfer.getInstance(), FileTransfer.getInstance() };
    DropTarget target = new DropTarget(this._swtContainer, operations);
    target.setTransfer(types);
    target.addDropListener(_dropHandler);
    // paint() compares the background against this dark colour to choose its split background, and
    // the drag highlight replaces it while the pane is the drop target.
    setBackgroundColor(FlowEditorConstants.DARK_BG_COLOR);
    setForegroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
  }
  
  /**
   * Called once for each link to make its row.
   */
  protected Figure newConnectionFigure(ILink link)
  {
    return new DownstreamFigure(link);
  }
  
  /**
   * Widens the drop target to fill the free space of the view to its right.
   */
  protected void containerResized()
  {
    // Stretches the SWT container to one pixel past its parent's right edge; e.g. parent width 500
    // and container x 100, width 300 give diff 101, so the width becomes 401. It only ever grows
    // here, never shrinks.
    Rectangle tbBounds = _swtContainer.getBounds();
    Rectangle parBounds = _swtContainer.getParent().getBounds();
    
    // stretch the container to the right edge of its parent
    int diff = parBounds.width + 1 - (tbBounds.x + tbBounds.width);
    if(diff > 0)
      _swtContainer.setBounds(tbBounds.x, tbBounds.y, tbBounds.width + diff, tbBounds.height);

    // Widths must be recomputed before rows are relaid out, because setWidth rebuilds each row
    // from _linkWidth and _maxLabelWidth.
    newLinksSet(); 
    List children = this.getChildren();
    // Every child of the pane is expected to be a repositionable row, and each gets the pane's
    // current width.
    for(Object next : children)
    {
      assert next instanceof ConnectionsPane.RepositionablePane; 
      ((ConnectionsPane.RepositionablePane)next).setWidth(this.getBounds().width);
    }
  }
  
  /**
   * Splits the pane width between the link area and the widest destination label. With no links it
   * returns early and keeps the previous values. Example: remaining 300 gives remainingForLabel
   * 220 and a text cap of 200; a 120 px label becomes min(220, 140) = 140 wide, and _linkWidth =
   * 300 - 144 - 1 = 155. Since width never exceeds remaining - 80, _linkWidth is at least 75
   * whenever it is set. If every width is zero or less, both stay 0.
   */
  protected void newLinksSet()
  {
    if(_links == null || _links.size() <= 0) return;
    
    // Reset so the maximum is taken only over the current links, not carried over from an earlier,
    // wider label.
    _maxLabelWidth = 0;
    _linkWidth = 0;
    int w = getBounds().width;
    int remaining = w - (FlowEditorConstants.LABEL_OFFSET + 6);
    int remainingForLabel = remaining - 80;
    int remainingForText = remainingForLabel - 20; 
    
    for(ILink link : _links)
    {
      // find the range of _maxLabelWidth and _linkWidth so that the longest downstream node
      // label will be shown at its full length
      IPageFlowModelObject pfmDest = link.getDestination();
      // Text comes from the destination's ILabelProvider adapter, so a destination without one
      // fails here.
      String text = ((ILabelProvider)pfmDest.getAdapter(ILabelProvider.class)).getText(pfmDest);
      int textWidth = Math.min(FigureUtilities.getTextWidth(text, _swtContainer.getFont()), 
                               remainingForText);
      
                               
      // 16 for image width, +4 for padding
      int width = Math.min(remainingForLabel, textWidth + 16 + 4);  
      
      // Only the widest label sets both values, so every row shares one link width and one label
      // cap.
      if(_maxLabelWidth < width)
      {
        _maxLabelWidth = width;
        _linkWidth = remaining - (width + 4) - 1;
      }
    }
  }       	
  
  /**
   * Actions and exception handlers list their links in source order; every other focal node keeps
   * the inherited ordering.
   */
  protected Collection<? extends ILink> getSortedLinks() 
  {
    
    // Links of actions and exception handlers are sorted by their source position.
  
    IPageFlowModelObject focalNode = _editor.getFocalNode();
    if (! (focalNode instanceof IAction) && ! (focalNode instanceof IExceptionHandler)) {
      return super.getSortedLinks();
    }
    else {
    
      // Sorts _links in place, so the stored list itself is reordered, not just the returned view.
      Collections.sort(_links,
                       new Comparator<ILink>()
                       {
                        public int compare(ILink link1, ILink link2)
                        {
                            assert (link1 instanceof ISourceReference);
                            assert (link2 instanceof ISourceReference);

                            ISourceReference l1Ref = (ISourceReference) link1;
                            ISourceReference l2Ref = (ISourceReference) link2;
                            
                            // Ascending by start offset; e.g. offsets 120 and 45 give a positive
                            // result, so the link at 45 comes first. Every link here must be a
                            // source reference.
                            return l1Ref.getStartPosition() - l2Ref.getStartPosition();
                        }
                        
                        public boolean equals(Object x)
                        {
                          return false;
                        }
                       });
      return _links;
    }
  }
  
  /**
   * Adds the insert-new-element items, a separator, and then the link-to-existing-node item, which
   * is driven through a WidgetSelectionAdapter.
   */
  protected void setPopupContents(final Menu menu)
  {
    setInsertElementMenuItems(menu);
    
    MenuItem mi = new MenuItem(menu, SWT.SEPARATOR);
    mi = new MenuItem(menu, SWT.PUSH);

    LinkToExistingNodeAction lten = getLinkToExistingNodeAction();
    new WidgetSelectionAdapter(mi, lten);
  }

  /**
   * Adds menu items in fixed order: new action; new page and new JSF page (not in shared flows);
   * new page flow, new exception handler, return-to and exit. Every item needs canAddNewElement to
   * hold for the focal node, and every item except new action also needs the focal node to be an
   * action.
   */
  protected void setInsertElementMenuItems(Menu menu)
  {
    IPageFlowModelObject focalNode = _editor.getFocalNode();
    final boolean isFocalNodeAnAction = focalNode instanceof IAction; 
    boolean canAddDownstreamNode = canAddNewElement(focalNode);

    IPageFlowModel model = _editor.getModel();
    MenuItem mi = new MenuItem(menu, SWT.PUSH);
    NewActionAction act = new NewActionAction();
    act.setModel(model);
    act.setUpstreamNode(focalNode);
    // Can only narrow enablement: an action that disables itself stays disabled whatever the focal
    // node allows.
    if(act.isEnabled())
      act.setEnabled(canAddDownstreamNode);
    
    NewElementEventHandler hndlr;
    // For a simple action, the handler also subscribes itself to the editor's model after the
    // dialog closes successfully.
    if(isFocalNodeAnAction && ((IAction)focalNode).isSimple())
    {
        hndlr = new NewElementEventHandler(mi, act, IAction.class, SelectablePaneType.DownstreamPane)
        {
            public void dialogDismissed(boolean successful)
            {
                super.dialogDismissed(successful);
                if(successful)
                {
                  _editor.getModel().addListener(this);
                }
            }
        };
    }
    else
        hndlr = new NewElementEventHandler(mi, act, IAction.class,
                                           SelectablePaneType.DownstreamPane);
    act.setDismissalListener(hndlr);
    
    // Page items are left out entirely when editing a shared flow.
    if(! _editor.isSharedFlow())
    {        
        mi = new MenuItem(menu, SWT.PUSH);
        NewPageAction rAct = new NewPageAction();
        rAct.setModel(model);
        rAct.setUpstreamNode(focalNode);
        rAct.setEnabled(isFocalNodeAnAction && canAddDownstreamNode); //will register as a dismissal Listener
        new NewPageEventHandler(mi, rAct, SelectablePaneType.DownstreamPane);
        
        
        mi = new MenuItem(menu, SWT.PUSH);
        NewPageAction jsfAct = new NewPageAction(true);
        jsfAct.setModel(model);
        jsfAct.setUpstreamNode(focalNode);
        // Like the action item, the JSF page item only narrows its own enablement.
        if(jsfAct.isEnabled())
          jsfAct.setEnabled(isFocalNodeAnAction && canAddDownstreamNode);
        new NewPageEventHandler(mi, jsfAct, SelectablePaneType.DownstreamPane);

    }
        
    mi = new MenuItem(menu, SWT.PUSH);
    NewPageFlowAction jpfAct = new NewPageFlowAction(false, true);
    jpfAct.setModel(model);
    jpfAct.setUpstreamNode(focalNode);
        
    // Enablement is set outright here, so the rule for the focal node decides it.
    jpfAct.setEnabled(isFocalNodeAnAction && canAddDownstreamNode);
    hndlr = new NewElementEventHandler(mi, jpfAct, IExternalPageFlow.class,
                                       SelectablePaneType.DownstreamPane);
    jpfAct.setDismissalListener(hndlr);
    
    mi = new MenuItem(menu, SWT.PUSH);
    NewExceptionHandlerAction eh = new NewExceptionHandlerAction();
    eh.setModel(model);
    eh.setUpstreamNode(focalNode);
    
    eh.setEnabled(isFocalNodeAnAction && canAddDownstreamNode);
    hndlr = new NewElementEventHandler(mi, eh, IExceptionHandler.class,
                                       SelectablePaneType.DownstreamPane);
    eh.setDismissalListener(hndlr);

    mi = new MenuItem(menu, SWT.PUSH);
    NewReturnToAction rtAct = new NewReturnToAction();
    // Return-to and exit are given the focal action only when additions are allowed; otherwise
    // they are disabled and hold no action.
    if(isFocalNodeAnAction && canAddDownstreamNode)
      rtAct.setAction((IAction)focalNode);
    else rtAct.setEnabled(false);
    new NewElementEventHandler(mi, rtAct, INavigateTo.class, SelectablePaneType.DownstreamPane);
    
    mi = new MenuItem(menu, SWT.PUSH);
    NewExitAction nea = new NewExitAction();
    if(isFocalNodeAnAction && canAddDownstreamNode)
      nea.setAction((IAction)focalNode);
    else nea.setEnabled(false);
    new NewElementEventHandler(mi, nea, IReturnAction.class, 
                               SelectablePaneType.DownstreamPane);    
  }
  
  /**
   * Builds the downstream link-to-existing action; its own enablement can only be narrowed by the
   * focal node rule.
   */
  protected LinkToExistingNodeAction getLinkToExistingNodeAction()
  {
    LinkToExistingNodeAction act = new LinkToExistingNodeAction(LinkToExistingNodeAction.NewLinkDirection.Downstream);
    if(act.isEnabled())
      act.setEnabled(canAddNewElement(_editor.getFocalNode()));
    return act;
  }
  
  /**
   * Rules for adding downstream elements: an action must exist as an artifact and be neither
   * external, shared, global nor inherited; a page reference must exist and not be external; an
   * exception handler must exist and not be inherited. Any other type, including null, gets false.
   */
  protected boolean canAddNewElement(IPageFlowModelObject focalNode)
  {
    boolean canAddDownstreamNode = false;
    if(focalNode instanceof IAction) 
    {
      IAction action = (IAction)focalNode;
      canAddDownstreamNode = action.artifactExists() && 
                             !action.isExternal() && 
                             !action.isShared() &&
                             !action.isGlobal() && 
                             !action.isInherited();
    }
    else if(focalNode instanceof IPageReference)
    {
      IPageReference pageRef = (IPageReference)focalNode;
      canAddDownstreamNode = pageRef.artifactExists() && !pageRef.isExternal();
    }
    else if(focalNode instanceof IExceptionHandler)
    {
      IExceptionHandler eh = (IExceptionHandler)focalNode;
      canAddDownstreamNode = eh.artifactExists() && !eh.isInherited();
    }
    return canAddDownstreamNode;
  }
  
  /**
   * Maps a dropped filesystem path to a workspace file, or returns null when it is not usable.
   * Paths outside the workspace are rejected. Java files must be page flows, must not be shared
   * flows and must not be the file open in this editor. Any other file is kept only if its
   * extension is a JSP page extension.
   */
  private IFile getIFileForFileName(String file)
  {
    IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file));
    if(ifile == null)
      return null;
    
    IPath fullPath = ifile.getFullPath();
    String ext = fullPath.getFileExtension();
    if(ext != null && ext.equals("java"))
    {
      if(! PageFlowDescriber.isPageFlow(ifile))
        return null;
      if(PageFlowDescriber.isSharedFlow(ifile))
        return null;
      if(fullPath.equals(_editor.getModel().getFile().getFullPath()))
        return null; //don't DND the file being edited onto itself
    }
    else
    {
      boolean validFileExt = JSPCorePlugin.isPageExtension(ext);
      return (validFileExt) ? ifile : null;
    }
    
    return ifile;
  }
  
  
  /**
   * Paints the background itself, then the children. Graphics state is pushed before the
   * background and restored before paintClientArea, so the children start from the caller's state;
   * the finally block pops it even if painting throws.
   */
  public void paint(final Graphics g)
  {
    if(getLocalBackgroundColor() != null)
      g.setBackgroundColor(getLocalBackgroundColor());
    if(getLocalForegroundColor() != null)
      g.setForegroundColor(getLocalForegroundColor());
    g.pushState();
    org.eclipse.draw2d.geometry.Rectangle r1 = getBounds();
    Color curBg = g.getBackgroundColor();
    Color curFg = g.getForegroundColor();
    try
    {
      paintFigure(g);

      // Identity check: while the drag highlight has replaced the background colour, this fails
      // and the whole pane gets a plain gradient.
      if(getLocalBackgroundColor() == FlowEditorConstants.DARK_BG_COLOR)
      {
        // Example with the pane at x 0 and width 300: a light strip from 0 to 19, a horizontal
        // foreground-to-background gradient from 20 to 75, and dark from 76 to the right edge.
        int start = r1.x + 20;
        g.fillGradient(start, r1.y, 56, r1.height, false);
        g.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
        g.fillRectangle(r1.x, r1.y, 20, r1.height);
        g.setBackgroundColor(FlowEditorConstants.DARK_BG_COLOR);
        g.fillRectangle(start + 56, r1.y, r1.width - (start + 56), r1.height);
      }
      else
      {
        g.fillGradient(r1.x, r1.y, r1.width, r1.height, false);
      }
      // Colours are put back before restoreState so the state that is restored does not carry the
      // background colours.
      g.setBackgroundColor(curBg);
      g.setForegroundColor(curFg);
      g.restoreState();
      paintClientArea(g);
    }
    finally
    {
      g.popState();
    }
  }
  
  
  protected SelectablePaneType getSelectablePaneType()
  {
    return SelectablePaneType.DownstreamPane;
  }
  
  
  /**
   * Gives a named link an in-place rename box positioned over its name label; links without a name
   * label use the inherited rename behaviour.
   */
  private class DownstreamLinkSelectionAdapter extends LinkSelectionAdapter
  {
      private DownstreamLinkSelectionAdapter(Figure selectable, Figure container, Link linkFigure,
                             ILink linkMo, final Label label)
      {
        super(selectable, container, linkFigure, linkMo);
        _linkNameLabel = label;
      }

      public void associateRenameDriver()
      {
          if(_linkNameLabel != null)
          {
              org.eclipse.draw2d.geometry.Rectangle labelBounds = 
                                      FlowEditorUtil.figureToDisplayBounds(_swtContainer, 
                                                                           _linkNameLabel);
              // Keeps the rename box at least 9 pixels from the left of the display area.
              labelBounds.x = Math.max(labelBounds.x, 9); 
              org.eclipse.draw2d.geometry.Rectangle parentBounds = getParentBounds();
              RenameAction.RenameDriver driver = 
                  new RenameAction.RenameDriver(new Rectangle(labelBounds.x, labelBounds.y, 
                                                       labelBounds.width, labelBounds.height),
                                                       new Rectangle(parentBounds.x, 
                                                                parentBounds.y, 
                                                                parentBounds.width, 
                                                                parentBounds.height));
              driver.setModelListener(new RenameModelListener(_linkModelObject,
                  getSelectablePaneType()));      
              // The driver is stored on the link under the RenameDriver class as key, replacing
              // any driver stored earlier.
              _linkModelObject.setUserObject(RenameAction.RenameDriver.class, driver);
          }
          else super.associateRenameDriver();
      }

    /**
     * Bounds of the link container in display coordinates, adjusted for the client area; the
     * rename box is confined to these bounds.
     */
    private org.eclipse.draw2d.geometry.Rectangle getParentBounds()
    {
      org.eclipse.draw2d.geometry.Rectangle rect = FlowEditorUtil.figureToDisplayBounds(_swtContainer,
                                                                                        _linkContainer);
      return FlowEditorUtil.adjustBoundsForClientArea(rect);
    }

    
    private final Label _linkNameLabel;
  }

  
  /**
   * Draws one link's optional name above its arrow, and connects the link's selection behaviour to
   * the destination label.
   */
  private class LinkContainer extends Figure
  {
    private LinkContainer(ILink ds, SelectableNodeLabel label)
    {
      assert ds != null;
      _downstreamLinkModelObject = ds;
      setLayoutManager(new XYLayout());
      // A disposed link is only logged; the container is still built, without a data badge.
      if(_downstreamLinkModelObject.isDisposed())
        LoggingService.logDebug(NetuiUIPlugin.getDefault(), 
                                "FlowEditor has a disposed model object: "+_downstreamLinkModelObject);
      // A data badge is shown only for a live forward with at least one action output.
      boolean dataBadge = !_downstreamLinkModelObject.isDisposed() && _downstreamLinkModelObject instanceof IForward
                          && ((IForward)_downstreamLinkModelObject).getActionOutputs().size() > 0;
      
           
      IPageFlowModelObject pfmLink = _downstreamLinkModelObject;
       
      String strName = ((ILabelProvider)pfmLink.getAdapter(ILabelProvider.class)).getText(pfmLink);
      // Without label text _name stays null, and the selection adapter then falls back to the
      // default rename behaviour.
      if(strName != null)
      {
        // the link name is underlined with a squiggle when the link has diagnostics
        _name = new Label(strName) {
          protected void paintFigure(Graphics graphics)
          {
            super.paintFigure(graphics);
            // The squiggle colour comes from the link's current diagnostics on every repaint, so
            // it follows diagnostic changes without rebuilding the row.
            Color squiggleColor = DiagnosticUtil.getDiagnosticColor(_downstreamLinkModelObject.getDiagnostics());
            if (squiggleColor != null)
            {
              org.eclipse.draw2d.geometry.Rectangle r = getTextBounds();
              int y = r.y + r.height;
              SquiggleLabelPainter.paintHorizontalBumpyLine(graphics, r.x, y, r.width, squiggleColor);  
            }            
          }
        };
        _name.setOpaque(false);
        Dimension d = FigureUtilities.getTextExtents(strName, _swtContainer.getFont());
        // The name is clipped to the link width; e.g. _linkWidth 100 and a 95 px name give min(87,
        // 99) = 87, and with a badge min(87, 67) = 67.
        int textWidth = Math.min(_linkWidth - 13, d.width + 4);
        
        // there is not enough room for text with data badge
        if(dataBadge)
          textWidth = Math.min(textWidth, _linkWidth - 33);
        
        org.eclipse.draw2d.geometry.Rectangle r = new org.eclipse.draw2d.geometry.Rectangle(1, 0, textWidth, d.height);
        this.add(_name, r);
      }
      
      // The arrow figure's toString yields the downstream-link widget name constant instead of the
      // default figure description.
      _linkFigure = new Link(ds, _linkWidth, dataBadge) 
        {
            public String toString()
            {
              return NetuiUIWidgetNames.FLOW_EDITOR_DOWNSTREAM_LINK;
            }
        };
      setToolTipText(_downstreamLinkModelObject, this);

      // The arrow sits 6 pixels above the bottom of the label strip, is 15 pixels high and spans
      // _linkWidth + 4 from x 4.
      int yLoc = _selectableLabelHeight - 6;
      org.eclipse.draw2d.geometry.Rectangle r =
        new org.eclipse.draw2d.geometry.Rectangle(4, yLoc, _linkWidth + 4, 15);
      this.add(_linkFigure, r);
      LinkSelectionAdapter dlsa = new DownstreamLinkSelectionAdapter(this, this, _linkFigure, 
                                                              _downstreamLinkModelObject,
                                                              _name);
      // The destination label takes this link's selection adapter, so it also drives selection and
      // renaming of the link.
      label.setSelectableLink(dlsa);
    }
    
    
    private Link _linkFigure;
    private Label _name;
    private ILink _downstreamLinkModelObject;
  }

  /**
   * Default link width used until newLinksSet first runs; _maxLabelWidth defaults to 0.
   */
  private int _linkWidth = 64;
  private int _maxLabelWidth;
  private DownstreamDropHandler _dropHandler = new DownstreamDropHandler();
  
  /**
   * Chosen while the pointer moves over a valid target and run once on drop; it decides between
   * adding a node and reconnecting a link.
   */
  private interface DropHandlerAction
  {
    public void run(DropTargetEvent event);
  }
  
  /**
   * Tracks one drag at a time: the file-transfer flag and chosen action are set during enter and
   * over events, and the highlighted figure keeps its original colour and font so the highlight
   * can be undone.
   */
  public class DownstreamDropHandler implements DropTargetListener
  {
    public void dragEnter(DropTargetEvent event)
    {
      if(!isEditorActive())
      {
        event.detail = DND.DROP_NONE;
        return;
      }
      
      // Clears what was decided for any earlier drag before judging this one.
      _dropHandlerAction = null;
      _fileTransfer = false;
      // A drag that offers file data in any of its types is handled as a file drop, even if it
      // also carries model objects.
      for(TransferData td : event.dataTypes)
      {
        if(FileTransfer.getInstance().isSupportedType(td))
        {
          _fileTransfer = true;
          break;
        }
      }
      // A rejected drag gets DROP_NONE; an accepted one is hit-tested at once so the target
      // highlights on entry.
      if(!canDndDownstreamNode(event))
        event.detail = DND.DROP_NONE;
      else
        setDropTargetVisualization(getDropTargetFigure(event), event);

    }
    
    
    /**
     * Drops are only accepted while this pane's editor is the active flow editor.
     */
    private boolean isEditorActive()
    {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      // Identity comparison: a drag over a pane of another flow editor window is refused.
      return FlowEditor.getFlowEditor(window) == _editor;
    }
    
    
    /**
     * Undoes the highlight and forgets the target; the chosen drop action stays until the next
     * enter or target check.
     */
    public void dragLeave(DropTargetEvent event)
    { 
      unselectOldTarget();
      _currentDropTarget = null;
      _oldDropTargetColor = null;
    }

    
    public void dragOperationChanged(DropTargetEvent event){ }

    
    public void dragOver(DropTargetEvent event)
    {
      // dragOver moves the highlight between targets, under the same rule as dragEnter.
      if(!isEditorActive() || !canDndDownstreamNode(event))
      {
        event.detail = DND.DROP_NONE;
        return;
      }
      
      // Near the top or bottom edge the viewport scrolls instead of retargeting, and the highlight
      // is dropped since the figures move under the pointer.
      boolean needsScrolling = false;
      Point scrollPoint = getScrollPoint(event);
      if(scrollPoint != null)
      {
        unselectOldTarget();
        _swtContainer.scrollTo(scrollPoint.x, scrollPoint.y);
        needsScrolling = true;
      }
      
      if(needsScrolling) return;
      Figure fig = getDropTargetFigure(event);
      // Retargeting happens only when the pointer reaches a different figure, which keeps the
      // current highlight and drop action for small moves.
      if(fig != _currentDropTarget)
      {
        unselectOldTarget();
        setDropTargetVisualization(fig, event);
      }
    }
    
    
    /**
     * Returns a scroll position when the pointer is within 4 pixels of the viewport's top or
     * bottom, or null when there is nothing to scroll or the pointer is away from both edges.
     * Example: scroll value 50 and the pointer 3 pixels below the top give y 48; near the bottom
     * the view moves 2 pixels down from its current location.
     */
    private Point getScrollPoint(DropTargetEvent event)
    {
      int y = -1;
  
      final int offset = 4;
  
      Viewport vp = _swtContainer.getViewport();
      Point vLoc = vp.getViewLocation();
      
      org.eclipse.draw2d.geometry.Rectangle vpBounds = FlowEditorUtil.figureToDisplayBounds(_swtContainer, vp);
      RangeModel rm = vp.getVerticalRangeModel();
      
      // there is no scrolling to be done
      if(rm.getExtent() == rm.getMaximum())
      {
        return null;
      }
      
      int curScrollVal = rm.getValue();
      if(curScrollVal > 0 && (event.y - vpBounds.y <= offset))
      {
        y = curScrollVal - offset / 2;
      }
      else if(curScrollVal < rm.getMaximum() && 
              (vpBounds.y + vpBounds.height - event.y <= offset))
      {
        y = vLoc.y + offset / 2;
      }
      
      if(y == -1)
      {
        return null;
      }
      
      return new Point(vLoc.x, y);
    }
    
    
    /**
     * Drops only arrive after a target accepted the drag, which is what sets _dropHandlerAction.
     * Focus moves to the editor before the action runs, and the action is cleared afterwards so it
     * cannot run twice.
     */
    public void drop(DropTargetEvent event)
    {
      assert _dropHandlerAction != null;
      _editor.getMainComposite().forceFocus();
      _dropHandlerAction.run(event);
      _dropHandlerAction = null;
      event.feedback = DND.FEEDBACK_NONE;
    }

    
    public void dropAccept(DropTargetEvent event){ }
    
    
    /**
     * Restores what setDropTargetVisualization changed: the pane's background, or a label's
     * foreground and font. The target field itself is left as it is.
     */
    private void unselectOldTarget()
    {
      if(_currentDropTarget != null)
      {
        assert _oldDropTargetColor != null;
        if(_currentDropTarget instanceof DownstreamPane)
          _currentDropTarget.setBackgroundColor(_oldDropTargetColor);
        else
        {
          _currentDropTarget.setForegroundColor(_oldDropTargetColor);
          _currentDropTarget.setFont(_oldFont);
        }
      }
    }
    
    
    /**
     * Highlights a target only if isDropTargetValidForDragSrc found an action for it. The original
     * colours, and the font for labels, are saved first, and DROP_COPY is offered; otherwise
     * DROP_NONE.
     */
    private void setDropTargetVisualization(Figure fig, DropTargetEvent event)
    {
      if(fig != null && isDropTargetValidForDragSrc(fig))
      {
        _currentDropTarget = fig;
        if(fig instanceof DownstreamPane)
        {
          _oldDropTargetColor = fig.getBackgroundColor();
          // For the pane, the saved colour is its background, which paint() compares against
          // DARK_BG_COLOR.
          fig.setBackgroundColor(FlowEditorConstants.DOWNSTREAM_DROP_TARGET_HIGHLIGHT_COLOR); //_oldDropTargetColor == DownstreamPane's background color
        }
        else
        {
          _oldDropTargetColor = fig.getForegroundColor();
          _oldFont = fig.getFont();
          fig.setForegroundColor(FlowEditorConstants.DOWNSTREAM_NODE_DROP_TARGET_HIGHLIGHT_COLOR);
          fig.setFont(FontUtil.getItalic());
        }
        event.detail = DND.DROP_COPY;
      }
      else
        event.detail = DND.DROP_NONE;
    }
    
    
    /**
     * Decides whether the drag may go into this pane at all, before any target is picked. The
     * focal node must allow additions. Control methods are always accepted, and files are accepted
     * unless the focal node is itself a file destination. Any other dragged object must be a model
     * object, or an object from a shared flow, that differs from a link-origin focal node and is
     * allowed by the type rules below.
     */
    private  boolean canDndDownstreamNode(DropTargetEvent event)
    {
      IPageFlowModelObject focalNode = _editor.getFocalNode();
  
      // If we have no focal point, or if the focal point cannot contain any
      // more elements, then reject the move.
      if (!canAddNewElement(focalNode))
      {
        return false;
      }
      
      // If the drop transfer type is Control Method, then accept it since it
      // doesn't directly involve the flow editor.
      if(ModelObjectTransfer.getInstance().getModelObjectTransferType() == 
         ModelObjectTransfer.ModelObjectTransferType.ControlMethod) 
      {
        return true;
      }    
      
      if(_fileTransfer)
      {
        if(focalNode instanceof IFileDestination)
          return false;
        return true;
      }
      
      // fall back to an object dragged from a shared flow
      IPageFlowModelObject currentTrans = ModelObjectTransfer.getInstance().getCurrentTransfer(_editor.getModel());
      if (currentTrans == null)
      {
        ModelObjectTransfer.SharedFlowTransfer sharedFlowTransfer =
            ModelObjectTransfer.getCurrentSharedFlowTransfer(_editor.getModel());
        if (sharedFlowTransfer != null)
        {
          currentTrans = sharedFlowTransfer._objectTransfer;
        }
      }
      
      // The focal node must be a link origin, and the dragged object must exist
      // and differ from it.
      if(!(focalNode instanceof ILinkOrigin) || 
          focalNode == currentTrans || 
          currentTrans == null) 
      {
        return false;
      }
  
      if (focalNode instanceof IPageReference)
      { // pages MUST lead to actions (not Page -> ExceptionHandler)
        if (!(currentTrans instanceof IAction))
          return false;
      }
      else if (focalNode instanceof IAction &&
        currentTrans instanceof IExceptionHandler)
      {
        // an exception handler cannot be targeted from any other action twice.  Reject previous targets
        for (IPageFlowModelObject dsNode : _editor.getDownstreamNodes())
        {
          if (dsNode == currentTrans)
            return false;
        }
      }
      
      return true;
    }
    
    
    /**
     * Hit-tests the rows in display coordinates: a pointer over a row's destination label selects
     * that label; anywhere else, including elsewhere on a row, selects the whole pane.
     */
    private Figure getDropTargetFigure(DropTargetEvent event)
    {
      List children = DownstreamPane.this.getChildren();
      
      for(Object child : children)
      {
        Figure fig = (Figure)child;
        
        org.eclipse.draw2d.geometry.Rectangle r = 
                            FlowEditorUtil.figureToDisplayBounds(_swtContainer, 
                                                                 fig);
        if(r.contains(event.x, event.y) && fig instanceof DownstreamFigure)
        {
          DownstreamFigure df = (DownstreamFigure)fig;
          org.eclipse.draw2d.geometry.Rectangle bounds = FlowEditorUtil.figureToDisplayBounds(_swtContainer, 
                                                                            df._label);
          if(bounds.contains(event.x, event.y))
            return df._label;
          else
            return DownstreamPane.this;
        }
      }

      return DownstreamPane.this;
    }
    
    
    /**
     * Chooses the drop action for a target and records it in _dropHandlerAction, clearing any
     * earlier choice. A destination label means retargeting that row's link; the pane means adding
     * a new downstream node. The result is true only when an action was chosen.
     */
    private boolean isDropTargetValidForDragSrc(IFigure fig)
    {
      _dropHandlerAction = null;

      IPageFlowModelObject currentTrans = null;  
      boolean isDropControlMethod = false;
 
      if(!_fileTransfer)
      {
        if(ModelObjectTransfer.getInstance().getModelObjectTransferType() == 
           ModelObjectTransfer.ModelObjectTransferType.ControlMethod)
        {
          isDropControlMethod = true;
        }
        else
        {
          // fall back to an object dragged from a shared flow
          currentTrans = ModelObjectTransfer.getInstance().getCurrentTransfer(_editor.getModel());
          if (currentTrans == null)
          {
            ModelObjectTransfer.SharedFlowTransfer sharedFlowTransfer =
                ModelObjectTransfer.getCurrentSharedFlowTransfer(_editor.getModel());
            if (sharedFlowTransfer != null)
            {
              currentTrans = sharedFlowTransfer._objectTransfer;
            }
          }
        }
      }
      
      if(fig instanceof Label)
      {
        // Check to see if we're going to replace a link's target
        assert fig.getParent() instanceof DownstreamFigure;
        DownstreamFigure df = (DownstreamFigure)fig.getParent();
        // Dropping a node onto the label it already points to chooses no action.
        if(df._downstreamLinkModelObject.getDestination() != currentTrans)
        {  
          if(df._downstreamLinkModelObject instanceof IForward)
          {
            // An unnamed forward of a simple action can't be pointed at an
            // exception handler, so disable that case.
            IForward fwd = (IForward)df._downstreamLinkModelObject;
            if (StringUtil.isEmpty(fwd.getName()) && fwd.getOrigin() instanceof IAction &&
                ((IAction)fwd.getOrigin()).isSimple() && currentTrans instanceof IExceptionHandler)
            ;
            else
              _dropHandlerAction = new ReconnectLinkDropAction(_fileTransfer, fwd);
          }
          else if(df._downstreamLinkModelObject instanceof ICatch)
          {
            // Catch links accept any dragged destination, but not files.
            if (!_fileTransfer)
              _dropHandlerAction = new ReconnectLinkDropAction(_fileTransfer, df._downstreamLinkModelObject);
          }
          else if(df._downstreamLinkModelObject instanceof IActionCall)
          {
            // Action-call links only accept actions or control methods.
            if (!_fileTransfer && (currentTrans instanceof IAction ||
                                   isDropControlMethod))
              _dropHandlerAction = new ReconnectLinkDropAction(_fileTransfer, df._downstreamLinkModelObject);
          }
        }
      }
      // Figure out if we're adding a new downstream node at the end of the chain
      else if(fig == DownstreamPane.this && (_fileTransfer || isDropControlMethod
                                             || currentTrans instanceof ILinkDestination))
      {
        // File, control-method and link-destination drags on the pane add a new node.
        _dropHandlerAction = new NewDownstreamNodeDropAction(_fileTransfer);
      }
      
      // The drop target is valid if a handler for the drop was found
      return (_dropHandlerAction != null);
    }
    
    
    /**
     * Carried between the events of one drag: set in dragEnter and dragOver, read in drop, and
     * reset when the next drag enters.
     */
    private DropHandlerAction _dropHandlerAction = null;
    private boolean _fileTransfer = false;
    private Figure _currentDropTarget = null;
    private Color _oldDropTargetColor = null;
    private Font _oldFont = null;
  }
  
  
  /**
   * Adds a link from the focal node to the dropped item: files go through doHandleFileTransfer,
   * control methods open the new-action dialog, and model objects are linked directly.
   */
  private class NewDownstreamNodeDropAction implements DropHandlerAction
  {
    private NewDownstreamNodeDropAction(boolean fileTransfer)
    {
      _fileTransfer = fileTransfer;
    }
    
    public void run(final DropTargetEvent event)
    {
      if(_fileTransfer)
      {
        doHandleFileTransfer(event);
        return;
      }
      
      IPageFlowModelObject focalNode = _editor.getFocalNode();


      // See if it's a control method, we don't need to setup the link, just
      // pass along the required info to the New Action dialog.
      if (event.data instanceof ModelObjectTransfer.ControlMethodInfo)
      {
        ModelObjectTransfer.ControlMethodInfo cmi = (ModelObjectTransfer.ControlMethodInfo) event.data;
        NewActionAction action = new NewActionAction(cmi);
        action.setModel(_editor.getModel());
        action.setUpstreamNode(focalNode);
        NewElementEventHandler eventHndlr =
          new NewElementEventHandler(action, IAction.class, SelectablePaneType.DownstreamPane);
        action.setDismissalListener(eventHndlr);
        eventHndlr.widgetSelected(null);
        return;
      }

      IPageFlowModelObject newDownstreamNode;
      // An object dragged from a shared flow takes precedence over the object the editor reports
      // as dragged.
      ModelObjectTransfer.SharedFlowTransfer sharedFlowTransfer = 
                    ModelObjectTransfer.getCurrentSharedFlowTransfer(_editor.getModel());
      if (sharedFlowTransfer != null )
      {
        newDownstreamNode = sharedFlowTransfer._objectTransfer;
      }
      else 
      {
        newDownstreamNode = _editor.getDraggedModelObject(event);
      }
      
      // check pages for action output mismatches and actions for overloads
      if(newDownstreamNode instanceof IPageReference)
      {
        IPageFlowModel model = (IPageFlowModel)newDownstreamNode.getModel();
        model.addListener(new ActionOutputMismatchListener());
      }
      else if(newDownstreamNode instanceof IAction)
      {
          OverloadedActionDialog.show((IAction)newDownstreamNode);
      }

      String newLinkName = null;

      // if the upstream node is a simple action and the target node is not an 
      // exception handler, ask for the forward condition
      if(focalNode instanceof IAction && 
        (((IAction)focalNode).isSimple()) &&
          !(newDownstreamNode instanceof IExceptionHandler))
      {
        String dest = ((ILabelProvider)newDownstreamNode.getAdapter(ILabelProvider.class)).getText(newDownstreamNode);
        newLinkName = NewConditionalForwardDialog.getNewForwardCondition((IAction)focalNode, dest);
        if(newLinkName == null)
        {
          return;
        }
      }

      if (sharedFlowTransfer == null)
      {
        new AddDownstreamNodeAction(newDownstreamNode, newLinkName).run();
      }
      else
      {
        // Shared-flow drops are linked through a reference that pairs the shared flow with its
        // action.
        assert sharedFlowTransfer._objectTransfer instanceof IAction;      
        new AddDownstreamExternalNodeAction(new SharedFlowActionReference(sharedFlowTransfer._sharedFlow, 
                                                      (IAction)sharedFlowTransfer._objectTransfer),
                                            newLinkName).run();
      }
    }
    
    /**
     * Keeps the dropped files that getIFileForFileName accepts, shows one info dialog if any were
     * rejected, then adds a link to each valid file inside one model edit request. Links from a
     * simple action are named by the condition dialog; others are named "success" for the first
     * link and "success_N" after that. For example, a focal node with 2 links and 2 dropped files
     * gives success_2 and success_3.
     */
    private void doHandleFileTransfer(final DropTargetEvent event)
    {
      assert event.data instanceof String [];
      String[] fileNames = (String[])event.data;
      final List<IFile> validFiles = new ArrayList<IFile>();
      for(String fileName : fileNames)
      {
        IFile ifile = getIFileForFileName(fileName);
        if(ifile != null)
          validFiles.add(ifile);
        else
          LoggingService.logInfo(NetuiUIPlugin.getDefault(),  "Cannot drag and drop file "+fileName);
      }
      if(validFiles.size() != fileNames.length)
      {
        DialogService.showInfoDialog(_resourceLoader.resource("invalid-dnd-title"), 
                                     _resourceLoader.resource("invalid-dnd-msg"));
      }

      final IPageFlowModelObject focalNode = _editor.getFocalNode();
      _editor.getModel().runRequest(new ISingleEditRequest() {
          public IStatus runRequest()
          {
            assert focalNode instanceof ILinkOrigin;
            // When adding links to multiple files at the same time, we need to pass in a 
            // modified count based on the number of outgoing links since this will not be 
            // accurate as modelUpdatesHasFinished
            int numCurrentLinks = ((ILinkOrigin)focalNode).getOutgoingLinks().size();
            for(int fileNum = 0; fileNum < validFiles.size(); fileNum++)
            {
                IFile newFile = validFiles.get(fileNum);  
                String newLinkName = null;

                // if the upstream node is a simple action, then ask for the forward condition.  
                if(focalNode instanceof IAction && ((IAction)focalNode).isSimple())
                {
                    String dest = newFile.getName();
                    newLinkName = NewConditionalForwardDialog.getNewForwardCondition((IAction)focalNode, dest);
                    // Cancelling the condition for one file stops the loop there; links already
                    // added for earlier files stay.
                    if(newLinkName == null)
                    {
                        return Status.OK_STATUS;
                    }
                }
                else newLinkName = (numCurrentLinks == 0) ? "success" : "success_"+Integer.toString(numCurrentLinks);
            
                numCurrentLinks++;
                // The final argument is true only for the last file of the drop.
                new AddDownstreamExternalNodeAction(newFile, newLinkName, 
                                                    fileNum == validFiles.size()-1).run();
            }      
            return Status.OK_STATUS;
          }
        });
      }
    
    private boolean _fileTransfer;
  }
  

  /**
   * Retargets a link to the action created by the new-action dialog. After a successful dialog it
   * listens to the model, keeps the action reported as added, and when the update finishes it
   * stops listening and asks the link to point at that action.
   */
  private class ReconnectForControlMethodToActionEventHandler implements IModelListener, IDialogDismissalListener
  {
      private ReconnectForControlMethodToActionEventHandler(ILink link)
      {
          assert (link != null);
          _link = link;
      }
      
      public void dialogDismissed(boolean successful)
      {
          if(successful)
          {
            _editor.getModel().addListener(this);
          }
          
      }
      public void modelChanged(ModelEvent pfe)
      {
          IModelObject source = pfe.getSource();
          if (pfe.getType().equals(ModelEvent.Type.Added) && 
              IAction.class.isAssignableFrom(source.getClass()))
          {
               assert source instanceof IAction;
              // A later Added event for an action overwrites this, so the last action added before
              // the update finishes is the one used.
              _newAction = (IAction) pfe.getSource();
          }
          else if (pfe.getType().equals(ModelEvent.Type.ModelUpdateFinished))
          {
              // When the helper returns true, this handler returns at once and neither removes
              // itself nor reconnects the link.
              if(FlowEditorUtil.handleFlowEditorDismissed(pfe, this)) return;
              pfe.getModel().removeListener(this);
              
              if (_newAction != null)
              {
                  ((IPageFlowModel) _link.getModel()).addListener(
                             new ReconnectLinkModelListener(_link));
                  _link.requestSetDestination(_newAction);
              }
           }
      }
      private IAction _newAction = null;
      private ILink _link;
  }
  
  /**
   * Retargets an existing link to the dropped item: a file, a new action built from a control
   * method, a node of this model, or a shared-flow action.
   */
  private class ReconnectLinkDropAction implements DropHandlerAction
  {
    private ReconnectLinkDropAction(boolean fileTransfer, ILink link)
    {
      assert link!= null;
      _link = link;
      _fileTransfer = fileTransfer;
    }
  
  
    public void run(DropTargetEvent event)
    { 
      if (_fileTransfer)
      {
        doHandleFileTransfer(event);
        return;
      }

      // This section is for when a Control Method is dropped on a link.
      // We use the New Action dialog, pre-configured with the required info;
      // when the dialog is dismissed successfully, the link is reconnected
      // to the new action.
      if (event.data instanceof ModelObjectTransfer.ControlMethodInfo)
      {
          ModelObjectTransfer.ControlMethodInfo cmi = (ModelObjectTransfer.ControlMethodInfo) event.data;
          NewActionAction action = new NewActionAction(cmi);
          action.setModel(_editor.getModel());
          // No upstream node is given to this dialog; the link is reconnected only after it closes
          // successfully.
          action.setDismissalListener(new ReconnectForControlMethodToActionEventHandler(_link));
          action.run();
          return;
      }

      IPageFlowModelObject replacementNode;
      ModelObjectTransfer.SharedFlowTransfer sharedFlowTransfer = 
                                           ModelObjectTransfer.getCurrentSharedFlowTransfer(_editor.getModel());
      if (sharedFlowTransfer != null)
      {
        replacementNode = sharedFlowTransfer._objectTransfer;
      }
      else 
      {
        replacementNode = _editor.getDraggedModelObject(event);
      }
      
      // Only link destinations reach this point, since isDropTargetValidForDragSrc picks a
      // reconnect action only for them, for control methods or for files.
      assert(replacementNode instanceof ILinkDestination);

      
      ReconnectLinkAction rla = new ReconnectLinkAction(_link);
      // Model objects are passed to the reconnect action as nodes; shared-flow actions are wrapped
      // in a reference together with their shared flow.
      if (sharedFlowTransfer == null)
      {
        rla.pageFlowNodeHasBeenSelected(replacementNode);
      }
      else
      {
        SharedFlowActionReference sfar = new SharedFlowActionReference(sharedFlowTransfer._sharedFlow, 
                                              (IAction)sharedFlowTransfer._objectTransfer);
        rla.sharedFlowActionReferenceHasBeenSelected(sfar);
      }
    }
    	
    private void doHandleFileTransfer(final DropTargetEvent event)
    {
      assert event.data instanceof String [];
      // Only forwards are chosen for file drops onto a label, because catch and action-call links
      // refuse file transfers.
      assert _link instanceof IForward;
      IForward forward = (IForward)_link;
      
      String[] fileNames = (String[])event.data;
      
      //only one file can be dropped on a forward at a time
      if(fileNames.length != 1)
      {
        DialogService.showInfoDialog(_resourceLoader.resource("invalid-dnd-title"), 
                                     _resourceLoader.resource("only-one-artifact-msg"));
        return;
      }

      // An unusable file shows an info dialog and leaves the forward's destination unchanged.
      IFile ifile = getIFileForFileName(fileNames[0]);
      if(ifile == null)
      {
        DialogService.showInfoDialog(_resourceLoader.resource("invalid-dnd-title"), 
                                     _resourceLoader.resource("invalid-dnd-fwd-destination-msg"));
      }
      else
      {
        // disable the ViewStateUtility before the forward's destination is set
        ViewStateUtility.disable();
        forward.requestSetDestination(ifile);
      }
      
    }

    	
    private ILink _link;
    private boolean _fileTransfer;
  }
  
}
