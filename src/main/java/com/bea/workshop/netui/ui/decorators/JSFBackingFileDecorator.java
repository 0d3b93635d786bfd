/*
 * Puts a bottom-right overlay icon on elements whose content type is the JSF backing-bean type, as
 * judged by the inherited hasContentTypeId. The type id is written inline in decorate, and all
 * other elements are left undecorated.
 */
package com.bea.workshop.netui.ui.decorators;

import com.bea.workshop.common.ui.util.AbstractDecorator;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;

public class JSFBackingFileDecorator extends AbstractDecorator
{
    /**
     * Decoration to use to represent a JSF backing file with a JSF managed bean
     */
    public static final ImageDescriptor JSF_BACKING_FILE_DECORATOR =
            NetuiUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.netui.ui",
                    "icons/decorators/jsf-back-8.gif"); //$NON-NLS-1$

    public void decorate(Object element, IDecoration decoration)
    {
        if (hasContentTypeId(element, "com.bea.workshop.netui.core.jsfBackingBean"))
        {
            decoration.addOverlay(JSF_BACKING_FILE_DECORATOR, IDecoration.BOTTOM_RIGHT);
        }
    }
}
