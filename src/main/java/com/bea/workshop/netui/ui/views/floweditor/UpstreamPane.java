/*
 * Shows the links that lead into the editor's focal node, one row per link, with the origin node's
 * label, an arrow, and a marker when that origin has incoming links of its own. The canvas's own
 * vertical bar is hidden and an external scroll bar drives scrolling; its values are copied from
 * the hidden bar after the links change and after each resize. Menu items and drag-and-drop both
 * add upstream elements or links to the focal node, under a shared rule that the focal node exists
 * and is not a controller. On resize, each row rebuilds its label and arrow for the new pane
 * width.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.NewActionAction;
import com.bea.workshop.netui.ui.actions.NewExceptionHandlerAction;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.ActionOutputMismatchListener;
import com.bea.workshop.netui.ui.views.floweditor.actions.AddUpstreamNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.LinkToExistingNodeAction;
import com.bea.workshop.netui.ui.views.floweditor.event.NewElementEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.NewPageEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;

/**
 * The UpstreamPane displays links coming from upstream nodes.
 * <p/>
 * The UpstreamPane is scrolled vertically with an external scroll bar.
 */
public class UpstreamPane
        extends ConnectionsPane {
    //
    //
    //////////////////////////////////////////////////////////////////////
    //
    // Data
    //
    //////////////////////////////////////////////////////////////////////
    //
    private ScrollBar _verticalScrollBar;

    //
    //
    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////
    //
    public UpstreamPane(FlowEditor editor, FigureCanvas fc, ScrollBar vsb) {
        super(editor, fc);
        // The hidden bar still holds the real scroll range and position; setScrollBarValues copies
        // those metrics onto the external bar, so the two share one coordinate range.
        _swtContainer.setVerticalScrollBarVisibility(FigureCanvas.NEVER);

        assert (vsb != null);
        _verticalScrollBar = vsb;
        _verticalScrollBar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The external bar's selection is used directly as the canvas Y offset, which
                // works only because its values mirror the hidden bar's.
                _swtContainer.scrollToY(_verticalScrollBar.getSelection());
            }
        });

        // One drop target is created per pane, on the SWT canvas rather than on a figure.
        addDropListener();
        //
        // Colors used for the gradient drawn in paint().
        //

        setForegroundColor(FlowEditorConstants.DARK_BG_COLOR);
        // Foreground and background are the two end colors of the divider gradient drawn in
        // paint().
        setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
    }

    //
    // ConnectionsPane Overrides
    //
    @Override
    protected Figure newConnectionFigure(ILink link) {
        return new UpstreamFigure(link);
    }

    //
    // Overridden ConnectionsPane Methods
    //
    @Override
    protected void setLinks(List<? extends ILink> links) {
        // The base class replaces the row figures first; only after that is the scroll bar brought
        // up to date.
        super.setLinks(links);
        // Display.getCurrent() is null off the UI thread, so setLinks must be called on it;
        // asyncExec runs the sync on a later pass of the event loop, after this call has returned.
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                repaintScrollBar();
            }
        });
    }

    //
    // Public Methods
    //
    public void repaintScrollBar() {
        // The deferred runnable may run after the canvas is disposed, so disposal is checked
        // before any bar is touched.
        if (!_swtContainer.isDisposed()) {
            setScrollBarValues();
            _verticalScrollBar.getParent().redraw();
        }
    }

    //
    // Private Helper Methods
    //
    private void setScrollBarValues() {
        ScrollBar svsb = _swtContainer.getVerticalBar();
        assert (svsb != null);

        // All six values are copied so the external thumb matches the hidden one: with selection
        // 40, range 0 to 200 and thumb 50, both thumbs sit at the same place and page by the same
        // step.
        _verticalScrollBar.setValues(
                svsb.getSelection(),
                svsb.getMinimum(),
                svsb.getMaximum(),
                svsb.getThumb(),
                svsb.getIncrement(),
                svsb.getPageIncrement()
        );
    }

    @Override
    protected void containerResized() {
        List children = getChildren();
        for (Object next : children) {
            // Each child is expected to be a row built by newConnectionFigure; setting its width
            // rebuilds its contents.
            assert (next instanceof RepositionablePane);
            RepositionablePane pane = (RepositionablePane) next;
            pane.setWidth(getBounds().width);
        }

        // A resize can change the scroll range, so the external bar is synced again afterwards.
        repaintScrollBar();
    }

    @Override
    protected boolean canAddNewElement(IPageFlowModelObject focalNode) {
        // A null focal node, or a controller, disables every item and drop that depends on this
        // check.
        return (
                focalNode != null &&
                !(focalNode instanceof IController)
        );
    }

    @Override
    protected void setPopupContents(Menu menu) {
        setInsertElementMenuItems(menu);

        // The separator needs no handler, so its reference is simply overwritten by the next item.
        MenuItem mi = new MenuItem(menu, SWT.SEPARATOR);
        mi = new MenuItem(menu, SWT.PUSH);

        LinkToExistingNodeAction lten = getLinkToExistingNodeAction();
        // The adapter binds the push item to the link-to-existing action, whose enabled state
        // follows the same rule as the insert items.
        new WidgetSelectionAdapter(mi, lten);
    }

    @Override
    protected void setInsertElementMenuItems(Menu menu) {
        IPageFlowModelObject focalNode = _editor.getFocalNode();
        // Pages and exception handlers can be inserted upstream only of an action; the new-action
        // item needs only canAddNewElement.
        boolean isFocalNodeAnAction = focalNode instanceof IAction;

        MenuItem mi = new MenuItem(menu, SWT.PUSH);
        NewActionAction act = new NewActionAction();
        act.setModel(_editor.getModel());
        act.setEnabled(canAddNewElement(focalNode));
        // The focal node is the downstream end that the new element will link to.
        act.setDownstreamNode(_editor.getFocalNode());

        NewElementEventHandler eventHndlr = new NewElementEventHandler(mi, act, IAction.class, SelectablePaneType.UpstreamPane);
        // The same handler drives the menu item and is notified when the action's dialog is
        // dismissed.
        act.setDismissalListener(eventHndlr);

        //
        // Menu options for Shared Flows are different
        //
        if (!_editor.isSharedFlow()) {
            mi = new MenuItem(menu, SWT.PUSH);
            NewPageAction rAct = new NewPageAction();
            rAct.setModel(_editor.getModel());
            rAct.setDownstreamNode(_editor.getFocalNode());
            rAct.setEnabled(canAddNewElement(focalNode) && isFocalNodeAnAction);
            new NewPageEventHandler(mi, rAct, SelectablePaneType.UpstreamPane);

            mi = new MenuItem(menu, SWT.PUSH);
            // A second page item, built with the true flag, which may come out of its constructor
            // already disabled.
            NewPageAction jsfAct = new NewPageAction(true);
            jsfAct.setModel(_editor.getModel());
            jsfAct.setDownstreamNode(_editor.getFocalNode());

            //
            // Only narrow the enabled state if the action is enabled already.
            //
            if (jsfAct.isEnabled()) {
                // A constructor-disabled action stays disabled; this step can only narrow the
                // enabled state, never widen it.
                jsfAct.setEnabled(canAddNewElement(focalNode) && isFocalNodeAnAction);
            }
            new NewPageEventHandler(mi, jsfAct, SelectablePaneType.UpstreamPane);
        }

        // The exception handler item is built on every flow type, with the same action-only rule
        // as the page items.
        mi = new MenuItem(menu, SWT.PUSH);
        NewExceptionHandlerAction eh = new NewExceptionHandlerAction();
        eh.setModel(_editor.getModel());
        eh.setDownstreamNode(_editor.getFocalNode());
        eh.setEnabled(canAddNewElement(focalNode) && isFocalNodeAnAction);
        eventHndlr = new NewElementEventHandler(mi, eh, IExceptionHandler.class, SelectablePaneType.UpstreamPane);
        eh.setDismissalListener(eventHndlr);
    }

    @Override
    protected LinkToExistingNodeAction getLinkToExistingNodeAction() {
        IPageFlowModelObject focalNode = _editor.getFocalNode();
        // The link direction is Upstream, so an existing node chosen by the user is linked in as
        // an origin of the focal node.
        LinkToExistingNodeAction lten = new LinkToExistingNodeAction(LinkToExistingNodeAction.NewLinkDirection.Upstream);
        lten.setEnabled(canAddNewElement(focalNode));
        return lten;
    }
    
    private void addDropListener() {
        // Copy and move are both accepted by the target, but dragEnter sets the detail to copy or
        // none only.
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        Transfer[] types = new Transfer[]{ ModelObjectTransfer.getInstance() };
        DropTarget target = new DropTarget(_swtContainer, operations);
        target.setTransfer(types);
        target.addDropListener(new DropTargetAdapter() {
            public void dragEnter(DropTargetEvent event) {
                // When the active window's flow editor is not this pane's editor, the drag is
                // refused before any model check.
                if (FlowEditor.getFlowEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()) != _editor) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                
                // Only the detail chosen here marks the drag as acceptable; every other case is
                // refused with DROP_NONE.
                if (canDndUpstreamNode()) {
                    event.detail = DND.DROP_COPY;
                }
                else {
                    event.detail = DND.DROP_NONE;
                }
            }
            
            public void drop(DropTargetEvent event) {
                assert (event.data != null);
                
                //
                // Put focus on the main composite before handling the drop.
                //
                _editor.getMainComposite().forceFocus();

                IPageFlowModelObject focalNode = _editor.getFocalNode();
                // A dropped control method becomes a new action that links to the focal node,
                // created at once with no further prompt.
                if (event.data instanceof ModelObjectTransfer.ControlMethodInfo) {
                    ModelObjectTransfer.ControlMethodInfo cmi = (ModelObjectTransfer.ControlMethodInfo) event.data;
                    NewActionAction action = new NewActionAction(cmi);
                    action.setModel(_editor.getModel());
                    action.setDownstreamNode(focalNode);
                    action.run();
                } else {
                    // For any other transfer, the dragged model object becomes the new upstream
                    // node.
                    IPageFlowModelObject newUpstreamNode = _editor.getDraggedModelObject(event);
                    
                    if (focalNode instanceof IPageReference && newUpstreamNode instanceof IAction) {
                        //
                        // Watch the model for mismatches between action outputs
                        // and the page they are sent to.
                        //
                        ((IPageFlowModel) focalNode.getModel()).addListener(new ActionOutputMismatchListener());
                    }
                    
                    // The link name stays null unless a simple action is dropped onto something
                    // other than an exception handler.
                    String newLinkName = null;
                    if (newUpstreamNode instanceof IAction) {
                        IAction action = (IAction) newUpstreamNode;
                        
                        if (action.isSimple()) {
                            if (focalNode instanceof IExceptionHandler) {
                                //
                                // Don't ask for a name in this case; the link is created
                                // without one.
                                //
                                newLinkName = null;
                            }
                            else {
                                // The focal node's label text names the destination in the prompt
                                // for the new forward's condition.
                                String dest = ((ILabelProvider) focalNode.getAdapter(ILabelProvider.class)).getText(focalNode);
                                newLinkName = NewConditionalForwardDialog.getNewForwardCondition(
                                        (IAction) newUpstreamNode, dest);
                                if (newLinkName == null) {
                                    // A null condition (the prompt returned nothing) ends the drop
                                    // with no link created.
                                    return;
                                }
                            }
                        }
                    }

                    // The name may be null here, in which case the link is created without one.
                    new AddUpstreamNodeAction(newUpstreamNode, newLinkName).run();
                }
            }
            
            private boolean canDndUpstreamNode() {
                // The rules, in order: no focal node or a controller refuses; dropping a node onto
                // itself refuses; a control method is accepted; an action is accepted if it is
                // local, not shared and its artifact exists; onto an action focal node only, a
                // page or exception handler is accepted when its artifact exists and it is not
                // external or inherited; anything else is refused.
                IPageFlowModelObject focalNode = _editor.getFocalNode();

                if (focalNode == null || focalNode instanceof IController) {
                    return false;
                }
                
                IPageFlowModelObject currentTrans =
                    ModelObjectTransfer.getInstance().getCurrentTransfer(_editor.getModel());

                //destination and source are the same
                if (focalNode == currentTrans) {
                    return false;
                }

                //control methods can always be dropped
                if (ModelObjectTransfer.getInstance().getModelObjectTransferType() == ModelObjectTransfer.ModelObjectTransferType.ControlMethod) {
                    return true;
                }
                
                if (currentTrans instanceof IAction) {
                    IAction action = (IAction) currentTrans;
                    // A dragged action is judged by its own flags alone, whatever type the focal
                    // node has.
                    return !action.isExternal() && !action.isShared() && action.artifactExists();
                }
                else if (focalNode instanceof IAction) {
                    if (currentTrans instanceof IPageReference) {
                        IPageReference page = (IPageReference) currentTrans;
                        return page.artifactExists() && !page.isExternal();
                    } else if (currentTrans instanceof IExceptionHandler) {
                        IExceptionHandler eh = (IExceptionHandler) currentTrans;
                        return eh.artifactExists() && !eh.isInherited();
                    }
                }

                // For example, a page dragged onto a page focal node falls through to here and is
                // refused.
                return false;
            }
        });
    }

    public void paint(Graphics g) {
        //
        // Apply the local colors, if any.
        //
        if (getLocalBackgroundColor() != null) {
            // Local colors are applied before pushState so that the saved state includes them and
            // restoreState brings them back.
            g.setBackgroundColor(getLocalBackgroundColor());
        }
        if (getLocalForegroundColor() != null) {
            g.setForegroundColor(getLocalForegroundColor());
        }

        g.pushState();

        //
        // Draw the gradient divider between the connection pane
        // and the main drawing pane.
        //
        Rectangle r1 = getBounds();
        Color curBg = g.getBackgroundColor();
        Color curFg = g.getForegroundColor();

        try {
            // The figure's own painting comes first, so the divider bands are drawn over it.
            paintFigure(g);

            // The last 76 pixels form the divider: a 56-pixel gradient from the foreground to the
            // background color, then 20 pixels of the light color, with the dark color to their
            // left; at x 0 and width 300, dark covers 0 to 224, gradient 224 to 280, light 280 to
            // 300.
            int start = r1.x + r1.width - 76;
            g.fillGradient(start, r1.y, 56, r1.height, false);

            g.setBackgroundColor(FlowEditorConstants.DARK_BG_COLOR);
            g.fillRectangle(r1.x, r1.y, start, r1.height);

            g.setBackgroundColor(FlowEditorConstants.LIGHT_BG_COLOR);
            g.fillRectangle(start + 56, r1.y, 20, r1.height);

            g.setBackgroundColor(curBg);
            g.setForegroundColor(curFg);

            // The graphics state is reset to the pushed one before the rows are painted, so they
            // do not inherit the divider's fill color.
            g.restoreState();
            paintClientArea(g);
        }
        finally {
            // The pop sits in finally so the push is balanced even when painting throws.
            g.popState();
        }
    }

    @Override
    protected SelectablePaneType getSelectablePaneType() {
        return SelectablePaneType.UpstreamPane;
    }

    //
    //
    ////////////////////////////////////////////////////////////////////////////
    //
    // Nested Classes
    //
    ////////////////////////////////////////////////////////////////////////////
    //
    private class UpstreamFigure
            extends Figure
            implements RepositionablePane {
        /**
         * The label for the link's origin, created again on each rebuild.
         */
        private NavigableNodeLabel _label;
        private Link _linkFigure;
        private ILink _upstreamLinkModelObject;
        /**
         * Holds only the arrow, placed to the right of the label in the row's coordinates.
         */
        private Figure _linkContainer = new Figure(); 

        private UpstreamFigure(ILink il) {
            assert (il != null);

            // The row is never smaller than MIN_WIDTH by the shared link height.
            setMinimumSize(new Dimension(FlowEditorConstants.MIN_WIDTH, _linkHeight));
            setOpaque(false);
            setLayoutManager(new XYLayout());
            _upstreamLinkModelObject = il;
            _linkContainer.setOpaque(false);

            // The first build uses the pane's width, raised to MIN_WIDTH when the pane is
            // narrower.
            buildComponents(Math.max(FlowEditorConstants.MIN_WIDTH, UpstreamPane.this.getBounds().width));
        }

        private void buildComponents(int w) {
            IPageFlowModelObject upstreamNode = _upstreamLinkModelObject.getOrigin();
            boolean moreUpstream = false;
            if (upstreamNode instanceof ILinkDestination) {
                // The marker appears when the origin has at least one incoming link, meaning the
                // chain goes on further upstream.
                moreUpstream = ((ILinkDestination) upstreamNode).getIncomingLinks().size() > 0;
                if (upstreamNode instanceof IPageReference) {
                    // A page origin gets a page-model listener through the editor, on every build
                    // of the row, including each resize.
                    _editor.addListenerForPageModel((IPageReference) upstreamNode);
                }
            }

            if (moreUpstream) {
                // This centers the icon in the label band at the bottom of the row: with a row
                // height of 40, a label height of 20 and an icon height of 16, y is 20 + 2 = 22.
                int y = _linkHeight - _selectableLabelHeight
                        + (_selectableLabelHeight - FlowEditorConstants.UPSTREAM_ICON_DIMENSION.height) / 2;
                ImageFigure l = new ImageFigure(IconSvc.get().getImage("moreup_misc.gif"));
                Rectangle r = new Rectangle(2, y, FlowEditorConstants.UPSTREAM_ICON_DIMENSION.width,
                        FlowEditorConstants.UPSTREAM_ICON_DIMENSION.height);

                add(l, r);
            }

            setLabelAndArrow(upstreamNode, w);
        }

        //
        // RepositionablePane Methods
        //
        public void setWidth(int w) {
            // A width at or below MIN_WIDTH leaves the row as it is, so at least as large a width
            // as the constructor used is needed to rebuild it.
            if (w <= FlowEditorConstants.MIN_WIDTH) {
                return;
            }

            _linkContainer.removeAll();
            // Both containers are emptied before rebuilding, so the row never holds two labels or
            // arrows; the fresh label is registered again with the selection manager.
            removeAll();
            buildComponents(w);
            repaint();
        }

        //
        // Private Methods
        //
        private void setLabelAndArrow(IPageFlowModelObject pfmObj, int w) {
            int nextX = FlowEditorConstants.LABEL_OFFSET;
            _label = new NavigableNodeLabel(pfmObj, _swtContainer) {
                @Override
                public SelectablePaneType getSelectablePaneType() {
                    return SelectablePaneType.UpstreamPane;
                }
            };
            _label.setIconAlignment(PositionConstants.LEFT);
            setToolTipText(pfmObj, _label);

            // 48 pixels are kept back from the label, so the arrow is always at least 40 wide,
            // after the two 4-pixel gaps.
            int remaining = w - FlowEditorConstants.LABEL_OFFSET;
            int remainingForLabel = remaining - 48;

            //
            // Leave room for the icon and the gap before the text.
            //
            int remainingForText = remainingForLabel - (_label.getIcon().getImageData().width + 4);
            // Text is capped at the space left after the icon and its 4-pixel gap; with remaining
            // 390 and a 16-pixel icon, 100 pixels of text gives a label 120 wide.
            int textWidth = Math.min(
                    FigureUtilities.getTextWidth(_label.getText(), _swtContainer.getFont()), remainingForText);
            int width = Math.min(remainingForLabel, textWidth + _label.getIcon().getImageData().width + 4);

            Rectangle r = new Rectangle(nextX, _linkHeight - _selectableLabelHeight,
                    width, _selectableLabelHeight);

            add(_label, r);
            nextX += width + 4;

            // Continuing that example, the arrow gets (390 - 124) - 4 = 262 pixels, so its
            // container ends 3 pixels before the row's right edge when LABEL_OFFSET is 10 and w is
            // 400.
            int linkWidth = (remaining - (width + 4)) - 4;
            _linkContainer.setLayoutManager(new XYLayout());
            
            r = new Rectangle(nextX, 0, linkWidth + 1, _linkHeight);
            add(_linkContainer, r);

            // The arrow shows a data badge only for a forward that carries at least one action
            // output.
            boolean dataBadge = (_upstreamLinkModelObject instanceof IForward &&
                    ((IForward) _upstreamLinkModelObject).getActionOutputs().size() > 0
            );
            _linkFigure = new Link(_upstreamLinkModelObject, linkWidth, dataBadge) {
                @Override
                public String toString() {
                    // Returns a fixed widget name as its string form, the same for every upstream
                    // arrow.
                    return NetuiUIWidgetNames.FLOW_EDITOR_UPSTREAM_LINK;
                }
            };

            setToolTipText(_upstreamLinkModelObject, _linkFigure);
            // The arrow sits 6 pixels above where the label band starts, inside its own container.
            int yLoc = _selectableLabelHeight - 6;
            r = new Rectangle(0, yLoc, linkWidth + 1, 15);
            _linkContainer.add(_linkFigure, r);

            LinkSelectionAdapter lsa = new LinkSelectionAdapter(_linkContainer, _linkContainer,
                    _linkFigure, _upstreamLinkModelObject);
            // The label gets the adapter wrapping the arrow, its container and the link model
            // object, and is then registered with the editor's selection manager.
            _label.setSelectableLink(lsa);
            _editor.getSelectionManager().register(_label);
        }
    }
}
