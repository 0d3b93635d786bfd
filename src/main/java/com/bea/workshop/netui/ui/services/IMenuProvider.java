/*
 * Contract for supplying UI actions on model objects of type T: pop-up menus built for a given
 * control, optionally in the context of a page flow model, and the actions for double-click,
 * delete and rename.
 */
package com.bea.workshop.netui.ui.services;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public interface IMenuProvider<T extends IModelObject>
{
    Menu getPopupContents( Control control, T mobj );

    Menu getPopupContents( Control control, T mobj, IPageFlowModel model );

    IAction getDoubleClickAction( T mobj );

    IAction getDeleteAction( T mobj );

    IAction getRenameAction( T mobj );
}
