package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.ObjectActionContributorManager;

public class PfViewContextRenderSelectedElementContextMenu extends
        AbstractContextAction
{
    private MenuManager _menuManager = null;

    public void run(IAction action)
    {
        IModelObject[] selections = PageFlowExplorer.get().getSelection();
        TreeViewer viewer = PageFlowExplorer.get().getViewer();

        // When exactly one model object is selected, the explorer shows its menu at the tree item
        // matching it, searched from the root item. With two or more selected, nothing is shown.
        if ((selections != null) && (selections.length == 1))
        {
            PageFlowExplorer.get().renderContextMenu(
                    selections,
                    PageFlowExplorer.get()
                            .getTreeItemAssociatedWithModelObject(
                                    selections[0],
                                    viewer.getTree().getItem(0)));
        }
        else if ((selections == null) || (selections.length == 0))
        {
            // With no model object selected, the raw tree selection is used instead, and it must
            // hold exactly one item.
            TreeItem[] items = viewer.getTree().getSelection();

            if (items.length == 1)
            {
                // One manager is created and reused. Later calls clear its earlier contributions,
                // so items do not pile up across invocations.
                if (_menuManager == null)
                {
                    // the menu manager is kept so that it can be disposed
                    _menuManager = new MenuManager("");
                }
                else
                {
                    _menuManager.removeAll();
                }

                // redraw the menu contents for the context menu
                ObjectActionContributorManager.getManager()
                        .contributeObjectActions(PageFlowExplorer.get(),
                                _menuManager, viewer, new java.util.HashSet<>());

                // A menu that ends up with no items is never shown. A non-empty one opens at the
                // item's top-left corner.
                Menu menu = _menuManager.createContextMenu(viewer.getTree());

                // update the currently managed menu manger
                _menuManager.update(true);

                // render the menu
                if (menu.getItemCount() > 0)
                {
                    Rectangle bounds = items[0].getBounds();

                    PageFlowExplorer.get().renderMenu(menu, bounds.x, bounds.y);
                }
            }
        }
    }

    @Override
    public void dispose()
    {
        // The manager exists only if the single-tree-item path has run at least once.
        if (_menuManager != null)
        {
            _menuManager.dispose();
        }
    }
}
