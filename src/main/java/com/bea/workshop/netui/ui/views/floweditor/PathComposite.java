package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.CommonLabels;
import com.bea.workshop.netui.ui.widgets.NavigatorWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A navigator pane for managing and rendering the page flow paths that lead to the
 * focal node (e.g. "Begin > Action1 > Page1"); can support a variable number of paths.
 */
public class PathComposite extends AbstractNavigatorPane {
    /**
     * The key used with {@link IPageFlowModelObject#setUserObject}.
     */
    private static final String PERSISTED_FLOW_PATH_KEY = "flowPathKey";
    
    private static final String ELIPSES = "...";
    private static final String GT = ">";

    /**
     * This is the gap between labels, and also the smallest width change that triggers a
     * re-layout.
     */
    public static final int LABEL_SPACING = 5;
    
    private static final ResourceLoader _resourceLoader = new ResourceLoader(PathComposite.class);

    /**
     * The first path label (i.e. the start of the selected path). May be null.
     */
    Label _firstPathLabel;
    
    /**
     * Create a PathComposite.
     * @param editor  The FlowEditor that owns this navigator.
     * @param parent  The parent UI control
     */
    public PathComposite(FlowEditor editor, Composite parent) {
        super(
            editor,
            parent,
            new NavigatorWidget(
                CommonLabels.FLOW_PATH_LABEL,
                _resourceLoader.resource("path-icon-tool-tip"),
                NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_BUTTON));
        
        _figureCanvas.setData("name", NetuiUIWidgetNames.FLOW_EDITOR_FLOW_PATH_PANE);
        
        // These figures are not opaque, so the pane background shows behind the arrow images.
        _moreUpstreamIcon.setOpaque(false);
        _moreDownstreamIcon.setOpaque(false);
        
        _moreUpstreamIcon.setToolTip(new Label(_resourceLoader.resource("nav-upstream-tool-tip")));
        _moreDownstreamIcon.setToolTip(new Label(_resourceLoader.resource("nav-downstream-tool-tip")));
        
        // When the page flow navigator is collapsed, this pane is the top pane and uses the
        // top-pane colors.
        if (_editor.PageFlowNavigatorState.isCollapsed()) {
            setColorsForTopNavigationPane();
        }
        else {
            setColorsForBottomNavigationPane();
        }
        
        addListeners();
        
        // The font and text widths are static, so they are measured once, with the first
        // instance's canvas font, and shared by every PathComposite.
        if (_font == null) {
            _font = _figureCanvas.getFont();
            _elipsesWidth = FigureUtilities.getTextExtents(ELIPSES, _font).width;
            _gtWidth = FigureUtilities.getTextExtents(GT, _font).width;
            
            // This is the width of an "... >" continuation. For example, an ellipsis of 9, a ">"
            // of 6 and spacing of 5 give 20.
            _continuationLabelsWidth = _elipsesWidth + _gtWidth + LABEL_SPACING;
        }
    }

    
    /**
     * Returns the editor's state for the flow path navigator pane.
     */
    protected FlowEditor.NavigatorPaneState getState() {
        return _editor.FlowPathNavigatorState;
    }
    
    /**
     * Returns true if this is the top (navigator) pane, or false if it is
     * the bottom pane.
     * @return true for the top pane, false for the bottom pane.
     */
    protected boolean isTopPane() {
        return _editor.PageFlowNavigatorState.isCollapsed();
    }
    
