package com.bea.workshop.netui.ui.views.floweditor;

import java.util.List;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.NewActionAction;
import com.bea.workshop.netui.ui.actions.NewExceptionHandlerAction;
import com.bea.workshop.netui.ui.actions.NewPageAction;
import com.bea.workshop.netui.ui.actions.NewPageFlowAction;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.floweditor.actions.NewExitAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.NewReturnToAction;
import com.bea.workshop.netui.ui.views.floweditor.actions.ReconnectLinkAction;
import com.bea.workshop.netui.ui.views.floweditor.event.ISelectable;
import com.bea.workshop.netui.ui.views.floweditor.event.NewElementEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.NewPageEventHandler;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectablePaneType;
import com.bea.workshop.netui.ui.views.floweditor.event.SelectionManager;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Provides misc utility functions used by FlowEditor classes
 */
public class FlowEditorUtil {

    /**
     * Converts a fig's coordinates into display coordinates and wraps
     * them in a Rectangle
     * @param fig The figure whose coordinates will be converted
     * @return A Rectangle storing the Figure's converted display bounds
     */
    public static Rectangle figureToDisplayBounds(FigureCanvas figCanvas, IFigure fig) {
        // Both arguments are required; a null throws before any coordinate work.
        if ((figCanvas == null) || (fig == null)) {
            throw new IllegalArgumentException(
                "Netiher the FigureCanvas nor the Figure can be null");
        }

        Viewport viewport = figCanvas.getViewport();
        Point viewportLoc = viewport.getViewLocation();

        Rectangle r = fig.getBounds();

        // A figure that is the viewport itself is not shifted by scrolling, so its bounds convert
        // directly. Any other figure is offset by the view location first: a figure at (100, 200)
        // with the view scrolled to (0, 150) converts from canvas point (100, 50).
        org.eclipse.swt.graphics.Point displayPoint = (viewport == fig) ?
            figCanvas.toDisplay(r.x, r.y) :
                figCanvas.toDisplay(r.x-viewportLoc.x, r.y-viewportLoc.y);

        // Only the location is converted; width and height carry over unchanged.
        return new Rectangle(displayPoint.x, displayPoint.y, r.width, r.height);
    }

    /**
     * Takes a rectangle and adjusts the x, y and width to fit entirely
     * within the FlowEditor Composite's clientArea boundaries
     *
     * @param rect The rectangle to adjust
     * @return A new Rectangle adjusted for the editor bounds
     */
    public static Rectangle adjustBoundsForClientArea(Rectangle rect) {
        // Works on a copy, so the caller's draw2d rectangle is never modified.
        org.eclipse.swt.graphics.Rectangle adjustedBounds =
            FlowEditorUtil.adjustBoundsForClientArea(
                new org.eclipse.swt.graphics.Rectangle(rect.x, rect.y, rect.width, rect.height));

        return new Rectangle(adjustedBounds.x, adjustedBounds.y,
            adjustedBounds.width, adjustedBounds.height);
    }

    /**
     * Takes a rectangle and adjusts the x, y and width to fit entirely
     * within the FlowEditor Composite's clientArea boundaries
     *
     * @param rect The rectangle to adjust
     * @return The same rectangled adjusted for the editor bounds
     */
    public static org.eclipse.swt.graphics.Rectangle adjustBoundsForClientArea(
            org.eclipse.swt.graphics.Rectangle rect) {
        // Requires an open FlowEditor. Unlike the draw2d overload, this one mutates and returns
        // the rectangle it is given.
        org.eclipse.swt.graphics.Rectangle clientArea = FlowEditor.get().getClientArea();
        // A rectangle starting right of the client area keeps its x and loses only the part past
        // the right edge. With x=50, width=300 and a client area at x=0 with width 320, diff is
        // 350-320=30 and the width becomes 270.
        if (rect.x > clientArea.x) {
            int displayWidth = rect.x + rect.width;
            int clientAreaWidth = clientArea.x + clientArea.width;
            int diff = displayWidth - clientAreaWidth;
            if (diff > 0) {
                rect.width -= diff;
            }
        }
        else {
            // A rectangle starting at or left of the client area is capped to the client width and
            // pushed to the client area's left edge.
            rect.width = Math.min(rect.width, clientArea.width);
            rect.x = Math.max(rect.x, clientArea.x);
        }

        return rect;
    }

