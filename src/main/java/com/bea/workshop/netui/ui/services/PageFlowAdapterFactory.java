/*
 * Eclipse adapter factory that serves two adapter types. Each ILabelProvider request gets a new
 * NetuiLabelProvider, and an IMenuProvider request gets the provider that PopupContentsSvc selects
 * for the model object. Any other adapter type gets null.
 */
package com.bea.workshop.netui.ui.services;

import com.bea.workshop.common.model.IModelObject;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.ILabelProvider;

public class PageFlowAdapterFactory
    implements IAdapterFactory
{
    public Class[] getAdapterList()
    {
        return new Class[] { IMenuProvider.class, ILabelProvider.class };
    }

    public Object getAdapter( Object adaptableObject, Class adapterType )
    {
        if ( adapterType == ILabelProvider.class )
            return new NetuiLabelProvider();

        if ( adapterType == IMenuProvider.class )
        {
            // The cast below needs an IModelObject; with assertions disabled, another object type
            // fails at the cast with ClassCastException instead.
            assert ( adaptableObject instanceof IModelObject );
            return PopupContentsSvc.get()
                                    .getMenuProvider(
                (IModelObject) adaptableObject );
        }

        return null;
    }

}
