/*
 * Label provider extended with a large image, tool tip, type name and removal text for each
 * element, plus a nested formatter that turns a page flow file into a display string.
 */
package com.bea.workshop.netui.ui.services;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public interface INetuiLabelProvider
    extends ILabelProvider
{
    Image getLargeImage( Object element );

    String getToolTip( Object element );

    String getTypeAsDisplayString( Object element );

    String getRemoveText( Object element );

    public static interface IPageFlowNameFormatter
    {
        public String format( IFile file );
    }
}
