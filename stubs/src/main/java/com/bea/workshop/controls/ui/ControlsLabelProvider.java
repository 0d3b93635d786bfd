/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.ui;

import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;

/**
 * Labels and icons of controls and control methods: a control shows as its interface, a method
 * by its name; the icons are the Java ones (interface, public method). Anything else gets none.
 */
public class ControlsLabelProvider extends LabelProvider {

    public Image getImage(Object element) {
        if (element instanceof IControl) {
            return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_INTERFACE);
        }
        if (element instanceof IControlMethod) {
            return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_PUBLIC);
        }
        return null;
    }

    public String getText(Object element) {
        if (element instanceof IControl) {
            return StringUtil.stripPackage(((IControl) element).getInterfaceType());
        }
        if (element instanceof IControlMethod) {
            return ((IControlMethod) element).getMethodName();
        }
        return super.getText(element);
    }
}