    /**
     * Scrolls the viewport of the viewport that is the FlowEditor's parent
     * so that the new figure will be contained within its visible bounds.
     * (Note that this function does executes logic in FlowEditor's values
     * FlowEditorPanes.  As such it is a bit inappropriate for placement in
     * this utility class, as the traditional definition of Utility is
     * something shared between two or more places in a package.  It is here because
     * it is shared between the PageFlowDiagram (Upstream) and NodeLinkDiagram
     * (Downstream) versions of FlowEditor.
     *
     * @param editor Needed to access the actual viewing pane bounds
     * @param parent The FigureCanvas that is the FlowEditor's Viewport' parent
     * @param newFigure The figure that is to be made vislble
     */
    public static void scrollFigureIfNecessary(FlowEditor editor,
                                               FigureCanvas parent, IFigure newFigure) {
        //First let's check to see if we
        //we need to scroll the viewport
        Viewport viewport = parent.getViewport();
        // Only vertical scrolling happens here; v_loc.x is always kept.
        Rectangle v_bounds = viewport.getBounds();
        Point v_loc = viewport.getViewLocation();

        //If the figure's height is larger than
        //the v.p. there is nothing we can do
        Rectangle figBounds = newFigure.getBounds();
        // A figure taller than the viewport is left alone vertically, because it cannot fit.
        if (figBounds.height <= v_bounds.height) {
            // Above the visible area: scroll up so the figure's top is the first visible row.
            if (figBounds.y < v_loc.y) {
                viewport.setViewLocation(v_loc.x, figBounds.y);
            }
            else {
                // Below: scroll down by the overhang. With figure y=400 and height=50, view y=100
                // and viewport height=300, diff is 450-400=50 and the view moves to y=150.
                int diff = (figBounds.y + figBounds.height) - (v_loc.y+v_bounds.height) ;
                if (diff > 0) {
                    viewport.setViewLocation(v_loc.x, v_loc.y+diff);
                }
            }
        }

        // Now scroll the fig's rect into view
        Rectangle figDisplayBounds = FlowEditorUtil.figureToDisplayBounds(
            parent, newFigure);
        // Runs after the viewport scroll so the display bounds reflect the new view location.
        editor.scrollToFitRectangle(new org.eclipse.swt.graphics.Rectangle(figDisplayBounds.x,
            figDisplayBounds.y, figDisplayBounds.width, figDisplayBounds.height));

        // Only the upstream pane gets its scroll bar repainted here.
        if (parent == SelectablePaneType.UpstreamPane.getFigureCanvas(editor)) {
            editor.getUpstreamPane().repaintScrollBar();
        }
    }

