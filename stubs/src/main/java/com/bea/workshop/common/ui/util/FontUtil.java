/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Bold and italic forms of the dialog font, shared through the JFace font registry.
 */
public class FontUtil {

    public static Font getBold() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
    }

    public static Font getItalic() {
        return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
    }
}
