package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PfViewContextRenderCanvasContextMenu extends AbstractContextAction
{
    public void run(IAction action)
    {
        Tree tree = PageFlowExplorer.get().getViewer().getTree();
        TreeItem[] tis = tree.getSelection();
        // With nothing selected, the tree's top item is used as the anchor instead.
        TreeItem tiPos = tis != null && tis.length != 0 ? tis[0] : tree
                .getTopItem();
        Rectangle bounds = tiPos != null ? tiPos.getBounds() : new Rectangle(0, 0, 0, 0);
        // The menu is placed at x + width / 2 and y + height / 2. For an item at x=10, y=20
        // sized 100x18, that is (60, 29).
        final Menu menu = PopupContentsSvc.get().getCanvasPopupContents(tree);

        //
        // Position the menu relative to the selected (or top) tree item
        //

        PageFlowExplorer.get().renderMenu(menu, bounds.x + bounds.width / 2,
                bounds.y + bounds.height / 2);
    }
}