    /**
     * Returns the ILink that from which the pFocalNode is the destination, and with the
     * same origin as pNewNode
     * @param linkOrigin The source node for the desired link
     * @return The desired link, or null if the linkOrigin has no link to pfocalNode
     */
    public static ILink getDownstreamLinkForFocalNodeDestination(
            ILinkOrigin linkOrigin) {
        // Requires an open FlowEditor; the focal node is read at call time.
        IPageFlowModelObject focalNode = FlowEditor.get().getFocalNode();
        List<ILink> candidates = linkOrigin.getOutgoingLinks();
        ILink candidate = null;
        for (int i = 0, count = candidates.size(); i < count; i++) {
            candidate = candidates.get(i);
            // Matches by identity, and the first matching outgoing link wins. An origin with no
            // outgoing links yields null.
            if (candidate.getDestination() == focalNode) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns the ILink that from which the pFocalNode is the origin, and with the
     * same destination as pNewNode
     * @param linkDest The destination needed to find the appropriate link
     * @return The desired link, otherwise null
     */
    public static ILink getUpstreamLinkForFocalNodeOrigin(
            ILinkDestination linkDest) {
        // Same lookup as the downstream case, but over incoming links, matching the focal node as
        // origin by identity.
        IPageFlowModelObject focalNode = FlowEditor.get().getFocalNode();
        List<ILink> candidates = linkDest.getIncomingLinks();
        ILink candidate = null;
        for (int i = 0, count = candidates.size(); i < count; i++) {
            candidate = candidates.get(i);
            if (candidate.getOrigin() == focalNode) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds the context menu for an unspecified-path destination. Remove is always added last, so
     * a shared forward gets a menu holding only Remove.
     */
    public static Menu getPopupContentsForMysteryNode(
            Control parentControl, IUnspecifiedPathDestination dfd) {
        Menu popupMenu = new Menu(parentControl);
        IForward fwd = dfd.getForward();

        // Every later step dereferences the forward.
        assert(fwd != null);

        // check that the forward does not have attributes that's implies
        // that it's a shared destination
        if (!PopupContentsSvc.isSharedForward(fwd)) {

            // The model is cast to IPageFlowModel; the same cast is repeated below.
            IPageFlowModel model = (IPageFlowModel)dfd.getModel();
            IForwardOrigin origin = fwd.getOrigin();
            // Decides most of the menu. Every cast of the origin to IAction below sits behind this
            // check.
            boolean isOriginAnAction = (origin instanceof IAction);

            MenuItem mi = null;
            NewElementEventHandler eventHndlr = null;

            // The two new-page items appear only for an action origin in a controller that is not
            // a shared flow. The second item differs only by the true constructor argument.
            if (!((IPageFlowModel)dfd.getModel()).getController().isSharedFlow() &&
                    isOriginAnAction) {
                mi = new MenuItem(popupMenu, SWT.PUSH);
                NewPageAction npa = new NewPageAction();
                npa.setModel(model);
                npa.setForward(fwd);
                new NewPageEventHandler(mi, npa, SelectablePaneType.DownstreamPane);

                mi = new MenuItem(popupMenu, SWT.PUSH);

                npa = new NewPageAction(true);
                npa.setModel(model);
                npa.setForward(fwd);
                new NewPageEventHandler(mi, npa, SelectablePaneType.DownstreamPane);
            }

            if (isOriginAnAction) {
                mi = new MenuItem(popupMenu, SWT.PUSH);
                NewPageFlowAction npfa = new NewPageFlowAction(false, true);
                npfa.setModel(model);
                npfa.setForward(fwd);
                eventHndlr = new NewElementEventHandler(mi, npfa,
                        IExternalPageFlow.class, SelectablePaneType.DownstreamPane);
                // The handler is registered as the dismissal listener so it learns when the
                // action's dialog closes.
                npfa.setDismissalListener(eventHndlr);
            }

            mi = new MenuItem(popupMenu, SWT.PUSH);
            NewActionAction naa = new NewActionAction();
            naa.setModel(model);
            naa.setForward(fwd);
            eventHndlr = new NewElementEventHandler(mi, naa,
                    IAction.class, SelectablePaneType.DownstreamPane);
            naa.setDismissalListener(eventHndlr);

            if (isOriginAnAction) {
                mi = new MenuItem(popupMenu, SWT.PUSH);
                NewExceptionHandlerAction nea = new NewExceptionHandlerAction();
                nea.setModel(model);
                nea.setForward(fwd);

                // For simple actions this item is only enabled
                // when the forward has a name
                if (((IAction)origin).isSimple()) {
                    // For a simple action, the item stays enabled only when the forward has a
                    // non-empty name.
                    nea.setEnabled(!StringUtil.isEmpty(fwd.getName()));
                }
                eventHndlr = new NewElementEventHandler(mi, nea,
                        IExceptionHandler.class, SelectablePaneType.DownstreamPane);
                nea.setDismissalListener(eventHndlr);

                mi = new MenuItem(popupMenu, SWT.PUSH);
                NewReturnToAction nrta = new NewReturnToAction();
                nrta.setAction((IAction)fwd.getOrigin());
                nrta.setModel(model);
                nrta.setForward(fwd);
                new NewElementEventHandler(mi, nrta, INavigateTo.class,
                        SelectablePaneType.DownstreamPane);

                mi = new MenuItem(popupMenu, SWT.PUSH);
                NewExitAction ea = new NewExitAction();
                ea.setAction((IAction)fwd.getOrigin());
                ea.setModel(model);
                ea.setForward(fwd);
                new NewElementEventHandler(mi, ea, IReturnAction.class,
                        SelectablePaneType.DownstreamPane);

                // Separators bracket Reconnect, keeping it apart from the creation items above and
                // from Remove below.
                new MenuItem(popupMenu, SWT.SEPARATOR);

                mi = new MenuItem(popupMenu, SWT.PUSH);
                ReconnectLinkAction rla = new ReconnectLinkAction(fwd);
                new WidgetSelectionAdapter(mi, rla);

                new MenuItem(popupMenu, SWT.SEPARATOR);
            }
        }
        MenuItem mi = new MenuItem(popupMenu, SWT.PUSH);
        RemoveAction ra = new RemoveAction(dfd);
        new WidgetSelectionAdapter(mi, ra);

        return popupMenu;
    }

    /**
     * A Runnable that handles managing the selection of an ISelectable element after
     * a model event has added a new element to the flow editor
     */
    public static class ElementSelectionRunnable implements Runnable {

        /**
         * Set once in the constructor and never null, so run() can dereference both without
         * checks.
         */
        protected IPageFlowModelObject _newElement;
        protected SelectablePaneType _pane;
        /**
         * Stays null until run() finds a selectable, and also when run() exits early.
         */
        protected ISelectable _selectable = null;

        public ElementSelectionRunnable(IPageFlowModelObject newElement,
                                        SelectablePaneType pane) {
            if ((newElement == null) || (pane == null)) {
                throw new IllegalArgumentException("Null arguments are invalid");
            }

            _newElement = newElement;
            _pane = pane;
        }

        /**
         * {@inheritDoc}
         */
        public void run() {
            // Does nothing when the editor is closed in the active window or the element has been
            // disposed.
            IWorkbenchWindow activeWindow =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (!FlowEditor.isOpen(activeWindow)) {
                return;
            }

            //Get out quick if the element has been disposed
            if (_newElement.isDisposed()) {
                return;
            }

            if (_pane == SelectablePaneType.FocalPane) {
                // The focal pane changes the focal node before the lookup, and the selectable is
                // keyed by the object id alone.
                FlowEditor.get().setFocalNode(_newElement);
                _selectable = SelectionManager.get().getSelectableFor(_newElement.getObjectId());
            }
            else {
                // Side panes locate the element through its link to the focal node. With no such
                // link, the event is logged and nothing is selected.
                ILink link = getAssociatedLink();
                if (link == null) {
                    LoggingService.logInfo(NetuiUIPlugin.getDefault(),
                        "Unable to locate associated focal node link for new element " + _newElement);
                    return;
                }

                if (_newElement instanceof ILink) {
                    // A new link is keyed by its own id. Any other element is keyed by the pair
                    // (element id, link id).
                    _selectable = SelectionManager.get().getSelectableFor(link.getObjectId());
                }
                else {
                    _selectable = SelectionManager.get().getSelectableFor(
                        new Pair<String, String>(_newElement.getObjectId(),
                        link.getObjectId()));
                }

                if (_selectable == null) {
                    String msg = "Unable to locate selectable for element ";
                    if (_newElement != null) {
                        msg += _newElement.getObjectId() + " And link " +
                            link.getObjectId();
                    }
                    else {
                        msg += link.getObjectId();
                    }

                    LoggingService.logInfo(NetuiUIPlugin.getDefault(), msg);
                }
                else {
                    FlowEditor editor = FlowEditor.get();
                    // The figure is scrolled into view before it becomes the selected element.
                    FlowEditorUtil.scrollFigureIfNecessary(editor, _pane.getFigureCanvas(editor),
                        _selectable.getWidget());

                    SelectionManager.get().setSelectedElement(_selectable);
                }
            }
        }

        /**
         * Gets the link associated with this runnable's action
         *
         * @return the link associated with this runnable's action
         */
        protected ILink getAssociatedLink() {
            ILink link = null;
            //First handle the case when the new element is a
            //link - we start/end with a destination here
            if (_newElement instanceof ILink) {
                // A new link is its own associated link, whatever the pane.
                link = (ILink)_newElement;
            }
            else {
                // The upstream pane expects an ILinkOrigin and the downstream pane an
                // ILinkDestination; any other type fails the cast. In any other pane, a non-link
                // element gets null.
                if (_pane == SelectablePaneType.UpstreamPane) {
                    link = FlowEditorUtil.getDownstreamLinkForFocalNodeDestination(
                        (ILinkOrigin)_newElement);
                }
                else if (_pane == SelectablePaneType.DownstreamPane) {
                    link = FlowEditorUtil.getUpstreamLinkForFocalNodeOrigin(
                        (ILinkDestination)_newElement);
                }
            }
            return link;
        }

        /**
         * Returns the selectable element that represents the element 
         * (and link) this runnable provided
         *
         * @return The ISelectable object that represents the element (and link)
         * this runnable provided
         */
        public ISelectable getSelectable() {
            return _selectable;
        }
    }

    /**
     * Checks whether the floweditor is still active and potentialy disposes of
     * and disparches listener
     *
     * @param pfe The page flow event that was dispatched to us
     * @param listener The flow model listener that put us into action
     * @return true if the flow model listerner was removed; otherwise false
     */
    public static boolean handleFlowEditorDismissed(ModelEvent pfe,
                                                             IModelListener listener) {
        IWorkbenchWindow activeWindow =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (!FlowEditor.isOpen(activeWindow)) {
            // The listener is removed only when the editor is closed in the active window. True
            // tells the caller the listener is gone.
            pfe.getModel().removeListener(listener);
            return true;
        }
        else {
            return false;
        }
    }
}
