/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of the lightweight decorators that mark files by their content type.
 */
public abstract class AbstractDecorator extends LabelProvider implements ILightweightLabelDecorator {

    /** Whether the element is (or adapts to) an existing file whose content type has that id. */
    protected boolean hasContentTypeId(Object element, String contentTypeId) {
        IFile file = Adapters.adapt(element, IFile.class);
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            IContentDescription description = file.getContentDescription();
            return description != null && description.getContentType() != null
                    && contentTypeId.equals(description.getContentType().getId());
        } catch (CoreException e) {
            return false;
        }
    }
}