    private void addListeners() {
        _navigatorWidget.addPopupListButtonListener(new ActionListener() {
            /**
             * The list button was clicked.
             */
            public void actionPerformed(ActionEvent ae) {
                // The list button is added only when there are at least two paths, so
                // _paths.get(0) has an element. A persisted path takes priority as the default
                // menu item.
                Object fp = _editor.getFocalNode().getUserObject(PERSISTED_FLOW_PATH_KEY);
                String selectFp = fp != null 
                        ? fp.toString() : _paths.get(0).toString();
                
                Menu menu = getFlowPathMenu(selectFp);
                _figureCanvas.setMenu(menu);
                menu.addMenuListener(new MenuAdapter() {
                    public void menuHidden(MenuEvent e) {
                        // The menu is detached from the canvas once hidden so it does not remain
                        // the canvas's context menu. The canvas may already be disposed at that
                        // point.
                        if (!_figureCanvas.isDisposed()) _figureCanvas.setMenu(null);
                    }
                });
                
                // This ActionListener is invoked when the button is pushed
                // so invoke the menu now. The menu shows at the first path label.
                Rectangle firstBounds = _firstPathLabel.getBounds();
                // The menu opens at the vertical middle of the leftmost visible label.
                int actualY = firstBounds.y + firstBounds.height / 2;
                Point p = _figureCanvas.toDisplay(firstBounds.x, actualY);
                menu.setLocation(p.x, p.y);
                menu.setVisible(true);
            }
            
            /**
             * The user has selected a path from a menu item. Set that into the figure
             * in {@link #_currentFlowPath}.
             */
            final void setSelectedPath(String selection) {
                if (selection != null) {
                    for (int i = 0; i < _paths.size(); i++) {
                        // The selection is matched by display text, and the first path with equal
                        // text wins.
                        if (_paths.get(i).toString().equals(selection)) {
                            setPathLabels(i, 0);
                            // persist the FlowPath so that it can be restored if the
                            // user selects another node in the editor.
                            _editor.getFocalNode().setUserObject(
                                    PERSISTED_FLOW_PATH_KEY, _currentFlowPath);
                            break;
                        }
                    }
                }
            }
            
            /**
             * Create a context menu containing the available flow paths.
             * @param selectedFp  The currently selected flow path; this sets the default menu item;
             *      may be null. Pass in an empty string to avoid a default menu item.
             * @return The created Menu.
             */
            private Menu getFlowPathMenu(String selectedFp) {
                Menu menu = new Menu(_figureCanvas.getShell(), SWT.POP_UP);
                for (SingleFlowPath sfp : _paths) {
                    final MenuItem mi = new MenuItem(menu, SWT.PUSH);
                    String path = sfp.toString();
                    mi.setText(path);
                    if (sfp._isCircular) {
                        mi.setImage(_circularFlowPathIcon);
                    }
                    
                    mi.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            assert e.widget instanceof MenuItem;
                            setSelectedPath(((MenuItem) e.widget).getText());
                        }
                    });
                    
                    // The default item marks the path that is currently selected or persisted.
                    if (path.equals(selectedFp)) {
                        menu.setDefaultItem(mi);
                    }
                }
                return menu;
            }
        });
        
        _figureCanvas.addControlListener(new ControlListener() {
            /**
             * The FigureCanvas has moved; recalculate paths.
             */
            public void controlMoved(ControlEvent e) {
                resetPaths();
            }

            /**
             * The canvas has been resized; recalculate paths so that a maximum
             * of labels are displayed. If the canvas has been made bigger in width,
             * try to display as many nodes as possible in the path. If it is smaller,
             * it may be necessary to remove some paths from the beginning.
             */
            public void controlResized(ControlEvent e) {
                resetPaths();
            }
            
            private void resetPaths() {
                int nodeStartIndex = 0;   
                // With no current path, a re-layout happens only if a path index is set.
                boolean doReset = _flowPathIndex != -1;
                
                if (_currentFlowPath != null) {
                    int widthDiff = _currentWidth - _figureCanvas.getSize().x;
                    // widthDiff is the old width minus the new one, so a negative value means the
                    // canvas grew. Changes smaller than LABEL_SPACING are ignored, so a zero
                    // difference never reaches the branch below.
                    if (Math.abs(widthDiff) >= LABEL_SPACING) {
                        // Figure out where to start the new labels...
                        if (widthDiff <= 0 && _currentFlowPath._hasDownstreamContinuation) {
                            // The canvas got larger and the path has a downstream
                            // continuation; back up the path by one node.
                            nodeStartIndex = _currentFlowPath._currentPathIndex > 0 
                                    ? _currentFlowPath._currentPathIndex - 1 : 0;
                        }
                        else {
                            // size same or shrank; start path at the node at _currentPathIndex
                            nodeStartIndex = _currentFlowPath._currentPathIndex;
                        }                        
                        doReset = true;
                    }
                    else {
                        // ignore the change
                        doReset = false;
                    }
                }
                
                if (doReset) setPathLabels(_flowPathIndex, nodeStartIndex);
            }
        });
        
        _moreUpstreamIcon.addMouseListener(new MouseListener.Stub() {
            /**
             * Mouse released in the "more upstream" icon: update the path display
             * to show the path starting "more upstream", if possible.
             */
            public void mouseReleased(MouseEvent me) {
                assert _currentFlowPath != null;
                assert _flowPathIndex != -1;
                // Moving one node upstream raises the start index, and the labels are rebuilt from
                // there.
                setPathLabels(_flowPathIndex, _currentFlowPath._currentPathIndex + 1);
            }
        });
        
        _moreDownstreamIcon.addMouseListener(new MouseListener.Stub() {
            /**
             * Mouse released in the "more downstream" icon: it is enabled only if the path
             * can be expanded "more downstream". If so, update the path display
             * to show the path from upstream to "more downstream".
             */
            public void mouseReleased(MouseEvent me) {
                assert _currentFlowPath != null;
                assert _flowPathIndex != -1;
                // Moving one node downstream lowers the start index toward the focal node at 0.
                setPathLabels(_flowPathIndex, _currentFlowPath._currentPathIndex - 1);
            }
        });
    }
    
    /**
     * The array of possible paths for the current node being displayed. May be empty, but
     * is never null.
     */
    FlowPathsCollection _paths = new FlowPathsCollection();
    
    /**
     * The currently displayed path. null if there is no valid path for the current
     * node selected.
     */
    SingleFlowPath _currentFlowPath = null;
    protected Image _moreUpstreamEnabled = 
        IconSvc.get().getImage("flow-path-left-on.gif");
    protected Image _moreUpstreamDisabled = 
        IconSvc.get().getImage("flow-path-left-off.gif");
    protected Image _moreDownstreamEnabled = 
        IconSvc.get().getImage("flow-path-right-on.gif");
    protected Image _moreDownstreamDisabled = 
        IconSvc.get().getImage("flow-path-right-off.gif");
    protected ImageFigure _moreUpstreamIcon = new ImageFigure(_moreUpstreamEnabled);
    protected ImageFigure _moreDownstreamIcon = new ImageFigure(_moreDownstreamEnabled);
    
    /**
     * The currently displayed flow path number. -1 means "not found".
     */
    private int _flowPathIndex = -1;
    /**
     * This is the canvas width at the last layout, and resize events compare against it.
     */
    private int _currentWidth = -1;

    private static Font _font = null;
    private static int _elipsesWidth;
    private static int _gtWidth;
    
    private static int _continuationLabelsWidth;

    Image _circularFlowPathIcon = IconSvc.get().getImage("pfm16/pageflow_loop.gif");
    
    static class SingleFlowPath implements Comparable {
        private List<IPageFlowModelObject> _fullPath;
        private boolean _hasDownstreamContinuation = false;
        private boolean _hasUpstreamContinuation = false;
        private int _currentPathIndex;
        private String[] _modelObjectLabels = null;
        final boolean _isCircular;
        
        /**
         * The flow path is listed from the focal node going upstream.
         * @param fullPath the nodes of the path
         * @param isCircular true if the path contains a cycle
         */
        private SingleFlowPath(List<IPageFlowModelObject> fullPath, boolean isCircular) {
            _fullPath = fullPath;
            _isCircular = isCircular;
        }
        
        /**
         * Return labels from the given startIndex, constrained within the total space needed if all 
         * labels were used.
         * @param availableWidth the width into which the current labels are expected to fit
         * @param startIndex the starting index into the full flow path
         * @return {@link List} of {@link Label}s
         */
        private List<Label> getLabels(int availableWidth, int startIndex) {
            assert startIndex >= 0;
            assert startIndex < _fullPath.size();
            
            // The start index is kept so the arrow icons and resize handling can shift from it.
            _currentPathIndex = startIndex;
            return getLabelsFromIndex(availableWidth);
        }
        
        
        /**
         * Returns a set of labels that fit satisfactorily into a space of size <tt>availableWidth</tt>, 
         * starting at the <tt>_currentPathIndex</tt>th element of the full path.
         * @param availableWidth the width into which the current labels are expected to fit
         * @return {@link List} of {@link Label}s
         */
        private List<Label> getLabelsFromIndex(int availableWidth) {
            List<Label> labels = new ArrayList<Label>();

            // A start index above zero means nodes nearer the focal node are hidden, so the focal
            // end is shown as "... >" and the downstream arrow becomes available.
            if (_currentPathIndex > 0) {
                addElipsesLabel(labels);
                addGTLabel(labels);
                // The "... >" pair at the focal end uses its own width plus one more gap. With an
                // ellipsis of 9 and a ">" of 6, that is 9 + 6 + 5 + 5 = 25 pixels.
                availableWidth -= _continuationLabelsWidth + LABEL_SPACING;
                _hasDownstreamContinuation = true;
            }
            else {
                _hasDownstreamContinuation = false;
            }
            _hasUpstreamContinuation = false;
            
            int i = _currentPathIndex;
            while (i < _fullPath.size()) {
                IPageFlowModelObject pfmObj = _fullPath.get(i);
                // A disposed model object ends the visible path there, without marking an upstream
                // continuation.
                if (!pfmObj.isContainedInModel()) {
                    LoggingService.logWarning(
                            NetuiUIPlugin.getDefault(), 
                            "Got a disposed model object " + pfmObj 
                            + " while building the flow path for " + _fullPath.get(0));
                    break;
                }
                
                 // we need to do use a lower-level text measuring utility because 
                 // a Label's preferred size won't tell us what we want to know.
                 Label label = new NavigableNodeLabel(pfmObj, null, null);
                 String text = label.getText();
				 int labelWidth = 
                     FigureUtilities.getTextExtents(text, _font).width;
                 
                 // see whether the label will fit within the available space
                 boolean isLastPath = i == _fullPath.size() - 1;
                 // A node that is not last in the path must also leave LABEL_SPACING plus the
                 // ellipsis width, so an ellipsis still fits if the next node does not; the last
                 // node needs only its own width. The result must be strictly positive.
                 int neededWidth = isLastPath ? availableWidth - labelWidth :
                     availableWidth - (labelWidth + LABEL_SPACING + _elipsesWidth);
				 if (neededWidth > 0) {
                     labels.add(label);
                     if (!isLastPath) {
                         addGTLabel(labels);
                         // Each non-last node uses its text, the gap before the ">", the ">" and
                         // the gap after it. For example, a 40-pixel label with a 6-pixel ">" uses
                         // 40 + 5 + 5 + 6 = 56 pixels.
                         availableWidth -= labelWidth + LABEL_SPACING + LABEL_SPACING + _gtWidth;
                     }
                     
                     i++;
                 }
                 else {
                     //Need minimum room for the elipses label so adding one more won't take more space than it.
                     if (availableWidth >= _elipsesWidth + LABEL_SPACING) {
                         addElipsesLabel(labels);
                     }
                     else if (labels.size() > 0) {
                         // a bit hacky, but the risk is there's not enough room for the elipses
                         // so change the text of the last added label to have an elipses
                         labels.get(labels.size() - 1).setText(ELIPSES);
                     }

                     _hasUpstreamContinuation = true;
                     break;
                 }
            }
            
            // Labels were built from the focal node going upstream. Reversing them puts the most
            // upstream node on the left and the focal end on the right, so a leading "... >" ends
            // up as a trailing "> ...".
            List<Label> reverseLabels = new ArrayList<Label>();
            for (int i1 = labels.size() - 1; i1 >= 0; i1--) {
                reverseLabels.add(labels.get(i1));
            }
            
            return reverseLabels;
        }
        
        private void addGTLabel(List<Label> labels) {
            Label label = new Label(GT);
            label.setForegroundColor(FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR);
            labels.add(label);
        }
        
        private void addElipsesLabel(List<Label> labels) {
            Label label = new Label(ELIPSES);
            label.setForegroundColor(FlowEditorConstants.NON_NAVIGABLE_NODE_COLOR);
            labels.add(label);
        }
        
        private String[] getModelObjectLabels() {
            // The labels are computed on the first call and never rebuilt for this path.
            if (_modelObjectLabels == null) {
                _modelObjectLabels = new String[_fullPath.size()];
                int size = _fullPath.size();
                for (int i = 0; i < size; i++) {
                    IPageFlowModelObject curObj = _fullPath.get(i);
                    // Get the label provider in order to get the label for this page flow model object
                    _modelObjectLabels[i] = ((ILabelProvider)curObj.getAdapter(ILabelProvider.class)).getText(curObj);
                }
            }
            return _modelObjectLabels;
        }

        /**
         * Lists the labels from the most upstream node down to the focal node.
         */
        public String toString() {
            String[] labels = getModelObjectLabels();
            StringBuffer buf = new StringBuffer();
            int size = labels.length;
            // Index 0 is the focal node, so printing from the last index lists upstream first. For
            // example, [Page1, Action1, Begin] prints as "Begin >  Action1 >  Page1".
            for (int i = size - 1; i >= 0; i--) {
                if (i < size - 1) {
                    buf.append(" >  ");
                }
                
                buf.append(labels[i]);
            }
            return buf.toString();
        }
        
        /**
         * Two single paths are equal if they each list the same model objects in the same order.
         */
        public boolean equals(Object other) {
            assert other instanceof SingleFlowPath;
            SingleFlowPath otherSfp = (SingleFlowPath) other;
            int size = _fullPath.size();
            if (size != otherSfp._fullPath.size()) {
                return false;
            }
            
            for (int i = 0; i < size; i++) {
                if (!_fullPath.get(i).equals(otherSfp._fullPath.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Order by string value for the list of IPageFlowModelObject's in the full path.
         */
        public int compareTo(Object other) {
            assert other instanceof SingleFlowPath;
            SingleFlowPath otherSfp = (SingleFlowPath) other;
            String[] thisLabels = getModelObjectLabels();
            String[] otherLabels = otherSfp.getModelObjectLabels();
            int ret;
            for (int i = 0; i < thisLabels.length; i++) {
                if (i == otherLabels.length) {
                    return 1; // other is shorter, so it sorts first
                }
                
                ret = thisLabels[i].compareTo(otherLabels[i]);
                if (ret != 0) {
                    return ret;
                }
            }
            
            // When all shared labels match, equal lengths compare as equal and a shorter "this"
            // sorts first.
            return thisLabels.length == otherLabels.length ? 0 : -1;
        }
    }
    
    /**
     * An ordered list of SingleFlowPath objects.
     */
    class FlowPathsCollection extends ArrayList<SingleFlowPath> {
        private static final long serialVersionUID = -3785214535219977935L;
        /** true if the current traversal of links detects a cycle. */
        private boolean _isCurrentTraversalCircular = false;
        private boolean _shouldTerminate = false;
        
        private FlowPathsCollection() {}
        
        private void update(IPageFlowModelObject pfmObj) {
            clear();
            // The termination flag must be cleared for each update, or a previous update that hit
            // the limit would stop this traversal early.
            _shouldTerminate = false;
            
            // Each flow path is listed from the focal node going upstream
            if (pfmObj instanceof ILinkDestination) {
                ILinkDestination destination = (ILinkDestination)pfmObj;
                List links = destination.getIncomingLinks();
                if (links.size() == 0) {
                    List<IPageFlowModelObject> pathArray = new ArrayList<IPageFlowModelObject>();
                    pathArray.add(pfmObj);
                    add(new SingleFlowPath(pathArray, false));
                }
                else {
                    Iterator itr = links.iterator();
                    while (itr.hasNext()) {
                        List<IPageFlowModelObject> newPath;
                        List<IPageFlowModelObject> pathArray = new ArrayList<IPageFlowModelObject>();
                        pathArray.add(pfmObj);
                        ILink link = (ILink)itr.next();
                        newPath = traverseLinks(link, pathArray);
                        if (newPath != null) {
                            // The circular flag is reset after each stored path so the next
                            // traversal starts as non-circular.
                            add(new SingleFlowPath(newPath, _isCurrentTraversalCircular));
                            _isCurrentTraversalCircular = false;
                        }
                    }
                }
            }
            
            // Sorting by label text gives a stable menu order; on a shared prefix, the shorter
            // path sorts first.
            Collections.sort(this);
        }
        
        /**
         * Traverse incoming link, form path from downstream focal node to upstream ancestor
         * @param link <code>ILink</code>
         * @param pathArray the path collected so far
         * @return a list of IPageFlowModelObjects containing the focal node plus all ancestors,
         *      or null if the paths found have already been added to this collection
         */
        private List<IPageFlowModelObject> traverseLinks(ILink link, List<IPageFlowModelObject> pathArray) {
            IPageFlowModelObject linkOrigin = link.getOrigin();
            // An origin that is already in this path closes a cycle. The path ends there and is
            // marked circular, and the flag is cleared after the path is added.
            if (pathArray.contains(linkOrigin)) {
                _isCurrentTraversalCircular = true;
                return pathArray;
            }
            pathArray.add(linkOrigin);
            // Traversal stops at any origin that is not a link destination and at Begin actions,
            // so these become the most upstream node of a path.
            if (linkOrigin instanceof ILinkDestination && (!(linkOrigin instanceof IAction) || !((IAction)linkOrigin).isBegin())) {
                List<? extends ILink> links = ((ILinkDestination)linkOrigin).getIncomingLinks();
                if (links.size() == 0) {
                    return pathArray;
                }
                else {
                    for (ILink theLink : links) {
                        // Each incoming link gets its own copy of the path so far, so sibling
                        // branches never share nodes.
                        List<IPageFlowModelObject> newPathArray = new ArrayList<IPageFlowModelObject>();
                        newPathArray.addAll(pathArray);
                        List<IPageFlowModelObject> completedPath = traverseLinks(theLink, newPathArray);
                        // A null result means that branch already added its own completed paths.
                        if (completedPath == null) continue;
                        
                        add(new SingleFlowPath(completedPath, _isCurrentTraversalCircular));
                        _isCurrentTraversalCircular = false;
                        if (_shouldTerminate) {
                            // We've got the max 16 paths allowed. Stop looping and unwind the
                            // recursion stack.
                            break;
                        }
                    }
                    // Return null to indicate that no new paths have been found; the paths discovered from
                    // the caller of this method forward have been added to this FlowPathsCollection by
                    // the add() call in the loop above.
                    return null;
                }
            }
            else {
                return pathArray;
            }
        }
        
        public boolean add(SingleFlowPath sfp) {
            // At most 16 paths are kept. Reaching the limit sets _shouldTerminate, which breaks
            // the traversal loop so the recursion unwinds.
            if (size() >= 16) {
                _shouldTerminate = true;
                return false;
            }
            // A duplicate, meaning the same model objects in the same order, is rejected, and add
            // returns false.
            return contains(sfp) ? false : super.add(sfp);
        }
    }
    
    /**
     * Update the data backing this PathComposite from the given PFM object.
     * If there has been no prior flow path set for this pfmObj, this method
     * sets the first flow path in the list of possible paths. Otherwise, this
     * method sets the path previously selected.
     * @param pfmObj
     */
    void setPathsFor(IPageFlowModelObject pfmObj) {
        _paths.update(pfmObj);
        int index = -1;
        if (_paths.size() > 0) {
            SingleFlowPath persistedFlowPath = null;
            if (pfmObj != null) {
                Object persistedFpObj = pfmObj.getUserObject(PERSISTED_FLOW_PATH_KEY);
                if (persistedFpObj != null) {
                    assert persistedFpObj instanceof SingleFlowPath;
                    persistedFlowPath = (SingleFlowPath) persistedFpObj;
                }
            }
            
            if (persistedFlowPath != null) {
                // The persisted path is matched by equals, meaning the same model objects, not the
                // same instance. Since duplicates are rejected, there is at most one match.
                index = _paths.lastIndexOf(persistedFlowPath);
            }
            
            // If nothing is persisted, or the persisted path no longer exists, the first sorted
            // path is shown and saved for this node.
            if (index == -1) {
                SingleFlowPath sfp = _paths.get(0);
                // pfmObj is not null here, because update leaves _paths empty for anything that is
                // not an ILinkDestination, including null.
                pfmObj.setUserObject(PERSISTED_FLOW_PATH_KEY, sfp);
                index = 0;
            }
        }
        // An index of -1 clears the labels and sets _currentFlowPath to null.
        setPathLabels(index, 0);
    }
    
    /**
     * Update the path labels with the flow path specified by pathIndex. 
     * @param pathIndex  the index into {@link #_paths} of the path to be
     *      displayed; -1 means that {@link #_paths} is empty.
     * @param nodeStartIndex the index of the starting node into the _fullPath list of the given flow path
     */
    final void setPathLabels(int pathIndex, int nodeStartIndex) {
        _flowPathIndex = pathIndex;
        _currentWidth = _figureCanvas.getSize().x;
        int nextX = 25 + _labelWidth + 4;
        
        // Clear existing labels
        List children = new ArrayList(_contentPane.getChildren());
        for (Object o : children) {
            if (o != _navigatorWidget.getNavigatorLabel() && o != _collapseIcon) {
                assert o instanceof Figure;
                _contentPane.remove((Figure) o);
            }
        }
        
        if (_flowPathIndex >= 0) {
            int numPaths = _paths.size();
            assert _flowPathIndex < numPaths;
            
            // The list button shifts the labels right by 21 pixels: its width of 16 plus a gap of
            // 5.
            if (numPaths > 1) {
                // Add "list all paths" button if there is more than one flow path
                Rectangle r = new Rectangle(nextX, (_paneHeight - 8) / 2, 16, 11);
                _contentPane.add(_navigatorWidget.getPopupListButton(), r);
                nextX += 16 + 5;
            }

            _currentFlowPath = _paths.get(_flowPathIndex);
        
            List<Label> labels = 
                _currentFlowPath.getLabels(_currentWidth - nextX - 22, nodeStartIndex);
            nextX = positionLabels(nextX, labels);

            // Show the disabled or enabled "more" arrows based on path size 
            if (_currentFlowPath._hasDownstreamContinuation || _currentFlowPath._hasUpstreamContinuation) {
                int width = _figureCanvas.getSize().x;
                Rectangle r = new Rectangle(width - 24, (_paneHeight - 16) / 2, 10, 16);
                _contentPane.add(_moreUpstreamIcon, r);
                _moreUpstreamIcon.setEnabled(_currentFlowPath._hasUpstreamContinuation);
                _moreUpstreamIcon.setImage(_currentFlowPath._hasUpstreamContinuation ? 
                        _moreUpstreamEnabled : _moreUpstreamDisabled);
                
                r = new Rectangle(width - 12, (_paneHeight - 16) / 2, 10, 16);
                _contentPane.add(_moreDownstreamIcon, r);
                _moreDownstreamIcon.setEnabled(_currentFlowPath._hasDownstreamContinuation);
                _moreDownstreamIcon.setImage(_currentFlowPath._hasDownstreamContinuation ?
                        _moreDownstreamEnabled : _moreDownstreamDisabled);
            }
        }
        else {
            _currentFlowPath = null;
        }
        
        _contentPane.repaint();
    }
    
    /**
     * Add labels to the content pane from the given list. Positions them
     * starting at nextX and center on _paneHeight.
     * @param nextX  The x coordinate where the first label should be placed.
     * @param labels  The labels to be added
     * @return the x coordinate following the last label
     */
    private int positionLabels(int nextX, List<Label> labels) {
        _firstPathLabel = null;
        for (Label label : labels) {
            // The first label is the leftmost one, which may be an ellipsis. The path menu is
            // anchored to it.
            if (_firstPathLabel == null) _firstPathLabel = label;
            Dimension d = 
                FigureUtilities.getTextExtents(label.getText(), _figureCanvas.getFont());
            int width = d.width;
            // The label is centered on its text height but given the shared figure height.
            Rectangle r = new Rectangle(nextX, (_paneHeight - d.height) / 2, width, _figureHeight);
            nextX += LABEL_SPACING + width;
            _contentPane.add(label, r);
        }
        return nextX;
    }
}
