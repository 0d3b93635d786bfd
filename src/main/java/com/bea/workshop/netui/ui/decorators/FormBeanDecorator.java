/*
 * Marks elements whose content type is the form-bean type with a small bottom-right overlay icon.
 * The type test is delegated to the inherited hasContentTypeId, and any other element is left
 * undecorated.
 */
package com.bea.workshop.netui.ui.decorators;

import com.bea.workshop.common.ui.util.AbstractDecorator;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;

public class FormBeanDecorator extends AbstractDecorator
{
    /**
     * Decoration to use to represent a form bean
     */
    public static final ImageDescriptor FORM_BEAN_DECORATOR =
            NetuiUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.netui.ui",
                    "icons/decorators/form-bean-8.gif"); //$NON-NLS-1$

    /**
     * Compared against the element's content type in decorate.
     */
    public static final String FORM_BEAN_CONTENT_ID = "com.bea.workshop.netui.core.netuiFormBean";

    public void decorate(Object element, IDecoration decoration)
    {
        if (hasContentTypeId(element, FORM_BEAN_CONTENT_ID))
        {
            decoration.addOverlay(FORM_BEAN_DECORATOR, IDecoration.BOTTOM_RIGHT);
        }
    }
}
